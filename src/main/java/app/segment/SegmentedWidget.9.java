package app.segment;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

// A segmented list widget: its row and section data, the search over that data, and the helpers
// that insert and set rows and sections.
public abstract class SegmentedWidget extends LuaWidget implements SegmentContract {
    public WidgetContainer rowTemplate = null;
    private LinkedHashSet<String> bindingKeys = new LinkedHashSet<>();
    public LuaTable dataTable;

    private LuaTable dataModel;
    private LuaTable previousData;
    private LuaTable layoutTable;

    public boolean search(Hashtable params, Hashtable evtextras) {
        boolean searchResult = false;

        //read the search options from params and then call searchWidgets
        LuaTable searchableWidgets = null;
        Object obj = params.get("searchableWidgets");
        if(obj instanceof LuaTable)
            searchableWidgets = (LuaTable)obj;

        // caseSensitive defaults to true when the option is absent. searchType defaults to 0,
        // which matchesText treats as a plain substring match.
        boolean caseSensitive = true;
        obj = CommonUtil.ЧЧЧЧЧ0427Ч0427(params.get("caseSensitive"));
        if(obj != null)
            caseSensitive = (Boolean)obj;


        int searchType = 0;
        obj = params.get("searchType");
        if(obj instanceof Double)
            searchType = ((Double) obj).intValue();


        searchResult =  searchWidgets(searchableWidgets, evtextras, params.get("textToSearch"), searchType,  caseSensitive);

        return searchResult;
    }

private boolean searchWidgets(LuaTable searchableWidgets, Hashtable params, Object textToSearch, int searchType, boolean caseSensitive) {
        boolean searchResult = false;
        Object templateObj = params.get("template");

        // A template given by name is resolved through the widget cache. Anything that does not
        // resolve to a container other than rowTemplate falls back to rowTemplate.
        if (templateObj instanceof String) {
            templateObj = getCachedWidget(templateObj);
        }
        WidgetContainer templateWidget = null;
        if (templateObj != LuaNil.nil && templateObj != null &&
                templateObj instanceof WidgetContainer && templateObj != rowTemplate) {
            templateWidget = (WidgetContainer) templateObj;
        } else {
            templateWidget = rowTemplate;
        }

        // The loop body runs exactly once; the final break always leaves the loop.
        while (true) {
            Iterator searchIterIndices = null;
            // Explicit searchableWidgets names take priority. When none are given, every widget id
            // in the template is searched, and the order comes from collectRows.
            if (searchableWidgets != null && searchableWidgets.list.size() > 0) {
                searchIterIndices = searchableWidgets.list.iterator();
            } else {
                LinkedHashSet set = new LinkedHashSet();
                collectRows(templateWidget, set);
                searchIterIndices = set.iterator();
            }
            Hashtable fullTableMap = dataTable.map;

            // The search stops at the first field that matches. If nothing matches, the result
            // comes from the last field that was compared, and that result is false.
            while (searchIterIndices.hasNext()) {
                String index = (String) searchIterIndices.next();
                if (index instanceof String) {
                    Object field = fullTableMap.get(index);
                    // Only entries whose value is a String name a template child to compare. Keys
                    // with other value types are skipped.
                    if (field instanceof String) {
                        LuaWidget luaWidget = templateWidget.getChildWidget(index);
                        //In case the template doesn't have any field name match with searchableWidgets widget names
                        if(luaWidget == null)
                        {
                        	continue;
                        }

                        if (textToSearch instanceof String) {
                            searchResult = searchTextWidget(luaWidget, params, field, (String) textToSearch, searchType, caseSensitive);
                        } else if (textToSearch instanceof LuaTable) {
                            searchResult = searchDateWidget(luaWidget, params, field, (LuaTable) textToSearch, searchType);
                        }
                        if (searchResult) {
                            break;
                        }
                    }
                }
            }
            break;
        }
        return searchResult;
    }

    /**
     * Walks the tree depth first and adds children before their container, so the root id comes
     * last. The LinkedHashSet drops repeated ids and keeps the first position each id was seen at.
     */
    private void collectRows(WidgetContainer root, LinkedHashSet<String> keys) {
        ArrayList<LuaWidget> children = root.children;

        int childrenSize = root.children.size();

        for (int i = 0; i < childrenSize; ++i) {
            LuaWidget child = children.get(i);
            if (child instanceof WidgetContainer) {
                collectRows((WidgetContainer) child, keys);
            }
            child.Ҁ0480ҀҀ04800480ҀҀ();
            keys.add((child.getTable(іііі0456іі)).toString());
        }
        keys.add((root.getTable(іііі0456іі)).toString());
    }

    /**
     * Types 6 to 10 count as comparisons for date search. Type 11 is deliberately outside this set
     * here.
     */
    private boolean isComparisonSearchType(final int searchType) {
        boolean status = false;
        switch (searchType) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                status = true;
            }
            break;
        }
        return status;
    }

    private boolean searchTextWidget(LuaWidget widget, Hashtable params, Object label, String key, int searchType, boolean caseSensitive) {
        boolean searchResult = false;
        if (!isSearchableWidget(widget)) {
            return false;
        }
        String val = null;
        // The row value is either a String or a table keyed by the widget's entry. Any other type
        // leaves val null, and the widget does not match.
        Object obj = params.get(label);
        if (obj instanceof String) {
            val = (String) obj;
        } else if (obj instanceof LuaTable) {
            obj = ((LuaTable) obj).getTable(widget.Ѡ04600460Ѡ0460Ѡ0460Ѡ());
            if (obj instanceof String) {
                val = (String) obj;
            }
        }
        if (val != null) {
            if (caseSensitive) {
                searchResult = matchesText(key, val, searchType);
            } else {
                // A case-insensitive search lowercases both sides before comparing, so "ABC" finds
                // "xabcx".
                searchResult = matchesText(key.toLowerCase(), val.toLowerCase(), searchType);
            }
        }

        return searchResult;
    }

    private boolean searchDateWidget(LuaWidget widget, Hashtable params, Object label, LuaTable key, int searchType) {
        boolean searchResult = false;

        // An empty key table never matches. Date search supports only types 6 to 10, so type 11
        // (not equal) returns false here even though matchesText supports it.
        if (key.size() == 0 || !isComparisonSearchType(searchType)) {
            return searchResult;
        }

        // Only a Calendar widget can take part in a date search. The search key and the row value
        // are both turned into epoch milliseconds and compared as numbers.
        if (widget != null && widget.getType().intern() == "Calendar") {
            CalendarWidget calendarWidget = (CalendarWidget) (Object) widget;
            int[] keyDate = calendarWidget.parseDate(key);
            if (keyDate != null) {
                int[] dataIndex = null;
                Object obj = params.get(label);
                if (obj instanceof LuaTable) {
                    LuaTable data = (LuaTable) obj;
                    dataIndex = calendarWidget.parseDate(data);
                    // If the row value itself does not parse as a date, it is looked up again as a
                    // per-widget entry inside that table.
                    if (dataIndex == null) {
                         obj = data.getTable(widget.Ѡ04600460Ѡ0460Ѡ0460Ѡ());
                        if (obj instanceof LuaTable) {
                            dataIndex = calendarWidget.parseDate((LuaTable)obj);
                        }
                    }
                    if (dataIndex != null) {
                        Calendar instancecal = Calendar.getInstance();
                        // The parsed date array is passed as day, month, year by index: [2] is the
                        // year, [1] the month and [0] the day. The same Calendar instance is
                        // reused for both dates, so the time-of-day fields are identical and only
                        // the date part decides the comparison.
                        instancecal.set(dataIndex[2], dataIndex[1], dataIndex[0]);
                        long input  = instancecal.getTimeInMillis();

                        instancecal.set(keyDate[2], keyDate[1], keyDate[0]);
                        long cellTemplate = instancecal.getTimeInMillis();

                        // The millisecond values go through matchesText as decimal strings, so the
                        // numeric branches compare them. For search type 6 the match is true when
                        // the row date is later than the key date. The key is the first argument
                        // and the row value the second, the same order the text search uses.
                        searchResult = matchesText(cellTemplate + "", input + "", searchType);
                    }
                }
            }
        }
        return searchResult;
    }

    private boolean isSearchableWidget(LuaWidget widget) {
        if (widget != null) {
            String type = widget.getType().intern();
            // Only text-bearing widget types can be text-searched. Any other type makes
            // searchTextWidget return false.
            if (type == "Label") {
                return true;
            }
            if (type == "Button") {
                return true;
            }
            if (type == "TextBox2") {
                return true;
            }
            if (type == "TextArea2") {
                return true;
            }
        }
        return false;
    }

    // Search types: 1 starts with, 2 ends with, 3 does not contain, 4 does not start with,
    // 5 does not end with, 6 to 11 numeric >, >=, <, <=, ==, !=; anything else is a substring match.
    private boolean matchesText(String searchKey, String field, int searchType) {
        switch (searchType) {
            case 1: {
                if (field.startsWith(searchKey)) {
                    return true;
                }
            }
            return false;

            case 2: {
                if (field.endsWith(searchKey)) {
                    return true;
                }
            }
            return false;

            case 3: {
                if (!field.contains(searchKey)) {
                    return true;
                }
            }
            return false;

            case 4: {
                if (!field.startsWith(searchKey)) {
                    return true;
                }
            }
            return false;

            case 5: {
                if (!field.endsWith(searchKey)) {
                    return true;
                }
            }
            return false;

            case 6: {
                if (CommonUtil.Ч04270427ЧЧ0427Ч0427(searchKey) && CommonUtil.Ч04270427ЧЧ0427Ч0427(field)) {
                    // Each numeric comparison reads as "row value OP search key", so type 6 is
                    // true when the field is greater than the key. Example: key "10" with field
                    // "12" matches.
                    if (Double.parseDouble(field) > Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 7: {
                if (CommonUtil.Ч04270427ЧЧ0427Ч0427(searchKey) && CommonUtil.Ч04270427ЧЧ0427Ч0427(field)) {
                    if (Double.parseDouble(field) >= Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 8: {
                if (CommonUtil.Ч04270427ЧЧ0427Ч0427(searchKey) && CommonUtil.Ч04270427ЧЧ0427Ч0427(field)) {
                    if (Double.parseDouble(field) < Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 9: {
                if (CommonUtil.Ч04270427ЧЧ0427Ч0427(searchKey) && CommonUtil.Ч04270427ЧЧ0427Ч0427(field)) {
                    if (Double.parseDouble(field) <= Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 10: {
                if (CommonUtil.Ч04270427ЧЧ0427Ч0427(searchKey) && CommonUtil.Ч04270427ЧЧ0427Ч0427(field)) {
                    if (Double.parseDouble(field) == Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 11: {
                if (CommonUtil.Ч04270427ЧЧ0427Ч0427(searchKey) && CommonUtil.Ч04270427ЧЧ0427Ч0427(field)) {
                    if (Double.parseDouble(field) != Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            default:
                break;
        }
        // numeric comparisons on non-numeric text, and unknown types, fall back to a substring match
        return field.contains(searchKey);
    }

public void addAllAndSearch2(LuaTable data) {

        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaSegUI2", "Enter addAllAndSearch()");
        Vector newData = data.list;

        // An empty incoming list is a no-op, and it returns before the templates are populated.
        if (newData.size() == 0) {
            return;
        }

        // Templates are populated lazily, on the first call that needs binding keys.
        if (bindingKeys.isEmpty()) {
            populateTemplates();
        }

        // The format of data coming in cannot be changed at this point! E.g. data coming in can be one level array or two level array (sectioned)
        // The internal array is always two level and is the format in which data is  - {[sectionheader], [sectiondata]
        if (hasDataRows(dataModel.list, 0) != hasDataRows(newData, 0)) {
            throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(іііі0456іі)
                    + "' through addAll() is not in sync with the format of existing data", 9999);
        }

        // Case section data
        if (hasDataRows(dataModel.list, 0)) {
            Vector modelData = dataModel.list;
            // dataSize and modelDataSize come from the same list, so the first branch always runs.
            // New sections are appended, and dataSize stays as the index of the first new section.
            int dataSize = dataModel.list.size();
            int modelDataSize = modelData.size();

            //If insertion index is more than the section model data size, then add them as new sections to modelData
            if (modelDataSize <= dataSize) {
                dataSize = modelData.size();
                modelData.addAll(newData);
            } else {
                modelData.addAll(dataSize, newData);
            }

            // The layout is rebuilt only when collecting the new rows actually changed the layout
            // table, compared through its string form.
            String oldLayoutTableString = layoutTable.toString();
            collectSectionRows(previousData.list, newData, layoutTable, dataSize);
            if(!oldLayoutTableString.equals(layoutTable.toString())){
                buildSections();
            }
        } else {
            int index = 0;
            dataModel.list.add(newData);
            String oldLayoutTableString = layoutTable.toString();
            collectMatchingRows(previousData.list, newData, index, 0, layoutTable);
            if(!oldLayoutTableString.equals(layoutTable.toString())){
                buildSections();
            }
        }
    }

    private void addDataAt2(LuaTable data, int rowIndex, int sectionIndex) {
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid row index to add data at: "+rowIndex+" in segment "+super.getTable(іііі0456іі));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index to add data at: "+sectionIndex+" in segment "+super.getTable(іііі0456іі));
            return;
        }

        if (bindingKeys.isEmpty()) {
            populateTemplates();
        }

        if (hasDataRows(dataModel.list, 0)) {
            if (dataModel.list.size() <= sectionIndex) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index "+ sectionIndex+ " in segment "+super.getTable(іііі0456іі));
                return;
            }

            // In sectioned data, each section is a table whose element 1 holds the table of its
            // rows.
            Vector rows = ((LuaTable) ((LuaTable) dataModel.list.get(sectionIndex)).list.get(1)).list;
            // An index past the end appends the row, and rowIndex is clamped to the real position
            // so the layout shift below uses it.
            if (rows.size() <= rowIndex) {
                rowIndex = rows.size();
                rows.add(data);
            } else {
                rows.add(rowIndex, data);
            }
            insertRowIntoSection(rows, data, sectionIndex, rowIndex);
        } else if (sectionIndex == 0) {
            if (dataModel.list.size() <= rowIndex) {
                rowIndex = dataModel.list.size();
                dataModel.list.add(data);
            } else {
                dataModel.list.add(rowIndex, data);
            }
            insertRowIntoFlatList(data, sectionIndex, rowIndex);
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index "+ sectionIndex+ " in segment "+super.getTable(іііі0456іі));
            return;
        }
    }

    private void insertRowIntoSection(Vector rows, LuaTable data, int sectionIndex, int rowIndex) {
        int size = rows.size();
        Vector incomingData = new Vector();
        incomingData.add(data);
        LuaTable matchedRow;
        LuaTable row;

        int layoutSize = this.layoutTable.list.size();
        int shiftedIndex = -1;
        for (int i = 0; i < layoutSize; ++i) {
            row = (LuaTable) this.layoutTable.list.elementAt(i);
            int section = (int) (double) (Double) row.list.elementAt(0);
            int row_1 = (int) (double) (Double) row.list.elementAt(1);
            // Layout entries in the same section at or after the insertion point move down one
            // row. Example: inserting at row 2 turns entries for rows 2 and 3 into 3 and 4.
            if (section == sectionIndex && row_1 >= rowIndex && row_1 <= size) {
                if (shiftedIndex == -1) {
                    shiftedIndex = i;
                }
                row.list.set(1, (double) (row_1 + 1));
            }
        }

        matchedRow = new LuaTable();
        collectMatchingRows(previousData.list, incomingData, sectionIndex, rowIndex, matchedRow);
        // If the new row produces no layout entry, the shifted layout is kept but the sections are
        // not rebuilt.
        if (matchedRow.size() > 0) {
            row = (LuaTable) matchedRow.list.elementAt(0);
            // The new entry goes in front of the first shifted entry, which keeps the layout in
            // row order. If nothing shifted, it is appended at the end.
            if (shiftedIndex != -1) {
                this.layoutTable.list.add(shiftedIndex, row);
            } else {
                this.layoutTable.list.add(row);
            }
            buildSections();
        }
    }

    private void insertRowIntoFlatList(LuaTable data, int sectionIndex, int rowIndex) {
        int size = dataModel.list.size();
        Vector incomingData = new Vector();
        incomingData.add(data);
        int layoutSize = this.layoutTable.list.size();
        int shiftedIndex = -1;
        for (int i = 0; i < layoutSize; ++i) {
            LuaTable row = (LuaTable) this.layoutTable.list.elementAt(i);
            int row_1 = (int) (double) (Double) row.list.elementAt(1);
            // Flat data has a single section, so only the row number, element 1, is checked and
            // shifted.
            if (row_1 >= rowIndex && row_1 <= size) {
                if (shiftedIndex == -1) {
                    shiftedIndex = i;
                }
                row.list.set(1, (double) (row_1 + 1));
            }
        }

        LuaTable matchedRow = new LuaTable();
        collectMatchingRows(previousData.list, incomingData, sectionIndex, rowIndex, matchedRow);
        if (matchedRow.size() > 0) {
            LuaTable row = (LuaTable) matchedRow.list.elementAt(0);
            if (shiftedIndex != -1) {
                layoutTable.list.add(shiftedIndex, row);
            } else {
                layoutTable.list.add(row);
            }
            buildSections();
        }
    }

    private void addSectionAt2(LuaTable newSection, int sectionIndex) {
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaSegUI2", "Invalid sectionIndex: "+sectionIndex+" to add section at");
            return;
        }

        if (bindingKeys.isEmpty()) {
            populateTemplates();
        }

        Vector modelData = dataModel.list;
        Vector data0 = newSection.list;
        // An empty section list is a no-op.
        if (data0.size() == 0) {
            return;
        }

        /*
         * The format of data coming in cannot be changed at this point! E.g. data coming in can be one level array or two level array (sectioned)
		 * The internal array is always two level and is the format in which data is  - {[sectionheader], [sectiondata]
		 * if(dataModel[sectionNum] is cellData, i.e. just one level array) throw error
		 */
        if((!hasDataRows(modelData, 0)) || (!hasDataRows(data0, 0))) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"+super.getTable(іііі0456іі)
                    + "' is invalid if it is already set with data having no sections", 9999);
        }

        int modelDataSize = modelData.size();
        // A section index past the end appends, and the index is clamped so the layout renumbering
        // uses the real position.
        if (modelDataSize <= sectionIndex) {
            sectionIndex = modelData.size();
            modelData.addAll(data0);
        } else {
            modelData.addAll(sectionIndex, data0);
        }

        insertSectionRows(data0, sectionIndex);
    }

    private void insertSectionRows(Vector newSection, int sectionNum) {
        LuaTable matchedSections = new LuaTable();
        collectSectionRows(previousData.list, newSection, matchedSections, sectionNum);

        LuaTable row;
        int size = newSection.size();
        int layoutSize = this.layoutTable.list.size();
        int dataSize;
        int section;
        int shiftedIndex = -1;
        for (int i = 0; i < layoutSize; ++i) {
            dataSize = this.dataModel.list.size();
            row = (LuaTable) layoutTable.list.elementAt(i);
            section = (int) (double) (Double) row.list.elementAt(0);
            // Existing entries at or after the insertion section move down by the number of added
            // sections. Example: adding 2 sections at index 1 turns section 1 into 3 and section 2
            // into 4.
            if(section >= sectionNum && sectionNum <= dataSize - 1) {
                if(shiftedIndex == -1) {
                    shiftedIndex = i;
                }
                row.list.set(0, (double) (section + size));
            }
        }

        if(matchedSections.size()> 0) {
            dataSize = matchedSections.size();
            for (int i = 0; i < dataSize; ++i) {
                row = (LuaTable) matchedSections.list.elementAt(i);
                // New entries are inserted in order before the first shifted entry. The index is
                // advanced after each insert to keep the incoming order.
                if (shiftedIndex != -1) {
                    layoutTable.list.add(shiftedIndex, row);
                    shiftedIndex++;
                } else {
                    layoutTable.list.add(row);
                }
            }
            buildSections();
        }
    }
    
    private void setDataAt2(LuaTable data, int rowIndex, int sectionIndex) {
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid row index to set data at: "+rowIndex+" in segment "+super.getTable(іііі0456іі));
            return;
        }
        // Templates are repopulated on every set, even before the section index has been
        // validated.
        populateTemplates();
        if(sectionIndex<0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index to set data at: "+sectionIndex+" in segment "+super.getTable(іііі0456іі));
            return;
        }
        Vector modelData = dataModel.list;
         if(hasDataRows(modelData, 0)) {
            if (modelData.size() <= sectionIndex) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index "+ sectionIndex+ " in segment "+super.getTable(іііі0456іі));
                return;
            }

            Vector rows = ((LuaTable) ((LuaTable) modelData.get(sectionIndex)).list.get(1)).list;
            // Unlike the add methods, setting data past the last row is rejected with a log
            // message instead of appending.
            if (rows.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid row index to set data at "+rowIndex+" in section "+sectionIndex+" in segment "+super.getTable(іііі0456іі));
                return;
            }
            rows.set(rowIndex, data);

            updateRowSelection(data, sectionIndex, rowIndex);
        } else if (sectionIndex == 0) {
            if (modelData.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid row index to set data at "+rowIndex+" in section "+sectionIndex+" in segment "+super.getTable(іііі0456іі));
                return;
            }
            modelData.set(rowIndex, data);

            updateCellSelection(data, sectionIndex, rowIndex);
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index "+ sectionIndex+ " in segment "+super.getTable(іііі0456іі));
            return;
        }
    }
}
