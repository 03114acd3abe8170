package app.segment;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public abstract class SegmentedWidget extends LuaWidget implements SegmentOperations {

    public static String rowFocusSkinKey = "rowFocusSkin";
    public static String alternateRowSkinKey = "alternateRowSkin";
    public static String sectionHeaderSkinKey = "sectionHeaderSkin";
    public static String contextMenuKey = "contextMenu";
    public static String selectedItemsKey = "selectedItems";
    public static String selectedIndexKey = "selectedIndex";
    public static String widgetDataMapKey = "widgetDataMap";
    public static String selectedIndicesKey = "selectedIndices";
    private Map<LuaWidget.LuaWidget$ϔνϔνϔνν, HashSet<String>> widgetDataMap = null;
    private RowWidget motionView = null;
    public WidgetContainer rowTemplate = null;
    private LinkedHashSet<String> bindingKeys = new LinkedHashSet();
    public Vector<Section> sections;
    public WidgetContainer defaultTemplate;
    public LuaTable dataTable;
    public boolean dataLoaded;

    public LinkedHashMap<Integer, Object> selectedRowIndices;
    public ArrayList<LuaWidget> childWidgets;//** keeps strong reference to the widgets created as per model data
    private LayoutHelper layoutHelper;
    public LuaTable cachedData;


    @Override
    public LuaWidget getParent() {
        return И04180418И0418И0418;
    }

    public void setWeight() {
    }

    public int getWidth() {
        return 0;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setRowFocusSkin(Skin rowFocusSkin) {
        motionView.setRowFocusSkin(rowFocusSkin);
        motionView.applySkin();
    }

    public void setWidgetSkin(Skin segmentSkin) {
        motionView.setWidgetSkin(segmentSkin == null ? null : segmentSkin);
    }

    public void setRowSkin(Skin rowSkin) {
        motionView.setRowSkin(rowSkin == null ? null : rowSkin);
        motionView.applySkin();
    }

    public void setAlternateRowSkin(Skin alternateSkin) {
        motionView.setAlternateRowSkin(alternateSkin == null ? null : alternateSkin);
        motionView.applySkin();
    }

    public void setRowPressedSkin(Skin rowSelectedSkin) {
        motionView.setRowPressedSkin(rowSelectedSkin == null ? null : rowSelectedSkin);
        motionView.applySkin();
    }

    public void setSectionHeaderSkin(Skin headerSkin) {
        motionView.setSectionHeaderSkin(headerSkin == null ? null : headerSkin);
        motionView.applySkin();
    }

    public DataController createDataBinder() {
        return new RowDataProvider();
    }

    public RowEventHandler createSectionRegistry() {
        return new SelectionListener();
    }

    public LayoutHelper createEventBinding() {
        return new DefaultLayoutHelper();
    }

    public LuaWidget getChildWidget(String id) {
        return null;
    }

    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    public Hashtable getProperties() {
        Hashtable props = new Hashtable();
        props.put(selectedItemsKey, "table");
        props.put(selectedIndexKey, "number");
        props.put(selectedIndicesKey, "table");
        props.put(і0456іі0456іі, "table");
        props.put(alternateRowSkinKey, "table");
        props.put(rowFocusSkinKey, "table");
        props.put(sectionHeaderSkinKey, "table");
        props.put(contextMenuKey, "table");
        return props;
    }

    public Object getProperty(String key) {
        return super.getTable(key);
    }

    public String getID() {
        return super.getTable(іііі0456іі).toString();
    }

    @Override
    public String getType() {
        return "SegmentUI2";
    }

    public void handleOrientationChange(int orientation) {
        if (ИИИ0418ИИИ == ИИ0418ИИИИ) return;
        Object pads = super.getTable(іііі04560456і);
        if (pads != null && pads != LuaNil.nil)
            motionView.setPadding(ѳ0473ѳѳ04730473ѳѳ(pads, И04180418И0418И0418));
        Object margins = super.getTable(і045604560456і0456і);
        if (margins != null && margins != LuaNil.nil)
            motionView.setMargins(ѳѳѳѳ04730473ѳѳ(margins, И04180418И0418И0418));

        updateHeight();
        // Send all the rows which are currently selected.
        if (selectedRowIndices != null && !selectedRowIndices.isEmpty()) {
            motionView.setSelectedRowIndices(selectedRowIndices);
        }

        Ҁ0480ҀҀҀ0480ҀҀ();

        motionView.handleOrientationChange();
    }

    @Override
    public String toString() {
        return "SegmentedUI2: " + super.getTable(іііі0456іі);
    }

    /**
     * find section and row index of the row
     *
     * @param index int
     * @return {row index, section index} as int[2], or null if the index is out of range
     */

    public int[] locateRow(int index) {
        // Negative indexes are rejected up front so the walk below can assume a non-negative
        // target.
        if (index < 0) return null;
        int sectionIndex = -1;
        int loc = 0;
        int target = index;
        boolean inRange = false;
        Vector tList = null;
        Section in = null;
        int size = sections.size();
        // Walks the sections in order, subtracting each section's row count from the target until
        // it falls inside one. With sections of 3 and 2 rows, index 4 leaves target 1 in section
        // 1, giving {1, 1}. Index 5 leaves target 0 after the last section, so the result is null.
        for (Iterator<Section> itr = sections.iterator();
             itr.hasNext(); ) {
            sectionIndex++;
            in = itr.next();
            tList = in.rows;
            loc = tList.size();
            if (target < loc) {
                inRange = true;
                break;
            }
            target -= loc;
            if (target == 0
                    && sectionIndex == size - 1)
                break;
        }

        // The pair is ordered {row within section, section index}, and callers read it in that
        // order.
        if (inRange) {
            return new int[]{target, sectionIndex};
        }
        return null;
    }

    public WidgetContainer buildRow(Hashtable rowData) {
        WidgetContainer guest = null;
        // The template may name a cached widget by string. It is resolved once and written back
        // into the row data, so later builds of the same row get the widget directly.
        Object i = rowData.get("template");
        if (i instanceof String) {
            i = getCachedWidget(i);
            rowData.put("template", i);
        }
        if (i != LuaNil.nil && i != null
                && i instanceof WidgetContainer) {
            guest = (WidgetContainer) i;
            if (childWidgets == null)
                childWidgets = new ArrayList();
            // Each row's template widget is kept in childWidgets, so the add and remove
            // notifications cover every widget created for the model data.
            childWidgets.add(guest);
            ((WidgetContainer) guest).setIndex(100);
            buildRowKeys(guest);
        } else {
            // Rows without a usable template widget share defaultTemplate. This variant falls back
            // to rowTemplate instead.
            guest = defaultTemplate;
        }
        if (guest != null) {
            if (widgetDataMap != null) {
                bindEvents(guest, rowData);
            }
            guest.setOwner(layoutHelper);
        }
        return guest;
    }

    public WidgetContainer buildRowWithController(Hashtable rowData) {
        WidgetContainer guest = null;
        Object i = rowData.get("template");
        if (i instanceof String) {
            i = getCachedWidget(i);
            rowData.put("template", i);
        }
        if (i != LuaNil.nil && i != null
                && i instanceof WidgetContainer) {
            guest = (WidgetContainer) i;
            if (childWidgets == null)
                childWidgets = new ArrayList();
            childWidgets.add(guest);
            ((WidgetContainer) guest).setIndex(101);
            buildRowKeys(guest);
        } else {
            guest = rowTemplate;
        }

        // The segment becomes the controller only for templates that declare a controller name and
        // have no controller yet, so an existing one is never replaced.
        if (guest != null && guest.getTable("_voltmxControllerName") != LuaNil.nil && guest.getController() == null) {
            guest.setController(this);
        }
        if (guest != null) {
            if (widgetDataMap != null) {
                bindEvents(guest, rowData);
            }
            guest.setOwner(layoutHelper);
        }
        return guest;
    }

    private void addEventKey(LuaWidget.LuaWidget$ϔνϔνϔνν eventKey, String key) {
        if (widgetDataMap == null) return;
        // Keys gather into one set per event key across all rows. A new set is stored on first
        // use, and duplicate keys collapse.
        HashSet temp = widgetDataMap.get(eventKey);
        if (temp == null)
            temp = new HashSet<>();
        if (key.equals(ііі04560456іі)) {
            temp.add(і04560456і0456іі);
        }
        temp.add(key);
        widgetDataMap.put(eventKey, temp);
    }

    private void bindEvents(WidgetContainer wt, Hashtable rowData) {
        if (widgetDataMap == null) return;
        Hashtable nameSet = dataTable.map;
        // get keys and process them

        if (!bindingKeys.isEmpty()) {

            for (String key : bindingKeys) {
                Object tempObj = findWidget(wt, key);
                if (tempObj == null || tempObj == LuaNil.nil)
                    continue;
                Object nObj = nameSet.get(key);
                LuaWidget.LuaWidget$ϔνϔνϔνν eventKey = ((LuaWidget) tempObj).ѳ0473ѳ04730473ѳѳ0473();
                if (nObj != null)
                    nObj = rowData.get(nObj);
                if (nObj instanceof LuaTable) {
                    Enumeration dKeys = ((LuaTable) nObj).map.keys();
                    String xKey = null;
                    while (dKeys.hasMoreElements()) {
                        xKey = ((String) dKeys.nextElement()).intern();
                        addEventKey(eventKey, xKey);
                    }

                } else {
                    addEventKey(eventKey, ііі04560456іі);
                    if (eventKey != LuaWidget.LuaWidget$ϔνϔνϔνν.рр0440р044004400440
                            && eventKey != LuaWidget.LuaWidget$ϔνϔνϔνν.ЯЯЯ042FЯЯЯ
                            && eventKey != LuaWidget.LuaWidget$ϔνϔνϔνν.Я042F042FЯЯЯЯ) {
                        addEventKey(eventKey, ((LuaWidget) tempObj).Ѡ04600460Ѡ0460Ѡ0460Ѡ());
                    }
                }
            }
        } else {
            // With no binding keys yet, templates are populated first. Recursion happens only if
            // that produced keys, so it runs at most one more level.
            populateTemplates();
            if (!bindingKeys.isEmpty()) // use recursion if binding keys not empty
                bindEvents(wt, rowData);
        }

    }

    public void setSections(Vector objects) {
        applySections(objects);
    }

    private void applySections(Vector newSecs) {
        // Once data has been loaded, new sections are bound in place of the section at -1.
        // Otherwise the whole set is bound. Listeners are notified of the added rows either way.
        if (dataLoaded)
            bindSectionAt(newSecs, -1);
        else
            bindSections(newSecs);
        notifyRowsAdded();
    }

    private void notifyRowsAdded() {
        if (childWidgets != null && !childWidgets.isEmpty()) {
            CommonUtil.Ч042704270427Ч04270427Ч(this,
                    childWidgets);
        }
    }

    private void notifyRowsAddedFrom(final int mark) {
        if (childWidgets != null && !childWidgets.isEmpty()) {
            // Only widgets from position mark onward are reported. mark must lie within 0 and
            // childWidgets.size(), or subList throws.
            ArrayList<LuaWidget> cWidgets = new ArrayList(childWidgets.subList(mark, childWidgets.size()));
            CommonUtil.Ч042704270427Ч04270427Ч(this,
                    cWidgets);
        }
    }

    private void notifyRowsRemoved() {
        if (childWidgets != null && !childWidgets.isEmpty()) {
            CommonUtil.ЧЧ0427042704270427Ч0427(this,
                    childWidgets);
            // The list is cleared after the removal notice so the same widgets are not reported
            // again.
            childWidgets.clear();
        }
    }

    /**
     * Appends the rows or sections of the given table to the Segment.
     *
     * @param dataP LuaTable
     *
     * @throws LuaError if the widget data map is not set, or if the data is not in the format of the existing segment data
     */

    public void addAll2(LuaTable dataP) {
        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                0, "LuaSegUI2", "Enter addAll()");
        // Appending needs the widget data map. Without it, a LuaError with code 9999 is raised
        // before the data is even inspected.
        if (dataTable == null || dataTable.map.size() == 0)
            throw new LuaError(widgetDataMapKey + " is not set" +
                    " for the Segment widget " + this.toString(), 9999);
        Vector dList = dataP.list;
        if (dList.size() <= 0) {
            //** no data rows to append
            return;
        }

        // Binding keys are built lazily on the first append if they were not built earlier.
        if (bindingKeys.isEmpty()) {
            populateTemplates();
        }
        // The appended data must match the existing shape, plain rows or sections, as tracked by
        // dataLoaded. An empty segment may switch shape, and a mismatch raises LuaError 9999.
        boolean isDataRows = hasDataRows(dList, 0);
        if ((dataLoaded && isDataRows)
                || (!dataLoaded && !isDataRows)) {
            applySections(dList);
        } else {
            if (sections.size() == 0) {
                dataLoaded = isDataRows;
                applySections(dList);
            } else
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' through addAll() is not in sync with the format of existing data", 9999);
        }
    }

    @Override
    public int countMatches(Object[] args) {
        int start = 0, end = 0, section = 0, returnVal = 0, argLen =
                args.length;
        // args[1] is the start row. If it cannot be converted to a number, the count is 0.
        if (args[1] != null && args[1] != LuaNil.nil) {
            Object count = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(
                    args[1], 1);
            if (count == null)
                return returnVal;
            start = ((Double) count).intValue();
        }
        if (argLen >= 3) {
            // args[2] is the end row. A value that cannot be converted becomes -1, which means up
            // to the last row.
            if (args[2] != null && args[2] != LuaNil.nil) {
                Object count = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(
                        args[2], 1);
                if (count != null)
                    end = ((Double) count).intValue();
                else
                    end = -1;
            }

            // The section index is read only when exactly four arguments are given. Otherwise
            // section 0 is used.
            if (argLen == 4
                    && args[3] != null && args[3] != LuaNil.nil) {
                Object count = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(
                        args[3], 1);
                if (count != null)
                    section = ((Double) count).intValue();
            }
        }
        // When cached data is present, counting is delegated and the live sections are not
        // consulted.
        if (cachedData != null) {
            return countItems(section, start, end, argLen);
        }
        if (sections == null) return returnVal;

        // An out-of-range section index silently falls back to section 0 instead of failing.
        if (section > sections.size() - 1 || section < 0) section = 0;
        Section sec = sections.elementAt(section);
        Vector rowList = sec.rows;
        int my_index = start;
        int len = rowList.size();
        if (argLen < 3 || end < 0)
            end = len;
        // A start outside the rows, or past end, gives 0.
        if (my_index < 0 || my_index >= len || my_index > end) return returnVal;
        // An end past the last row, or pointing at the last row, is widened to len. With 5 rows,
        // end 4 becomes 5.
        if (end > len | end == len - 1)
            end = len;
        int i = findPosition(rowList, my_index, end, section);
        return i ;
    }

    @Override
    public void removeAt(int index) {
        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                0, "LuaSegUI2", "Enter removeAt()");
        if (sections == null) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaSegUI2", "Segment is empty");
            return;
        }
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaSegUI2",
                    "Invalid index to remove at: " + index + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        int rowIndex = index;
        int found = 0;
        // After a successful lookup, index is reused to hold the section index, and rowIndex holds
        // the position within that section.
        int[] roInfo = locateRow(rowIndex);
        if (roInfo != null) {
            found = 1;
            rowIndex = roInfo[0];
            index = roInfo[1];
        }

        if (found == 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaSegUI2",
                    "Invalid index to remove at: " + index + " in segment " + super.getTable(іііі0456іі));
            return;
        }
        Section secGrid = sections.elementAt(index);
        Vector rows = secGrid.rows;
        removeRange(rows, rowIndex, index);
        // For plain row data, all rows sit in one section, so removing the last row empties the
        // sections list entirely.
        if (!dataLoaded && rows.size() == 0)
            sections.clear();
        // The removal callback receives the section index first and then the row index.
        onItemRemoved(index, rowIndex);
    }

}
