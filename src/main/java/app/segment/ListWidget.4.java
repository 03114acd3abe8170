package app.segment;

import androidx.recyclerview.widget.ItemTouchHelper;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {


    public static String rowTemplateKey = "rowTemplate";

    public static String sectionHeaderTemplateKey = "sectionHeaderTemplate";

    public static String retainSelectionKey = "retainSelection";

    public static String KEY_SEPARATOR_REQUIRED = "separatorRequired";

    public static String KEY_SEPARATOR_COLOR = "separatorColor";

    public static String KEY_SEPARATOR_THICKNESS = "separatorThickness";

    public static String selectionBehaviorKey = "selectionBehavior";

    public static String selectionBehaviorConfigKey = "selectionBehaviorConfig";

    public static String selectedIndexKey = "selectedIndex";

    public static String focusedIndexKey = "focusedIndex";

    public static String widgetDataMapKey = "widgetDataMap";

    public static String selectedIndicesKey = "selectedIndices";

    public static String selectedRowIndexKey = "selectedRowIndex";

    public static String selectedRowIndicesKey = "selectedRowIndices";

    public static String DATA_KEY = "data";

    public static String CONTENT_OFFSET = "contentOffset";

    private static String ON_ROW_DISPLAY_KEY = "onRowDisplay";

    private static String PREV_SCROLL_POSITION_KEY = "prevScrollPosition";

    private KonyRecyclerView recyclerView;

    private SectionedList config;

    private ItemTouchHelper itemTouchHelper = null;

    private DragDropListener dragListener;

    private LuaTable dataTable;

    private Object onRowDisplayCallback = null;

    /**
     * Each enable call creates the listener and helper only when they are missing, so repeated
     * calls never attach twice. The helper wraps the listener, so the listener must exist first.
     */
    private void setDragDropEnabled(boolean enabled) {
        if (!enabled) {
            if (this.dragListener != null) {
                this.recyclerView.setDragDropEventListner(null);
                this.dragListener = null;
            }
            if (this.itemTouchHelper != null) {
                this.itemTouchHelper.attachToRecyclerView(null);
                this.itemTouchHelper = null;
                return;
            }
            return;
        }
        if (this.dragListener == null) {
            this.dragListener = new ItemScrollState();
            this.recyclerView.setDragDropEventListner(this.dragListener);
        }
        if (this.itemTouchHelper == null) {
            this.itemTouchHelper = new ItemTouchHelper(new ItemReorderCallback(this.dragListener));
            this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
        }
    }

    @Override
    public void setTable(final Object key, final Object value) {
        // Interning lets every branch below compare keys with ==; the key constants are
        // initialised from literals, which are already interned.
        String keyName = ((String) key).intern();
        if (keyName == DATA_KEY) {
            // the new data is applied on the main thread
            MainThreadTask mainThreadTask = new MainThreadTask(new Runnable() {
                @Override
                public void run() {
                    ListWidget.this.replaceAll(value != LuaNil.nil ? (LuaTable) value : null, null);
                }
            });
            KonyMain.runOnMainThread(mainThreadTask);
            mainThreadTask.execute();
        } else if (keyName == CONTENT_OFFSET) {
            // An explicit offset discards the saved scroll position so it cannot override the new
            // offset.
            super.setTable(PREV_SCROLL_POSITION_KEY, null);
            super.setTable(keyName, value);
        } else if (keyName == selectedRowIndexKey) {
            applyRowIndex(value != LuaNil.nil ? (LuaTable) value : null, selectedRowIndexKey);
            // The row index is applied before the saved scroll position is cleared.
            super.setTable(PREV_SCROLL_POSITION_KEY, null);
        } else if (keyName == selectedRowIndicesKey) {
            applySections(value != LuaNil.nil ? (LuaTable) value : null, selectedRowIndicesKey);
        } else if (keyName == widgetDataMapKey) {
            if (value == null || value == LuaNil.nil) {
                this.dataTable = null;
            } else {
                this.dataTable = (LuaTable) value;
            }
        } else if (keyName == rowTemplateKey) {
            // A nil template leaves the current one in place and returns without reaching the
            // trailing check.
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object template = value;
            // A string names a cached template, which is looked up before the cast.
            if (value instanceof String) {
                template = getCachedValue(value);
            }
            applyRowTemplate((SegmentRowData) template);
        } else if (keyName == sectionHeaderTemplateKey) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object template = value;
            if (value instanceof String) {
                template = getCachedValue(value);
            }
            applySectionHeaderTemplate((SegmentRowData) template);
        } else if (keyName == retainSelectionKey) {
            // Nil or missing means false.
            this.config.visible = value == null || value == LuaNil.nil ? false : ((Boolean) value).booleanValue();
        } else if (keyName == focusedIndexKey) {
            applyRowIndex(value != LuaNil.nil ? (LuaTable) value : null, focusedIndexKey);
        } else if (keyName == selectedIndexKey) {
            applySelectedIndex(value != LuaNil.nil ? (LuaTable) value : null, selectedIndexKey);
        } else if (keyName == selectedIndicesKey) {
            // With a totalCount of 0 or 1 the list is treated as a single section, so the indices
            // go through the single-index path.
            if (this.config.totalCount != 0 && this.config.totalCount != 1) {
                applySections(value != LuaNil.nil ? (LuaTable) value : null, selectedIndicesKey);
            } else {
                applySelectedIndex(value != LuaNil.nil ? (LuaTable) value : null, selectedIndicesKey);
            }
        } else if (keyName == ON_ROW_DISPLAY_KEY) {
            this.onRowDisplayCallback = (value == null || value == LuaNil.nil) ? null : value;
            // Changing the callback refreshes the displayed rows with no specific row.
            refreshRowDisplay(null, null);
        } else {
            if (keyName != KEY_SEPARATOR_COLOR && keyName != KEY_SEPARATOR_THICKNESS) {
                if (keyName == selectionBehaviorKey) {
                    if (value != null && value != LuaNil.nil) {
                        // Lua numbers arrive as Double and are truncated, so 2.7 becomes 2.
                        applySelectionBehavior(((Double) value).intValue());
                    }
                } else if (keyName == selectionBehaviorConfigKey) {
                    if (value != null && value != LuaNil.nil) {
                        // The selection mode is set to 1 before the config that depends on it is
                        // applied.
                        applySelectionMode(1);
                        applySelectionBehaviorConfig((LuaTable) value);
                    }
                } else if (keyName == "enableCloneControllerForRowTemplates") {
                    this.config.countDirty = ((Boolean) CommonUtil.ЧЧ0427Ч0427ЧЧ0427(value, 0, false)).booleanValue();
                }
            } else {
                // separator styling is only stored while separators are required
                Object obj = null;
                // Separator colour and thickness are dropped unless separatorRequired is stored as
                // true. Returning here also skips the trailing check after the branches.
                if ((obj = super.getTable(KEY_SEPARATOR_REQUIRED)) == LuaNil.nil || !((Boolean) obj).booleanValue()) {
                    return;
                }
            }
            // Only keys handled in this branch, plus contentOffset, are written to the inherited
            // table. The other keys are applied to the list directly.
            super.setTable(keyName, value);
        }
        if (ИИИ0418ИИИ == И04180418ИИИИ) {
            Ҁ0480Ҁ0480Ҁ0480ҀҀ(keyName, value);
        }
    }

}
