package app.segment;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

public abstract class SegmentedWidget extends LuaWidget implements SegDataBridge {
    public boolean dataLoaded;
    private LuaTable dataModel;
    private DataController dataController;
    private LayoutHelper dataBinder;
    private Object rowCellsTable;
    private RowEventHandler listenerHolder;
    public Vector<Section> sections;
    private LuaTable previousData;
    // Entries are {section, row} pairs stored as doubles
    private LuaTable layoutTable;
    private RowWidget motionView = null;
    private LinkedHashSet<String> templateKeys = new LinkedHashSet<>();
    private HashMap<String, Object> widgetCache = new HashMap<>();

    private void updateRowSelection(LuaTable luaTable, int sectionIndex, int rowIndex) {
        Vector vector = new Vector();
        vector.add(luaTable);
        String s = this.layoutTable.toString();
        LuaTable luaTable2 = new LuaTable();
        collectMatchingRows(this.previousData.list, vector, sectionIndex, rowIndex, luaTable2);
        // The membership test is a substring match on the table's text form, e.g. section 1, row 2
        // looks for "1.0, 2.0", so an entry such as {11.0, 2.0} also contains that text and
        // matches.
        if (s.contains((double) sectionIndex + ", " + (double) rowIndex)) {
            // An existing entry is removed only when collectMatchingRows found no matching row.
            if (luaTable2.size() == 0) {
                int size = this.layoutTable.list.size();
                int foundIndex = -1;
                for (int k = 0; k < size; k++) {
                    LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
                    int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
                    int rowValue = ((Double) entry.list.elementAt(1)).intValue();
                    if (sectionValue == sectionIndex && rowValue == rowIndex) {
                        foundIndex = k;
                        break;
                    }
                }
                if (foundIndex != -1) {
                    this.layoutTable.list.remove(foundIndex);
                }
            }
            buildSections();
        } else if (luaTable2.size() > 0) {
            int foundIndex = -1;
            Vector vector1 = new Vector();
            TreeSet treeSet = new TreeSet();
            treeSet.add(rowIndex);
            int size = this.layoutTable.list.size();
            for (int k = 0; k < size; k++) {
                LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
                int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
                int rowValue = ((Double) entry.list.elementAt(1)).intValue();
                if (sectionValue == sectionIndex) {
                    if (foundIndex == -1) {
                        foundIndex = k;
                    }
                    treeSet.add(rowValue);
                    vector1.add(entry);
                }
            }
            LuaTable luaTable3 = new LuaTable();
            // TreeSet iteration is ascending, so the entries for this section go back in sorted
            // row order, with no duplicates, at the position of the first old one.
            for (Integer integer : (TreeSet<Integer>) treeSet) {
                int intValue = integer;
                LuaTable table3 = new LuaTable();
                table3.add((double) sectionIndex);
                table3.add((double) intValue);
                luaTable3.add(table3);
            }
            // When no entry for this section existed, foundIndex stays -1 and the rebuilt entries
            // are dropped, though sections are still rebuilt below.
            if (foundIndex != -1) {
                this.layoutTable.list.removeAll(vector1);
                this.layoutTable.list.addAll(foundIndex, luaTable3.list);
            }
            buildSections();
        }
    }

    private void updateCellSelection(LuaTable luaTable, int sectionIndex, int rowIndex) {
        Vector vector = new Vector();
        vector.add(luaTable);
        String s = this.layoutTable.toString();
        LuaTable luaTable2 = new LuaTable();
        collectMatchingRows(this.previousData.list, vector, sectionIndex, rowIndex, luaTable2);
        if (s.contains((double) sectionIndex + ", " + (double) rowIndex)) {
            if (luaTable2.size() == 0) {
                int size = this.layoutTable.list.size();
                int foundIndex = -1;
                for (int k = 0; k < size; k++) {
                    LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
                    int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
                    if (((Double) entry.list.elementAt(1)).intValue() == rowIndex && sectionValue == sectionIndex) {
                        foundIndex = k;
                        break;
                    }
                }
                if (foundIndex != -1) {
                    this.layoutTable.list.remove(foundIndex);
                }
            }
            buildSections();
        } else if (luaTable2.size() > 0) {
            TreeSet treeSet = new TreeSet();
            treeSet.add(rowIndex);
            int size = this.layoutTable.list.size();
            // Every entry's row joins the set whatever its section, and the table is then rebuilt
            // with all of those rows under sectionIndex.
            for (int k = 0; k < size; k++) {
                treeSet.add(((Double) ((LuaTable) this.layoutTable.list.elementAt(k)).list.elementAt(1)).intValue());
            }
            // The list is cleared before the sorted rows are added back, so every surviving entry
            // ends up in the given section, in ascending row order.
            this.layoutTable.list.clear();
            for (Integer integer : (TreeSet<Integer>) treeSet) {
                int intValue = integer;
                LuaTable table3 = new LuaTable();
                table3.add((double) sectionIndex);
                table3.add((double) intValue);
                this.layoutTable.list.add(table3);
            }
            buildSections();
        }
    }

    private void setSectionAt3(LuaTable luaTable, int index) {
        if (index >= 0 && index < this.sections.size()) {
            // With data loaded but the dataLoaded flag false, the call is treated as data without
            // sections, and it is rejected.
            if (!this.dataLoaded && this.sections.size() > 0) {
                throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' is invalid if it is already set with data having no sections", 9999);
            }
            if (this.templateKeys.isEmpty()) {
                populateTemplates();
            }
            Vector list = this.dataModel.list;
            Vector list2 = luaTable.list;
            // The argument must be a {header, rows} pair whose rows table is not empty.
            if (luaTable.size() != 2) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            Object o = list2.get(1);
            if (!(o instanceof LuaTable) || ((LuaTable) o).list.size() <= 0) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            if (hasDataRows(list, 0)) {
                // An index past the end of the data model returns quietly and does not fail.
                if (list.size() <= index) {
                    return;
                }
                list.set(index, list2);
                setSectionData(list2, index);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaSegUI2", "Invalid sectionIndex: " + index + " to set section at");
        }
    }

    private void setSectionData(Vector vector, int sectionIndex) {
        LuaTable luaTable = new LuaTable();
        collectSectionRows(this.previousData.list, vector, luaTable, sectionIndex);
        // Entries hold doubles, so this looks for text such as "2, " while the table holds "2.0,
        // ...", and the branch depends on how LuaTable renders its entries.
        if (this.layoutTable.toString().contains(sectionIndex + ", ")) {
            if (luaTable.size() == 0) {
                int size = this.layoutTable.list.size();
                Vector vector1 = new Vector();
                for (int k = 0; k < size; k++) {
                    LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
                    if (((Double) entry.list.elementAt(0)).intValue() == sectionIndex) {
                        vector1.add(entry);
                    }
                }
                this.layoutTable.list.removeAll(vector1);
            }
            buildSections();
        } else if (luaTable.size() > 0) {
            int size = this.layoutTable.list.size();
            int foundIndex = -1;
            Vector vector1 = new Vector();
            for (int k = 0; k < size; k++) {
                LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
                if (((Double) entry.list.elementAt(0)).intValue() == sectionIndex) {
                    if (foundIndex == -1) {
                        foundIndex = k;
                    }
                    vector1.add(entry);
                }
            }
            // The new rows replace the section's entries at the first old position; if the section
            // had none, nothing is inserted.
            if (foundIndex != -1) {
                this.layoutTable.list.removeAll(vector1);
                this.layoutTable.list.addAll(foundIndex, luaTable.list);
            }
            buildSections();
        }
    }

    private void removeRowAt(int rowIndex, int sectionIndex) {
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
        } else if (hasDataRows(this.dataModel.list, 0)) {
            if (this.dataModel.list.size() <= sectionIndex) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
                return;
            }
            // Each section is a {header, rows} pair, and its row list is the table at position 1.
            Vector list = ((LuaTable) ((LuaTable) this.dataModel.list.get(sectionIndex)).list.get(1)).list;
            if (list.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
                return;
            }
            list.remove(rowIndex);
            removeCellAndShiftRows(sectionIndex, rowIndex);
        } else if (sectionIndex == 0) {
            if (this.dataModel.list.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
                return;
            }
            this.dataModel.list.remove(rowIndex);
            removeCellAndShiftSections(sectionIndex, rowIndex);
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
        }
    }

    private void removeCellAndShiftRows(int sectionIndex, int rowIndex) {
        int size = this.layoutTable.list.size();
        int foundIndex = -1;
        for (int k = 0; k < size; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
            int rowValue = ((Double) entry.list.elementAt(1)).intValue();
            if (sectionValue == sectionIndex && rowValue == rowIndex) {
                foundIndex = k;
                break;
            }
        }
        if (foundIndex != -1) {
            this.layoutTable.list.remove(foundIndex);
        }
        // Removing one row moves every later row in the same section up by one, e.g. rows 3 and 5
        // become 2 and 4 after removing row 2.
        int size1 = this.layoutTable.list.size();
        for (int k = 0; k < size1; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            if (((Double) entry.list.elementAt(0)).intValue() == sectionIndex) {
                int rowValue = ((Double) entry.list.elementAt(1)).intValue();
                if (rowValue > rowIndex) {
                    entry.list.set(1, (double) (rowValue - 1));
                }
            }
        }
        // Sections are rebuilt only when an entry was removed, although rows may still have been
        // renumbered above.
        if (foundIndex != -1) {
            buildSections();
        }
    }

    private void removeCellAndShiftSections(int sectionIndex, int rowIndex) {
        int size = this.layoutTable.list.size();
        int foundIndex = -1;
        for (int k = 0; k < size; k++) {
            // Matching is by row alone, since with no sections all entries stand for rows of one
            // list.
            if (((Double) ((LuaTable) this.layoutTable.list.elementAt(k)).list.elementAt(1)).intValue() == rowIndex) {
                foundIndex = k;
                break;
            }
        }
        if (foundIndex != -1) {
            this.layoutTable.list.remove(foundIndex);
        }
        int size1 = this.layoutTable.list.size();
        for (int k = 0; k < size1; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            int rowValue = ((Double) entry.list.elementAt(1)).intValue();
            if (rowValue > rowIndex) {
                entry.list.set(1, (double) (rowValue - 1));
            }
        }
        if (foundIndex != -1) {
            buildSections();
        }
    }

    public void removeSectionAt(int index) {
        // Removal only happens when the index lies within the data and the data has rows, checked
        // by hasDataRows; an index past the end does nothing.
        if (this.dataModel.size() > index && hasDataRows(this.dataModel.list, 0)) {
            this.dataModel.list.remove(index);
            removeSectionEntries(index);
        }
    }

    private void removeSectionEntries(int index) {
        Vector vector = new Vector();
        int size = this.layoutTable.list.size();
        // The text form is taken before any change, so sections are rebuilt only when removal or
        // renumbering changed the table.
        String s = this.layoutTable.toString();
        for (int k = 0; k < size; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            if (((Double) entry.list.elementAt(0)).intValue() == index) {
                vector.add(entry);
            }
        }
        if (vector.size() > 0) {
            this.layoutTable.list.removeAll(vector);
        }
        int size1 = this.layoutTable.list.size();
        for (int k = 0; k < size1; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
            // Later sections move down by one to fill the gap, e.g. section 4 becomes 3 after
            // removing section 2.
            if (sectionValue > index) {
                entry.list.set(0, (double) (sectionValue - 1));
            }
        }
        if (!s.equals(this.layoutTable.toString())) {
            buildSections();
        }
    }

    // Removes a range of rows from a section and returns how many were removed
    private int removeRowsInRange(int sectionIndex, int startIndex, int endIndex, int flag) {
        int removed = 0;
        // An out-of-range section index falls back to section 0 and does not fail.
        if (sectionIndex > this.dataModel.list.size() - 1 || sectionIndex < 0) {
            sectionIndex = 0;
        }
        Vector list = ((LuaTable) this.dataModel.list.elementAt(sectionIndex)).list;
        int size = list.size();
        // Unless flag is 3 or more and endIndex is non-negative, the range always runs to the end
        // of the section.
        if (flag < 3 || endIndex < 0) {
            endIndex = size;
        }
        if (startIndex < 0 || startIndex >= size || startIndex > endIndex) {
            return 0;
        }
        // An end on the last row, or past the end, widens to the full size, so removal runs to the
        // end of the section.
        if (endIndex > size || endIndex == size - 1) {
            endIndex = size;
        }
        int size1 = list.size();
        // endIndex is raised by one and then capped at the list size, so the window given to
        // subList never runs past the end.
        if (++endIndex > size1) {
            endIndex = size1;
        }
        // subList is a view backed by the same list; its size is read only after removeAll, so it
        // reports how many elements are left in that window, not how many were taken out.
        List list1 = list.subList(startIndex, endIndex);
        if (list1 != null) {
            list.removeAll(list1);
            removed = list1.size();
        }
        shiftSelectionRange(sectionIndex, startIndex, endIndex);
        return removed;
    }

    private void shiftSelectionRange(int sectionIndex, int startIndex, int endIndex) {
        int size = this.layoutTable.list.size();
        int firstValue = -1;
        Vector vector = new Vector();
        for (int k = 0; k < size; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
            int rowValue = ((Double) entry.list.elementAt(1)).intValue();
            if (sectionValue == sectionIndex && rowValue >= startIndex && rowValue < endIndex) {
                if (firstValue == -1) {
                    firstValue = rowValue;
                }
                vector.add(entry);
            }
        }
        if (vector.size() > 0) {
            this.layoutTable.list.removeAll(vector);
        }
        int size1 = this.layoutTable.list.size();
        for (int k = 0; k < size1; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
            int rowValue = ((Double) entry.list.elementAt(1)).intValue();
            // Entries at or below the first removed row have the size of the removed window added
            // to their row, e.g. window 3..6 moves row 2 to row 5; when nothing fell in the
            // window, firstValue is -1 and no row shifts.
            if (sectionValue == sectionIndex && firstValue >= rowValue) {
                entry.list.set(1, (double) (rowValue + (endIndex - startIndex)));
            }
        }
        if (vector.size() > 0) {
            buildSections();
        }
    }

    private Object getCachedWidget(Object key) {
        Object widget = widgetCache.get(key);
        if (widget == null) {
            widget = ControllerRegistry.createController(key);
            // The key is stored as a String, so a key of another type throws ClassCastException
            // here after the controller has already been created.
            widgetCache.put((String) key, widget);
        }
        return widget;
    }

    // Resolves a dotted path of child widgets starting at the given container
    private Object findWidget(WidgetContainer host, String path) {
        if (host == null) {
            return null;
        } else {
            String[] parts = path.split("\\.");
            // A path with no dots is looked up directly; for a dotted path, each part must resolve
            // to a LuaWidget, and any missing part returns null.
            if (parts != null && parts.length == 1) {
                return host.getTable(path);
            } else {
                LuaWidget widget = host;
                for (String part : parts) {
                    if (widget.getTable(part) == LuaNil.nil) {
                        return null;
                    }

                    widget = (LuaWidget) widget.getTable(part);
                }
                return widget;
            }
        }
    }

    public void releaseResources() {
        // Each cached widget has its controller released only when a controller name was set.
        for (String s : widgetCache.keySet()) {
            Object controllerName = ((WidgetContainer) widgetCache.get(s)).getTable("_voltmxControllerName");
            if (controllerName != LuaNil.nil) {
                ControllerRegistry.releaseController(controllerName);
            }
        }
        // The references are cleared after the release loop, so the widget cache has to be
        // populated before this runs.
        widgetCache.clear();
        dataController = null;
        listenerHolder = null;
        dataBinder = null;
    }

    public static void selectRow(SegmentedWidget segment, int row, int section, boolean flag) {
        segment.applyRowState(row, section, flag);
    }

    public static Object getSelectionCallback(SegmentedWidget segment) {
        return segment.rowCellsTable;
    }

    public static View getSelectedRowView(SegmentedWidget segment) {
        return segment.И0418ИИ0418ИИ;
    }

    public static View getFeedbackView(SegmentedWidget segment) {
        return segment.И0418ИИ0418ИИ;
    }

    public static RowWidget getListWidget(SegmentedWidget segment) {
        return segment.motionView;
    }

    public static void populateRow(SegmentedWidget segment, LuaTable data, LuaTable row) {
        segment.applyDataToWidget(data, row);
    }

    public static void setWidgetsFromTable(SegmentedWidget segment, WidgetContainer container, Hashtable record) {
        segment.bindEvents(container, record);
    }
}
