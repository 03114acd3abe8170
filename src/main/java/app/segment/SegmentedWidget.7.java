package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Base for widgets whose rows live in sections; it keeps single-row state in (selectedSection,
 * focusSubIndex) and (focusedSection, focusedItem), and multi-row state in selectedRowIndices,
 * whose value type depends on selectionMode.
 */
public abstract class SegmentedWidget
extends LuaWidget
implements SegmentConstants {
    public static String selectedIndexKey;
    public static String focusedIndexKey;
    public static String selectedIndicesKey;
    public static String selectedRowIndexKey;
    public static String selectedRowIndicesKey;
    // 0: one row kept in selectedSection/focusSubIndex, 1: one section/row pair in selectedRowIndices,
    // 2: a list of rows per section in selectedRowIndices
    public int selectionMode = 0;
    public Vector<Section> sections;
    public int selectedSection = -1;
    public int focusSubIndex = -1;
    public int focusedSection = -1;
    public int focusedItem = -1;
    /**
     * Keyed by section index; in mode 1 each value is an Integer row, in mode 2 an ArrayList of
     * Integer rows. Insertion order sets the order of sections in every table built from it.
     */
    public LinkedHashMap<Integer, Object> selectedRowIndices;

    static {
        selectedIndexKey = "selectedIndex";
        focusedIndexKey = "focusedIndex";
        selectedIndicesKey = "selectedIndices";
        selectedRowIndexKey = "selectedRowIndex";
        selectedRowIndicesKey = "selectedRowIndices";
    }

    private LuaTable buildSelectedRowsValue() {
        LuaTable value = null;
        if (this.selectionMode == 2) {
            Object object;
            if (this.selectedRowIndices == null) return value;
            if (this.selectedRowIndices.isEmpty()) {
                return value;
            }
            Set<Integer> entry = this.selectedRowIndices.keySet();
            Iterator<Integer> iterator = entry.iterator();
            while (iterator.hasNext()) {
                object = iterator.next();
                // Mode 2 only: a section whose list was emptied by row removal stays in the map,
                // so empty lists are skipped rather than emitted as a pair with no rows.
                ArrayList arrayList = (ArrayList)this.selectedRowIndices.get((int)((Integer)object));
                if (arrayList.isEmpty()) continue;
                LuaTable table = new LuaTable(2, 0);
                table.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427((int)((Integer)object)));
                table.add(CommonUtil.ЧЧЧ0427042704270427Ч(arrayList));
                if (value == null) {
                    // Created lazily so that a map holding only empty lists yields null, not an
                    // empty table; the capacity counts all sections, including skipped ones.
                    value = new LuaTable(entry.size(), 0);
                }
                value.add(table);
            }
        } else if (this.selectionMode == 1) {
            if (this.selectedRowIndices == null) return value;
            if (this.selectedRowIndices.isEmpty()) {
                return value;
            }
            // Mode 1 keeps at most one entry, so only the first key is read. Example: {2=5} gives
            // {{2,{5}}}.
            Iterator<Integer> iterator = this.selectedRowIndices.keySet().iterator();
            if (!iterator.hasNext()) return value;
            Integer s = iterator.next();
            LuaTable secIndRow = new LuaTable(2, 0);
            secIndRow.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(s));
            LuaTable rows = new LuaTable(1, 0);
            rows.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427((Integer)this.selectedRowIndices.get(s)));
            secIndRow.add(rows);
            value = new LuaTable(1, 0);
            value.add(secIndRow);
        } else if (this.selectionMode == 0) {
            // Both parts must be set; a section without a row (or the reverse) reports no
            // selection.
            if (this.selectedSection == -1) return value;
            if (this.focusSubIndex == -1) {
                return value;
            }
            value = new LuaTable(1, 0);
            LuaTable innerTable2 = new LuaTable(2, 0);
            innerTable2.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(this.selectedSection));
            LuaTable innerTable1 = new LuaTable(1, 0);
            innerTable1.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(this.focusSubIndex));
            innerTable2.add(innerTable1);
            value.add(innerTable2);
        }
        return value;
    }

    private LuaTable buildFocusedRowValue() {
        LuaTable value = null;
        if (this.selectionMode == 2) {
            Object object;
            if (this.selectedRowIndices == null) return value;
            if (this.selectedRowIndices.isEmpty()) {
                return value;
            }
            Set<Integer> entry = this.selectedRowIndices.keySet();
            Iterator<Integer> iterator = entry.iterator();
            while (iterator.hasNext()) {
                object = iterator.next();
                ArrayList arrayList = (ArrayList)this.selectedRowIndices.get((int)((Integer)object));
                if (arrayList.isEmpty()) continue;
                LuaTable table = new LuaTable(2, 0);
                table.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427((int)((Integer)object)));
                table.add(CommonUtil.ЧЧЧ0427042704270427Ч(arrayList));
                if (value == null) {
                    value = new LuaTable(entry.size(), 0);
                }
                value.add(table);
            }
        } else {
            // Any mode other than 0, 1 or 2 reports no focus.
            if (this.selectionMode != 1 && this.selectionMode != 0) return value;
            if (this.focusedSection == -1) {
                return value;
            }
            if (this.focusedItem == -1) return value;
            value = new LuaTable(1, 0);
            LuaTable innerTable2 = new LuaTable(2, 0);
            innerTable2.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(this.focusedSection));
            LuaTable innerTable1 = new LuaTable(1, 0);
            innerTable1.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(this.focusedItem));
            innerTable2.add(innerTable1);
            value.add(innerTable2);
        }
        return value;
    }

    private LuaTable buildSelectedValue() {
        LuaTable value = null;
        if (this.selectionMode == 0) {
            LuaTable rowData = this.getSelectedRowData();
            if (rowData == null) return value;
            value = new LuaTable(1, 0);
            value.add(rowData);
        } else if (this.selectionMode == 2) {
            value = this.buildSelectedIndicesValue();
        } else if (this.selectionMode == 1) {
            if (this.selectedRowIndices == null) return value;
            if (this.selectedRowIndices.isEmpty()) {
                return value;
            }
            Iterator<Integer> iterator = this.selectedRowIndices.keySet().iterator();
            if (!iterator.hasNext()) return value;
            value = new LuaTable(1, 0);
            int section = iterator.next();
            // Assumes the stored section and row are still within sections; the setters check
            // bounds, and the insert/remove hooks shift indices to keep them valid.
            int rowIndex2 = (Integer)this.selectedRowIndices.get(section);
            // Unboxed int section, so this is Vector.get(int), not a lookup by object.
            Section section2 = this.sections.get(section);
            LuaTable table = section2.rows.get(rowIndex2).properties;
            value.add(table);
        }
        return value;
    }

    private LuaTable buildFocusedValue() {
        LuaTable value = null;
        if (this.selectionMode == 0 || this.selectionMode == 1) {
            if (this.focusedSection == -1) return value;
            if (this.focusedItem == -1) return value;
            LuaTable table = this.sections.get(this.focusedSection).rows.get(this.focusedItem).properties;
            // This wrapper is built and discarded.
            new LuaTable(1, 0).add(table);
            // the row data itself is returned, not a wrapping table
            return table;
        }
        value = this.buildSelectedIndicesValue();
        return value;
    }

    private LuaTable buildSelectedIndicesValue() {
        LuaTable value = null;
        if (this.selectedRowIndices == null) return value;
        if (this.selectedRowIndices.isEmpty()) {
            return value;
        }
        Set<Integer> selSections = this.selectedRowIndices.keySet();
        Iterator<Integer> iSecs = selSections.iterator();
        // Returns only when the keys run out; sections with null or empty lists are skipped, and
        // the result stays null if every section was skipped.
        do {
            if (!iSecs.hasNext()) {
                return value;
            }
            int sec = iSecs.next();
            ArrayList secRowIndices = (ArrayList)this.selectedRowIndices.get(sec);
            if (secRowIndices == null) continue;
            int rowsLength = secRowIndices.size();
            if (rowsLength == 0) continue;
            if (value == null) {
                value = new LuaTable();
            }
            Vector<Section> allsec = this.sections;
            int iRow = 0;
            while (iRow < rowsLength) {
                int row = (Integer)secRowIndices.get(iRow);
                Section allsecSection = allsec.get(sec);
                // Row data tables are added flat in section order, then stored row order, with no
                // section/row markers.
                LuaTable table = allsecSection.rows.get(row).properties;
                value.add(table);
                ++iRow;
            }
        } while (true);
    }

    public void setSelectedIndex(LuaTable value) {
        if (value != null) {
            if (this.sections == null) return;
            if (this.sections.isEmpty()) {
                return;
            }
            // Expects a list of {section, {rows...}} pairs; an empty list leaves state and the
            // cached key untouched.
            Vector indexList = value.list;
            if (indexList.isEmpty()) {
                return;
            }
            if (this.selectionMode == 2) {
                this.applySelectedRows(indexList);
            } else if (this.selectionMode == 1 || this.selectionMode == 0) {
                // Only the first pair is used outside mode 2, and only its first row; it sets
                // focus, not selection.
                LuaTable indexPairLT = (LuaTable)indexList.get(0);
                Vector indexPair = indexPairLT.list;
                if (indexPair.isEmpty()) return;
                if (indexPair.size() < 2) {
                    return;
                }
                int section = ((Double)indexPair.get(0)).intValue();
                // Out-of-range indices are ignored silently, but the cached selectedRowIndices
                // value is still cleared below. Negative indices are not checked here.
                if (section < this.sections.size()) {
                    LuaTable rowIndexLT = (LuaTable)indexPair.get(1);
                    Vector rowIndexList = rowIndexLT.list;
                    if (!rowIndexList.isEmpty()) {
                        int rowIndex = ((Double)rowIndexList.get(0)).intValue();
                        if (rowIndex < this.sections.get(section).rows.size()) {
                            this.focusedSection = section;
                            this.focusedItem = rowIndex;
                        }
                    }
                }
            }
        } else if (this.selectionMode == 2) {
            this.clearAllSelections();
        } else {
            this.clearFocusedIndex();
        }
        // Dropping the cached Lua value makes the next read rebuild it from the Java fields.
        super.setTable(selectedRowIndicesKey, LuaNil.nil);
    }

    public void setSelectedIndices(LuaTable value) {
        if (value != null) {
            if (this.sections == null) return;
            if (this.sections.isEmpty()) {
                return;
            }
            Vector valueList = value.list;
            if (valueList.isEmpty()) {
                return;
            }
            if (this.selectionMode == 2) {
                this.applySelectedRows(valueList);
            } else if (this.selectionMode == 1) {
                if (this.selectedRowIndices == null) {
                    this.selectedRowIndices = new LinkedHashMap();
                }
                LuaTable indexPairLT = (LuaTable)valueList.get(0);
                Vector indexPair = indexPairLT.list;
                // Unlike mode 0, mode 1 checks for an empty pair but not for a missing second
                // element.
                if (indexPair.isEmpty()) return;
                int section = ((Double)indexPair.get(0)).intValue();
                if (section < this.sections.size()) {
                    LuaTable rowIndexLT = (LuaTable)indexPair.get(1);
                    Vector rowIndexList = rowIndexLT.list;
                    if (!rowIndexList.isEmpty()) {
                        int rowIndex = ((Double)rowIndexList.get(0)).intValue();
                        if (rowIndex < this.sections.get(section).rows.size()) {
                            // Cleared only after both indices pass the bounds check, so an invalid
                            // pair keeps the old selection.
                            this.selectedRowIndices.clear();
                            this.selectedRowIndices.put(section, rowIndex);
                        }
                    }
                }
            } else if (this.selectionMode == 0) {
                LuaTable indexPairLT = (LuaTable)valueList.get(0);
                Vector indexPair = indexPairLT.list;
                int section = ((Double)indexPair.get(0)).intValue();
                if (section < this.sections.size()) {
                    LuaTable rowIndexLT = (LuaTable)indexPair.get(1);
                    Vector rowIndexList = rowIndexLT.list;
                    if (!rowIndexList.isEmpty()) {
                        int rowIndex = ((Double)rowIndexList.get(0)).intValue();
                        if (rowIndex < this.sections.get(section).rows.size()) {
                            this.selectedSection = section;
                            this.focusSubIndex = rowIndex;
                        }
                    }
                }
            }
        } else if (this.selectionMode == 0) {
            this.clearSelectedIndex();
        } else {
            this.clearAllSelections();
        }
        super.setTable(selectedIndicesKey, LuaNil.nil);
    }

    /**
     * Mode 2 merge: each valid pair replaces that section's row list, while sections not named
     * keep their rows. Example: {{1,{0,9}}} with section 1 having 3 rows stores [0]; row 9 is
     * dropped.
     */
    private void applySelectedRows(Vector indexPairList) {
        if (this.selectedRowIndices == null) {
            this.selectedRowIndices = new LinkedHashMap();
        }
        LinkedHashMap rowIndices = this.selectedRowIndices;
        int len = indexPairList.size();
        Vector sections = this.sections;
        int secLen = sections.size();
        int i = 0;
        while (i < len) {
            LuaTable indexPairLT = (LuaTable)indexPairList.get(i);
            Vector indexPair = indexPairLT.list;
            int indexPairLen = indexPair.size();
            if (indexPairLen >= 2) {
                int section = ((Double)indexPair.get(0)).intValue();
                LuaTable rowIndexLT = (LuaTable)indexPair.get(1);
                Vector rowIndexList = rowIndexLT.list;
                // A pair with an empty row list or an out-of-range section is skipped without
                // clearing that section.
                if (!rowIndexList.isEmpty() && section < secLen) {
                    ArrayList selectedRows = (ArrayList)rowIndices.get(section);
                    if (selectedRows == null) {
                        selectedRows = new ArrayList();
                        rowIndices.put(section, selectedRows);
                    }
                    // The list is reused, not replaced, so the map keeps the same ArrayList
                    // instance for the section.
                    selectedRows.clear();
                    int rowCount = rowIndexList.size();
                    ArrayList seclRows = new ArrayList(rowCount);
                    for (int j = 0; j < rowCount; ++j) {
                        Double row = (Double)rowIndexList.get(j);
                        int rowIndex = row.intValue();
                        Integer seclRow = rowIndex;
                        seclRows.add(seclRow);
                    }
                    int sectionRowsLen = ((Section)sections.get(section)).rows.size();
                    Iterator<Integer> iSeclRow = seclRows.iterator();
                    while (iSeclRow.hasNext()) {
                        Integer seclRowInt = iSeclRow.next();
                        // Rows past the section's end are dropped; duplicates and negative rows
                        // pass through.
                        if (seclRowInt >= sectionRowsLen) continue;
                        selectedRows.add(seclRowInt);
                    }
                }
            }
            ++i;
        }
    }

    private void setSelectedRowIndex(LuaTable value) {
        if (value != null) {
            Vector indexPair = value.list;
            // An empty list is a no-op; a list holding one element fails at index 1.
            if (!indexPair.isEmpty()) {
                int section = ((Double)indexPair.get(0)).intValue();
                int rowIndex = ((Double)indexPair.get(1)).intValue();
                if (section < this.sections.size()
                        && rowIndex < this.sections.get(section).rows.size()) {
                    this.selectedSection = section;
                    this.focusSubIndex = rowIndex;
                }
            }
        } else {
            this.selectedSection = -1;
            this.focusSubIndex = -1;
        }
        super.setTable(focusedIndexKey, LuaNil.nil);
    }

    public void setFocusedIndex(LuaTable value) {
        if (value != null) {
            Vector indexPair = value.list;
            if (!indexPair.isEmpty()) {
                int section = ((Double)indexPair.get(0)).intValue();
                int rowIndex = ((Double)indexPair.get(1)).intValue();
                if (section < this.sections.size()
                        && rowIndex < this.sections.get(section).rows.size()) {
                    this.focusedSection = section;
                    this.focusedItem = rowIndex;
                }
            }
        } else {
            this.focusedSection = -1;
            this.focusedItem = -1;
        }
        super.setTable(selectedRowIndexKey, LuaNil.nil);
    }

    public void setSelectedRowIndices(LuaTable value) {
        if (this.selectionMode == 0) {
            this.setSelectedRowIndex(value);
        } else if (this.selectionMode == 1) {
            // Mode 1 holds one selection, so the old one is cleared before the new one is checked;
            // an invalid pair leaves nothing selected.
            if (this.selectedRowIndices != null) {
                this.selectedRowIndices.clear();
            }
            if (value != null) {
                if (this.selectedRowIndices == null) {
                    this.selectedRowIndices = new LinkedHashMap();
                }
                Vector indexPair = value.list;
                if (!indexPair.isEmpty()) {
                    Integer section = ((Double)indexPair.get(0)).intValue();
                    Integer rowIndex = ((Double)indexPair.get(1)).intValue();
                    if (section < this.sections.size()
                            && rowIndex < this.sections.get(section).rows.size()) {
                        this.selectedRowIndices.put(section, rowIndex);
                    }
                }
            } else {
                this.clearAllSelections();
            }
        } else if (this.selectionMode == 2) {
            // Mode 2 adds one row to the section's list without duplicates and never removes
            // existing rows.
            if (value != null) {
                if (this.selectedRowIndices == null) {
                    this.selectedRowIndices = new LinkedHashMap();
                }
                Vector indexPair = value.list;
                if (!indexPair.isEmpty()) {
                    Integer section = ((Double)indexPair.get(0)).intValue();
                    Integer rowIndex = ((Double)indexPair.get(1)).intValue();
                    if (section < this.sections.size()
                            && rowIndex < this.sections.get(section).rows.size()) {
                        ArrayList rows = (ArrayList)this.selectedRowIndices.get(section);
                        if (rows == null) {
                            rows = new ArrayList();
                            this.selectedRowIndices.put(section, rows);
                            rows.add(rowIndex);
                        } else if (!rows.contains(rowIndex)) {
                            rows.add(rowIndex);
                        }
                    }
                }
            } else {
                this.clearAllSelections();
            }
        }
        super.setTable(selectedIndexKey, LuaNil.nil);
    }

    private void clearSelectedIndex() {
        this.selectedSection = -1;
        this.focusSubIndex = -1;
        super.setTable(focusedIndexKey, LuaNil.nil);
    }

    private void clearFocusedIndex() {
        this.focusedSection = -1;
        this.focusedItem = -1;
        super.setTable(selectedRowIndexKey, LuaNil.nil);
    }

    /**
     * Order matters only for which cached keys are dropped; all three groups of keys end up nil.
     */
    private void clearSelection() {
        this.clearSelectedIndex();
        this.clearAllSelections();
        this.clearFocusedIndex();
    }

    private void clearAllSelections() {
        // In mode 0 the map is left as is, but the cached keys are still dropped.
        if (this.selectedRowIndices != null && !this.selectedRowIndices.isEmpty()
                && (this.selectionMode == 1 || this.selectionMode == 2)) {
            this.selectedRowIndices.clear();
        }
        super.setTable(selectedIndexKey, LuaNil.nil);
        super.setTable(selectedIndicesKey, LuaNil.nil);
        super.setTable(selectedRowIndicesKey, LuaNil.nil);
    }

    /**
     * Keeps stored indices aligned after a row at rowIndex in sectionIndex is deleted: a matching
     * index is cleared, and later indices shift down by one.
     */
    private void onItemRemoved(int sectionIndex, int rowIndex) {
        if (this.selectedSection == sectionIndex) {
            if (this.focusSubIndex == rowIndex) {
                this.focusSubIndex = -1;
                this.selectedSection = -1;
            } else if (this.focusSubIndex > rowIndex) {
                int n = this.focusSubIndex;
                this.focusSubIndex = n - 1;
            }
        }
        if (this.focusedSection == sectionIndex) {
            if (this.focusedItem == rowIndex) {
                this.focusedItem = -1;
                this.focusedSection = -1;
            } else if (this.focusedItem > rowIndex) {
                int n = this.focusedItem;
                this.focusedItem = n - 1;
            }
        }
        this.removeIndexFromSelection(sectionIndex, rowIndex);
    }

    public void removeIndexFromSelection(int sectionIndex, int rowIndex) {
        if (this.selectedRowIndices == null || this.selectedRowIndices.isEmpty()) {
            return;
        }
        if (this.selectionMode == 2) {
            ArrayList rows = (ArrayList)this.selectedRowIndices.get(sectionIndex);
            if (rows == null) return;
            // Removes by value (the boxed Integer), not by position, before the remaining rows are
            // shifted.
            rows.remove(Integer.valueOf(rowIndex));
            int rowsSize = rows.size();
            int n = 0;
            // Replacing in place keeps the list order. Example: rows [1,4,6] after removing row 4
            // become [1,5].
            while (n < rowsSize) {
                int row = (Integer)rows.get(n);
                if (row > rowIndex) {
                    rows.remove(n);
                    rows.add(n, Integer.valueOf(row - 1));
                }
                ++n;
            }
        } else if (this.selectionMode == 1) {
            Integer selectedRow = (Integer)this.selectedRowIndices.get(sectionIndex);
            if (selectedRow == null) return;
            // Integer is compared with int by unboxing, so this is a value comparison.
            if (selectedRow == rowIndex) {
                this.selectedRowIndices.remove(Integer.valueOf(sectionIndex));
            } else if (selectedRow > rowIndex) {
                this.selectedRowIndices.put(sectionIndex, selectedRow - 1);
            }
        }
    }

    /**
     * Mirror of removal for a row inserted at rowIndex: stored indices at or after it move up by
     * one. Example: selected row 3, insert at 3, becomes 4.
     */
    private void onItemInserted(int sectionIndex, int rowIndex) {
        if (this.selectedSection == sectionIndex && this.focusSubIndex >= rowIndex) {
            int n = this.focusSubIndex;
            this.focusSubIndex = n + 1;
        }
        if (this.focusedSection == sectionIndex && this.focusedItem >= rowIndex) {
            int n = this.focusedItem;
            this.focusedItem = n + 1;
        }
        if (this.selectedRowIndices == null || this.selectedRowIndices.isEmpty()) {
            return;
        }
        if (this.selectionMode == 2) {
            ArrayList rows = (ArrayList)this.selectedRowIndices.get(sectionIndex);
            if (rows == null) return;
            int rowsSize = rows.size();
            int n = 0;
            while (n < rowsSize) {
                int row = (Integer)rows.get(n);
                // Uses >= so the row that was at the insertion point moves too, since the new row
                // takes its place.
                if (row >= rowIndex) {
                    rows.remove(n);
                    rows.add(n, Integer.valueOf(row + 1));
                }
                ++n;
            }
        } else if (this.selectionMode == 1) {
            Integer selectedRow = (Integer)this.selectedRowIndices.get(sectionIndex);
            if (selectedRow == null) return;
            if (!(selectedRow >= rowIndex)) return;
            this.selectedRowIndices.put(sectionIndex, selectedRow + 1);
        }
    }
}
