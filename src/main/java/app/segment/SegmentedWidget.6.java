package app.segment;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

// Shared base for SegmentedUI2 widgets holding sections of rows.
public abstract class SegmentedWidget extends LuaWidget implements SegmentDataModel {

    /**
     * One bound row: the container widget its template produced, its property table and an
     * optional context table.
     */
    public class RowData {
        public LuaTable contextTable;
        public WidgetContainer parentWidget;
        public LuaTable properties;

        public RowData(WidgetContainer acurWidg, LuaTable data, LuaTable contextTable) {
            this.parentWidget = acurWidg;
            this.properties = data;
            this.contextTable = contextTable;
        }
    }

    public Vector<Section> sections;
    public boolean dataLoaded;
    public LuaTable dataTable;

    public ArrayList<LuaWidget> childWidgets;

    // When set, row and section edits go through the alternate data path
    public LuaTable cachedData;
    public int selectedSection = -1;
    public int focusSubIndex = -1;

    public int focusedSection = -1;
    public int focusedItem = -1;
    public static String widgetDataMapKey = "widgetDataMap";
    public int selectionMode = 0;

    public LinkedHashMap<Integer, Object> selectedRowIndices;
    private LinkedHashSet<String> bindingKeys = new LinkedHashSet();

    @Override
    public void removeTableIndex(LuaTable segData, int removeAt) {
        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaSegUI2", "Enter setDataAt()");

        if (this.sections == null || this.sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Segment is empty");
            return;
        }

        if (removeAt < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid index to set data at: " + removeAt + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        // Templates are filled lazily the first time an edit finds no binding keys.
        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }

        // The flat index is resolved to {row, section}; null means it lies past the last row.
        int[] pos = locateRow(removeAt);
        if (pos != null) {
            updateRowAt(segData, pos[0], pos[1]);
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid index to set data at: " + removeAt + " in segment " + super.getTable(іііі0456іі));
        }
    }

    public void setRowData(LuaTable segData, int rowIndex, int sectionIndex) {

        // With cachedData set, every row and section edit is routed to the alternate path before
        // any checks here.
        if (this.cachedData != null) {
            setDataAt2(segData, rowIndex, sectionIndex);
            return;
        }

        if (this.sections == null || this.sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Segment is empty");
            return;
        }

        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index to set data at: " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }
        // Row bindings need the widget data map; an unset or empty map is a Lua error, not a
        // logged no-op.
        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        if (sectionIndex < this.sections.size()) {
            updateRowAt(segData, rowIndex, sectionIndex);
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
        }
    }

    @Override
    public void addTableEntry(LuaTable segData, int addAt) {
        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaSegUI2", "Enter addAt()");

        // Entries in the list part of the table would be sections, which this flat-index add does
        // not accept.
        if (segData.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(іііі0456іі) + "', the data parameter should contain only rows & no section information", 9999);
        }

        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        if (addAt < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid index to add data at: " + addAt + " in segment " + super.getTable(іііі0456іі));
            return;
        }
        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }
        // Rows-only data needs one implicit section to receive rows; dataLoaded stays false to
        // mark that it came from no real section data.
        if (this.sections.size() == 0) {
            Section section = createSection();
            section.rows = new Vector();

            this.sections.add(section);
            this.dataLoaded = false;

        }
        Vector targetSection;
        int resolvedIndex = addAt;
        int targetSectionIdx;
        int rowIdx = -1;

        // The flat index is mapped to a section and row; an index past the last row appends to the
        // end of the last section.
        int[] pos = locateRow(addAt);
        if (pos != null) {
            rowIdx = pos[0];
            targetSectionIdx = pos[1];
            targetSection = this.sections.elementAt(targetSectionIdx).rows;
            resolvedIndex = rowIdx;
        } else {
            targetSectionIdx = this.sections.size() - 1;
            targetSection = this.sections.elementAt(targetSectionIdx).rows;
            resolvedIndex = targetSection.size();
        }

        bindRange(segData, targetSection, resolvedIndex, targetSectionIdx);

        onItemInserted(targetSectionIdx, resolvedIndex);

    }

    public void addRowAt(LuaTable segData, int rowIndex, int sectionIndex, boolean ignoreState) {
        if (this.cachedData != null) {
            addDataAt2(segData, rowIndex, sectionIndex);
            return;
        }


        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index to add data at: " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }
        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }
        if (this.sections.size() == 0) {
            Section section = createSection();
            section.rows = new Vector();
            this.sections.add(section);
            this.dataLoaded = false;
        }

        int resolvedIndex = rowIndex;

        if (sectionIndex < this.sections.size()) {
            Vector rows = this.sections.get(sectionIndex).rows;
            // A row index past the end is clamped to an append, e.g. index 9 in a section of 4
            // rows inserts at 4.
            if (rowIndex >= rows.size()) {
                resolvedIndex = rows.size();
            }

            bindRange(segData, rows, resolvedIndex, sectionIndex);

            // ignoreState lets a caller that is replacing a row skip the insertion notice.
            if (!ignoreState) {
                onItemInserted(sectionIndex, resolvedIndex);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
        }
    }

    public void addSectionAt3(LuaTable segmentData, int sectionIndex, boolean ignoreState) {
        if (this.cachedData != null) {
            addSectionAt2(segmentData, sectionIndex);
            return;
        }


        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaSegUI2", "Invalid sectionIndex: " + sectionIndex + " to add section at");
            return;
        }

        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);

        }

        // A segment loaded with rows only (dataLoaded false but sections present) holds one
        // implicit section, so adding a real section to it is rejected.
        if (!this.dataLoaded && this.sections.size() > 0) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' is invalid if it is already set with data having no sections", 9999);
        }

        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }
        this.dataLoaded = true;

        // Comparing the child widget count before and after binding tells whether the new section
        // created widgets; only then are rows reported from the old count onward.
        int wc1 = this.childWidgets != null ? this.childWidgets.size() : 0;
        this.bindSectionAt(segmentData.list, sectionIndex);
        int wc2 = this.childWidgets != null ? this.childWidgets.size() : 0;

        if (wc1 != wc2) {
            notifyRowsAddedFrom(wc1);
        }
        // Selection and focus indices at or after sectionIndex are moved by the number of sections
        // inserted, e.g. inserting 2 sections at 1 turns a selection in section 3 into section 5.
        shiftIndicesOnInsert(sectionIndex, segmentData.list.size());
    }

    public void setSectionAt2(LuaTable sectionData, int sectionIndex) {
        if (this.cachedData != null) {
            setSectionAt3(sectionData, sectionIndex);
            return;
        }

        // Replacing needs an existing section, so the upper bound is checked here unlike in
        // addSectionAt3.
        if (sectionIndex < 0 || sectionIndex >= this.sections.size()) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaSegUI2", "Invalid sectionIndex: " + sectionIndex + " to set section at");
            return;
        }

        if (!this.dataLoaded && this.sections.size() > 0) {
            throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' is invalid if it is already set with data having no sections", 9999);
        }

        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }

        // The single section is wrapped in a one-element list so the add path can treat it like a
        // list of sections.
        LuaTable input = new LuaTable(1, 0);
        input.list.add(sectionData);

        // Existing section state is applied before the section is re-added at the same index, so
        // the replacement passes through the normal add path.
        applySectionState(sectionIndex, false);
        addSectionAt3(input, sectionIndex, false);
    }

    private void updateRowAt(LuaTable rowData, int rowIndex, int sectionIndex) {


        Vector rows = this.sections.elementAt(sectionIndex).rows;
        if (rowIndex < rows.size()) {
            RowData rowEntry = (RowData) rows.elementAt(rowIndex);
            Object templateHandle = rowData.map.get("template");
            WidgetContainer newWidget = null;
            if (templateHandle instanceof String) {
                newWidget = (WidgetContainer) getCachedWidget(templateHandle);
            } else {
                newWidget = (WidgetContainer) templateHandle;
            }

            // A row keeps its widget and is rebound in place when no template is given or the
            // template resolves to the widget it already has; any other template replaces the row.
            if (newWidget == null || rowEntry.parentWidget == newWidget) {
                rowEntry.properties = rowData;
                Object contextData;
                // The context table is replaced only when the new row data carries one; otherwise
                // the old context is kept.
                if ((contextData = rowData.getTable(іі0456045604560456і)) != LuaNil.nil && contextData instanceof LuaTable) {
                    rowEntry.contextTable = (LuaTable) contextData;
                }

                bindRow(rowEntry, rowData);

            } else {
                removeRow(rowIndex, sectionIndex, false);
                // Re-adds at the same index with ignoreState true, so the replaced row does not
                // fire an insertion notice; removeRow is passed false, so no removal notice fires
                // either.
                addRowAt(rowData, rowIndex, sectionIndex, true);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
        }
    }

    public void removeRow(int rowIndex, int sectionIndex, boolean shiftMapping) {
        if (this.cachedData != null) {
            removeRowAt(rowIndex, sectionIndex);
            return;
        }

        if (this.sections == null) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Segment is empty");
            return;
        }
        // Negative indices are logged and ignored rather than thrown.
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }
        if (sectionIndex < this.sections.size()) {
            Vector rows = this.sections.elementAt(sectionIndex).rows;
            if (rowIndex < rows.size()) {

                removeRange(rows, rowIndex, sectionIndex);
                // When the segment holds rows without sections and its last row is removed, the
                // implicit section is dropped too, leaving the segment empty.
                if (!this.dataLoaded && rows.size() == 0) {
                    this.sections.clear();
                }

                // Callers that re-add the row right away pass false to skip the removal notice.
                if (shiftMapping) {
                    onItemRemoved(sectionIndex, rowIndex);
                }

            } else {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            }
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
        }
    }

    /**
     * Focus and single selection always move to this row; the selection map is kept only for modes
     * 1 and 2.
     */
    private void applyRowState(int section, int index, boolean selected) {
        selectedSection = section;
        focusedSection = section;
        focusSubIndex = index;
        focusedItem = index;
        if (selectionMode != 1 && selectionMode != 2) {
            return;
        }


        if (selectedRowIndices == null) {
            selectedRowIndices = new LinkedHashMap();
        }


        // Mode 1 keeps at most one entry, mapping the section to one row index; deselecting clears
        // it.
        if (selectionMode == 1) {
            selectedRowIndices.clear();
            if (selected) {
                selectedRowIndices.put(section, index);
            }

        } else if (selectionMode == 2) {
            ArrayList currentSecSelctions = (ArrayList) selectedRowIndices.get(section);
            if (currentSecSelctions == null) {
                currentSecSelctions = new ArrayList();
                selectedRowIndices.put(section, currentSecSelctions);
            }
            if (selected) {
                currentSecSelctions.add(Integer.valueOf(index));
            } else {
                currentSecSelctions.remove(Integer.valueOf(index));
            }
        }
    }

    /**
     * Returns {section, row} for the current selection, or null when either index is still -1.
     */
    private LuaTable getSelectedIndices() {
        if (selectedSection == -1 || focusSubIndex == -1) {
            return null;
        }

        LuaTable output = new LuaTable(2, 0);

        output.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(selectedSection));
        output.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(focusSubIndex));

        return output;
    }

    /**
     * Returns the bound properties of the selected row; null when nothing is selected.
     */
    private LuaTable getSelectedRowData() {
        if (selectedSection == -1 || focusSubIndex == -1) {
            return null;
        }
        RowData rd = sections.get(selectedSection).rows.get(focusSubIndex);
        return rd.properties;

    }

    /**
     * In mode 0 this is the current selection; in modes 1 and 2 it is the first entry in insertion
     * order of the selection map.
     */
    private LuaTable getFirstSelectedIndices() {

        LuaTable output = null;

        if (selectionMode == 0) {

            output = getSelectedIndices();

        } else if (selectionMode == 2 || selectionMode == 1) {
            if (selectedRowIndices == null || selectedRowIndices.isEmpty()) {
                return null;
            }

            int selectedSection = 0, selectedRowIndex = 0;
            ArrayList<Integer> secWiseSelections;


            if (selectionMode == 1) {

                Iterator<Integer> sections = selectedRowIndices.keySet().iterator();
                if (sections.hasNext()) {
                    selectedSection = sections.next();
                    selectedRowIndex = (Integer) selectedRowIndices.get(selectedSection);
                } else {
                    return null;
                }
            } else if (selectionMode == 2) {
                secWiseSelections = null;
                Iterator<Integer> sections = selectedRowIndices.keySet().iterator();
                Integer sec = null;

                // find the first section which has selected items
                while ((secWiseSelections == null || secWiseSelections.isEmpty()) && sections.hasNext()) {
                    sec = sections.next();
                    secWiseSelections = (ArrayList) selectedRowIndices.get(sec);
                }

                // Assigned before the emptiness check; when no section has selections the method
                // returns null, so this value is unused.
                selectedSection = sec;
                if (secWiseSelections != null && !secWiseSelections.isEmpty()) {
                    selectedRowIndex = secWiseSelections.get(0);
                } else {
                    return null;
                }
            }

            output = new LuaTable(2, 0);

            output.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(selectedSection));
            output.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(selectedRowIndex));
        }
        return output;
    }

    /**
     * Returns the last focused {section, row}, which applyRowState sets on every selection change
     * regardless of mode.
     */
    private LuaTable getLastSelectedIndices() {
        if (focusedSection == -1 || focusedItem == -1) {
            return null;
        }

        LuaTable output = new LuaTable(2, 0);

        output.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(focusedSection));
        output.add(CommonUtil.ЧЧЧЧ0427ЧЧ0427(focusedItem));

        return output;
    }

}
