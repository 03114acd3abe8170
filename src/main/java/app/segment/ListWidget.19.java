package app.segment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ListWidget extends LuaWidget
    implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {
  private static String SECTION_INDEX_KEY = "sectionIndex";
  private static String ROW_INDEX_KEY = "rowIndex";
  private SegmentAdapter adapter = null;
  private RecyclerView.LayoutManager layoutManager = null;
  private AdapterState adapterState = null;
  private KonyRecyclerView recyclerView;
  private ScrollConfig config;
  private Object pendingData = null;
  private boolean refreshPending = false;
  private boolean rowsChanged = false;
  private boolean sectionsChanged = false;
  private boolean selectionEnabled = false;
  private Vector<RowState> sections;
  private LayoutHelper layout;
  private TemplateCache templateCache;
  private CellLayoutHelper cellLayout;
  private Vector<RowBinding> rowBindings = new Vector<>(1);
  private HashMap<String, Object> controllerMap = new HashMap<>();
  private RowDataHolder rowHolder = null;
  private Object onRowDisplayCallback = null;
  private InputMethodManager inputMethodManager = null;
  private LuaTable sectionList;
  // Entries are tables whose first element is a section index and second a row index.
  private LuaTable result = new LuaTable();
  public Object eventTarget;

  /**
   * Does nothing when the section index is past the end; entries in result are touched only after
   * a section is actually removed.
   */
  private void removeSection(int section) {
    if (sectionList.size() <= section) return;

    if (hasDataFrom(sectionList.list, 0)) {
      sectionList.list.remove(section);
      removeSectionEntries(section);
    }
  }

  /**
   * Drops result entries for the removed section and moves entries of later sections down by one,
   * so removing section 1 turns an entry (3, 0) into (2, 0).
   */
  private void removeSectionEntries(int section) {
    Vector removed = new Vector();
    int size = result.list.size();
    // The snapshot lets updateSections run only when a removal or a shift changed result.
    String before = result.toString();
    for (int i = 0; i < size; i++) {
      LuaTable table = (LuaTable) result.list.elementAt(i);
      // Indices are stored as Double, as Lua numbers are, so they are read back through intValue.
      if (((Double) table.list.elementAt(0)).intValue() == section) removed.add(table);
    }
    if (removed.size() > 0) {
      result.list.removeAll(removed);
    }
    int remaining = result.list.size();
    for (int i = 0; i < remaining; i++) {
      LuaTable table = (LuaTable) result.list.elementAt(i);
      int entrySection = ((Double) table.list.elementAt(0)).intValue();
      if (entrySection > section) {
        table.list.set(0, (double) (entrySection - 1));
      }
    }
    if (!before.equals(result.toString())) {
      updateSections();
    }
  }

  /**
   * Returns the number of rows removed, and 0 when startRow is negative, past the end or after
   * endRow.
   */
  private int removeRows(int section, int startRow, int endRow, int argCount) {
    int removedCount = 0;
    // An out-of-range section falls back to section 0.
    if (section > sectionList.list.size() - 1 || section < 0) {
      section = 0;
    }
    LuaTable table = (LuaTable) sectionList.list.elementAt(section);
    Vector list = table.list;
    int size = list.size();
    // With fewer than three arguments or a negative endRow, removal runs to the end of the
    // section.
    if (argCount < 3 || endRow < 0) {
      endRow = size;
    }
    if (startRow < 0 || startRow >= size || startRow > endRow) return removedCount;
    if (endRow > size || endRow == size - 1) {
      endRow = size;
    }
    int currentSize = list.size();
    // endRow is treated as inclusive here: startRow 1 and endRow 2 in a five-row section remove
    // rows 1 and 2.
    if (++endRow > currentSize) endRow = currentSize;
    List rows = list.subList(startRow, endRow);
    if (rows != null) {
      removedCount = rows.size();
      // Clearing the subList view removes the rows from the section's own Vector.
      rows.clear();
    }
    adjustRowRange(section, startRow, endRow);
    return removedCount;
  }

  /**
   * Removes result entries of this section whose row lies in [startRow, endRow); updateSections
   * runs only if one was removed.
   */
  private void adjustRowRange(int section, int startRow, int endRow) {
    int size = result.list.size();
    int firstRemoved = -1;
    Vector removed = new Vector();
    for (int i = 0; i < size; i++) {
      LuaTable table = (LuaTable) result.list.elementAt(i);
      int entrySection = ((Double) table.list.elementAt(0)).intValue();
      int entryRow = ((Double) table.list.elementAt(1)).intValue();
      if (entrySection == section && entryRow >= startRow && entryRow < endRow) {
        // Holds the row of the first matching entry in list order, not necessarily the lowest row.
        if (firstRemoved == -1) firstRemoved = entryRow;
        removed.add(table);
      }
    }
    if (removed.size() > 0) {
      result.list.removeAll(removed);
    }
    int remaining = result.list.size();
    for (int i = 0; i < remaining; i++) {
      LuaTable table = (LuaTable) result.list.elementAt(i);
      int entrySection = ((Double) table.list.elementAt(0)).intValue();
      int entryRow = ((Double) table.list.elementAt(1)).intValue();
      if (entrySection == section && firstRemoved >= entryRow) {
        table.list.set(1, (double) (entryRow + (endRow - startRow)));
      }
    }
    if (removed.size() > 0) {
      updateSections();
    }
  }

  /**
   * A path without dots is looked up directly on the container; a dotted path is walked one
   * segment at a time.
   */
  private Object findWidgetByPath(WidgetContainer container, String path) {
    if (container == null) {
      return null;
    }
    String[] parts = path.split("\\.");
    if (parts != null && parts.length == 1) {
      return container.getTable(path);
    }
    LuaWidget widget = container;
    for (String part : parts) {
      if (widget.getTable(part) != LuaNil.nil) {
        widget = (LuaWidget) widget.getTable(part);
      } else {
        // Segments missing from a widget that is not a RowHolderHost end the walk with null.
        if (!((Object) widget instanceof RowHolderHost)) {
          return null;
        }
        // searchWidgetByTag reports its match through eventTarget, so it must be cleared before
        // each search.
        eventTarget = null;
        Object o = searchWidgetByTag(((RowHolderHost) (Object) widget).getContentContainer(), part);
        // When no tagged widget matches, the walk goes on to the next segment from the same
        // widget.
        if (o != null) {
          LuaWidget found = (LuaWidget) o;
          return found;
        }
      }
    }
    return widget;
  }

  /**
   * The recursive call's return value is unused; a match anywhere below stops the scan through
   * eventTarget being set.
   */
  private Object searchWidgetByTag(WidgetContainer container, String tag) {
    if (container == null) {
      return null;
    }
    ArrayList list = container.children;
    int size = list.size();
    for (int i = 0; i < size; i++) {
      LuaWidget widget = (LuaWidget) list.get(i);
      if (widget instanceof WidgetContainer) {
        searchWidgetByTag((WidgetContainer) widget, tag);
        if (eventTarget != null) {
          break;
        }
      } else {
        Object table = widget.getTable(іііі0456іі);
        if (table != null) {
          if (table.toString().equalsIgnoreCase(tag)) {
            eventTarget = widget;
            break;
          }
        }
      }
    }
    return eventTarget;
  }

  /**
   * Each controller named under _voltmxControllerName is unregistered before the map is cleared;
   * entries without a name are skipped.
   */
  public void clearControllers() {
    for (String s : controllerMap.keySet()) {
      // Every map value must be a WidgetContainer or the cast throws.
      Object table =
          ((WidgetContainer) controllerMap.get(s)).getTable("_voltmxControllerName");
      if (table != LuaNil.nil) {
        ControllerRegistry.removeController(table);
      }
    }
    controllerMap.clear();
    layout = null;
    templateCache = null;
    cellLayout = null;
  }

  public static int getCurrentIndex(ListWidget listWidget) {
    return listWidget.ИИИ0418ИИИ;
  }

  public static AdapterState getAdapterState(ListWidget listWidget) {
    return listWidget.adapterState;
  }

  public static RecyclerView.LayoutManager getLayoutManager(ListWidget listWidget) {
    return listWidget.layoutManager;
  }

  public static int getSelectedIndex(ListWidget listWidget) {
    return listWidget.ИИИ0418ИИИ;
  }

  public static SegmentAdapter getAdapter(ListWidget listWidget) {
    return listWidget.adapter;
  }

  public static ScrollConfig getScrollConfig(ListWidget listWidget) {
    return listWidget.config;
  }

  public static Object getTableValue(ListWidget listWidget, Object key) {
    return listWidget.superGetTable(key);
  }

  public static View getEmptyView(ListWidget listWidget) {
    return listWidget.И0418ИИ0418ИИ;
  }

  public static View getPlaceholderView(ListWidget listWidget) {
    return listWidget.И0418ИИ0418ИИ;
  }

  public static Vector getSectionRows(ListWidget listWidget) {
    return listWidget.sections;
  }

  public static void removeWidget(ListWidget listWidget, LuaWidget widget) {
    listWidget.initNestedWidgets(widget);
  }

  public static KonyRecyclerView getRecyclerView(ListWidget listWidget) {
    return listWidget.recyclerView;
  }

  public static int getVisibleCount(ListWidget listWidget) {
    return listWidget.ИИИ0418ИИИ;
  }

  public static void refreshAdapter(ListWidget listWidget) {
    listWidget.refreshAdapter();
  }

  public static void applyWidgetProperty(ListWidget listWidget, LuaWidget.LuaWidget$ϔνϔνϔνν property, String key) {
    listWidget.addWidgetKey(property, key);
  }

  public static Vector getRowCache(ListWidget listWidget) {
    return listWidget.rowBindings;
  }

  public static void mergeSectionTables(ListWidget listWidget, LuaTable table, LuaTable table1) {
    listWidget.copyRowData(table, table1);
  }

  public static void bindSectionData(ListWidget listWidget, WidgetContainer container, Hashtable hashtable) {
    listWidget.bindWidgetData(container, hashtable);
  }

  public static int getItemCount(ListWidget listWidget) {
    return listWidget.ИИИ0418ИИИ;
  }

  public static boolean isSectionsChanged(ListWidget listWidget) {
    return listWidget.sectionsChanged;
  }

  public static boolean isSelectionEnabled(ListWidget listWidget) {
    return listWidget.selectionEnabled;
  }

  public static boolean isRefreshPending(ListWidget listWidget) {
    return listWidget.refreshPending;
  }

  public static boolean isRowsChanged(ListWidget listWidget) {
    return listWidget.rowsChanged;
  }

  public static InputMethodManager getInputMethodManager(ListWidget listWidget) {
    return listWidget.inputMethodManager;
  }

  /**
   * Returns the manager it stores, so callers can assign and use it in one expression.
   */
  public static InputMethodManager setInputMethodManager(
      ListWidget listWidget, InputMethodManager manager) {
    return listWidget.inputMethodManager = manager;
  }

  public static void setupRowBinding(
      ListWidget listWidget, RecyclerBaseAdapter.ItemHolder holder, RowState row) {
    listWidget.bindRowWidget(holder, row);
  }

  public static RowDataHolder getRowModel(ListWidget listWidget) {
    return listWidget.rowHolder;
  }

  public static Object getRowTag(ListWidget listWidget) {
    return listWidget.onRowDisplayCallback;
  }

  public static String resolveRowString(ListWidget listWidget, LuaTable table, String key) {
    return listWidget.Ѡ04600460046004600460ѠѠ(table, key);
  }

  public static Object getPendingData(ListWidget listWidget) {
    return listWidget.pendingData;
  }

  public static String getSectionIndexKey() {
    return SECTION_INDEX_KEY;
  }

  public static String getRowIndexKey() {
    return ROW_INDEX_KEY;
  }

  // Reads through LuaWidget's getTable, bypassing any override in this class.
  private Object superGetTable(Object key) {
    return super.getTable(key);
  }
}
