package app.segment;

import android.view.MotionEvent;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

public abstract class SegmentedWidget extends LuaWidget implements SegmentCallbacks {

    public Vector<Section> sections;
    public WidgetContainer defaultTemplate;
    public WidgetContainer rowTemplate = null;
    private RowWidget motionView = null;
    public int selectedSection = -1;
    public int focusSubIndex = -1;
    public LinkedHashMap<Integer, Object> selectedRowIndices;
    public MotionEventListener raiseListener;
    public LuaTable cachedData;
    public boolean dataLoaded;
    public int focusedSection = -1;
    public int focusedItem = -1;
    public int selectionMode = 0;

    private LuaTable dataModel;
    private LuaTable previousData;
    private LuaTable configTable;
    private Hashtable selectionKeys;
    private LuaTable layoutTable;
    private LinkedHashSet<String> bindingKeys = new LinkedHashSet<>();

    public abstract Section getSelectedItem();

    public abstract void bindSections(Vector v);

    public abstract void bindSectionAt(Vector v, int i);

    public abstract int findPosition(Vector<RowData> v, int i, int i2, int i3);

    public abstract void bindRange(LuaTable luaTable, Vector<RowData> v, int i, int i2);

    public abstract void bindRow(RowData rowData, LuaTable table);

    public abstract void clearItems();

    public abstract void refreshItems();

    public class RowData {
        public WidgetContainer parentWidget;
        public LuaTable properties;
        public LuaTable contextTable;

        public RowData(WidgetContainer parentWidget, LuaTable properties, LuaTable contextTable) {
            this.parentWidget = parentWidget;
            this.properties = properties;
            this.contextTable = contextTable;
        }
    }

    public abstract void removeRange(Vector<RowData> rows, int start, int end);

    /**
     * Sections at or after insertIndex move up by count, so selection and focus keep pointing at
     * the same section after an insert.
     */
    private void shiftIndicesOnInsert(int insertIndex, int count) {
        if (this.selectedSection >= insertIndex) {
            this.selectedSection += count;
        }

        if (this.focusedSection >= insertIndex) {
            this.focusedSection += count;
        }

        if (this.selectedRowIndices == null || this.selectedRowIndices.isEmpty() || this.sections == null || this.sections.isEmpty()) {
            return;
        }

        int len;
        Integer mappedVal;
        ArrayList entries;
        // In mode 2, selectedRowIndices maps a section index to a list of selected rows. Keys are
        // moved from the highest index down so a moved entry never lands on a key that has not
        // been moved yet. For example, with count 1 and keys 2 and 3, key 3 becomes 4 before key 2
        // becomes 3.
        if (this.selectionMode == 2) {
            for(len = this.sections.size() - 1; len >= insertIndex; --len) {
                entries = (ArrayList)this.selectedRowIndices.remove(Integer.valueOf(len));
                if (entries != null) {
                    this.selectedRowIndices.put(Integer.valueOf(len + count), entries);
                }
            }
        } else if (this.selectionMode == 1) {
            len = this.sections.size();

            for(int i = insertIndex; i < len; ++i) {
                mappedVal = (Integer)this.selectedRowIndices.remove(Integer.valueOf(i));
                if (mappedVal != null) {
                    this.selectedRowIndices.put(Integer.valueOf(i + count), mappedVal);
                    break;
                }
            }
        }
    }

    /**
     * Mirror of shiftIndicesOnInsert. The removed section loses its selection and focus, and later
     * sections move down by one.
     */
    private void shiftIndicesOnRemove(int removeIndex) {
        if (this.selectedSection == removeIndex) {
            this.selectedSection = -1;
            this.focusSubIndex = -1;
        } else if (this.selectedSection > removeIndex) {
            --this.selectedSection;
        }

        if (this.focusedSection == removeIndex) {
            this.focusedSection = -1;
            this.focusedItem = -1;
        } else if (this.focusedSection > removeIndex) {
            --this.focusedSection;
        }

        if (this.selectedRowIndices == null || this.selectedRowIndices.isEmpty() || this.sections == null || this.sections.isEmpty()) {
            return;
        }

        // Shifting down in ascending order is safe because key i-1 has already been vacated or
        // removed. The entry for removeIndex itself is dropped, not moved.
        if (this.selectionMode == 2) {
            int len = this.sections.size();

            int i;
            ArrayList entries;
            for(i = removeIndex; i < len; ++i) {
                if (i == removeIndex) {
                    this.selectedRowIndices.remove(Integer.valueOf(i));
                } else {
                    entries = (ArrayList)this.selectedRowIndices.remove(Integer.valueOf(i));
                    if (entries != null) {
                        this.selectedRowIndices.put(Integer.valueOf(i - 1), entries);
                    }
                }
            }
        } else if (this.selectionMode == 1) {
            int len = this.sections.size();

            for(int i = removeIndex; i < len; ++i) {
                if (i == removeIndex) {
                    if (this.selectedRowIndices.remove(Integer.valueOf(removeIndex)) != null) {
                        break;
                    }
                } else {
                    Integer mappedVal = (Integer)this.selectedRowIndices.remove(Integer.valueOf(i));
                    if (mappedVal != null) {
                        this.selectedRowIndices.put(Integer.valueOf(i - 1), mappedVal);
                        break;
                    }
                }
            }
        }
    }

    public void onItemRemoved(int index, boolean animate) {
        this.shiftIndicesOnRemove(index);
    }

    /**
     * Rebuilds bindingKeys from every custom section view and row container. Rows using the shared
     * rowTemplate get a null parent so they are rebound, and their keys come from rowTemplate only
     * once, after applyDataModel.
     */
    public void unbindFromRoot(WidgetContainer hostWidget) {
        this.bindingKeys.clear();
        int sectionCount = this.sections != null ? this.sections.size() : 0;

        for(int i = 0; i < sectionCount; ++i) {
            Section section = this.sections.elementAt(i);
            if (section.view != null && section.view != this.defaultTemplate) {
                this.buildRowKeys(section.view);
            }

            Vector rows = section.rows;
            int rowCount = rows.size();

            for(int j = 0; j < rowCount; ++j) {
                RowData row = (RowData)rows.elementAt(j);
                if (row.parentWidget == this.rowTemplate) {
                    row.parentWidget = null;
                } else if (row.parentWidget != null) {
                    this.buildRowKeys(row.parentWidget);
                }
            }
        }

        this.applyDataModel(hostWidget, this.rowTemplate);
        this.buildRowKeys(this.rowTemplate);
        if (this.defaultTemplate != null) {
            this.buildRowKeys(this.defaultTemplate);
        }
    }

    /**
     * Before data is loaded, the container only becomes the default template. Afterwards, sections
     * using the old default template are reset to null so they pick up the template from
     * initTemplates.
     */
    public void attachToRoot(WidgetContainer container) {
        if (!this.dataLoaded) {
            this.defaultTemplate = container;
        } else {
            this.bindingKeys.clear();
            int sectionCount = this.sections != null ? this.sections.size() : 0;

            int i;
            Section section;
            for(i = 0; i < sectionCount; ++i) {
                section = this.sections.elementAt(i);
                if (section.view != null) {
                    if (section.view == this.defaultTemplate) {
                        section.view = null;
                    } else if (section.view != null) {
                        this.buildRowKeys(section.view);
                    }
                }

                Vector rows = section.rows;
                int rowCount = rows.size();

                for(int j = 0; j < rowCount; ++j) {
                    RowData row = (RowData)rows.elementAt(j);
                    if (row.parentWidget != null && row.parentWidget != this.rowTemplate) {
                        this.buildRowKeys(row.parentWidget);
                    }
                }
            }

            this.initTemplates(container, this.defaultTemplate);
            this.buildRowKeys(this.defaultTemplate);
            this.buildRowKeys(this.rowTemplate);
        }
    }

    /**
     * The context value takes precedence over the host's table. A LuaNil or non-table result gives
     * null, and so does a null host.
     */
    public LuaTable lookupChildTable(Hashtable context, WidgetContainer host) {
        if (host == null) {
            return null;
        } else {
            Object childRef = context.get(dataTableKey);
            if (childRef != null && childRef instanceof LuaTable) {
                return (LuaTable)childRef;
            } else {
                childRef = host.getTable(dataTableKey);
                return childRef != LuaNil.nil && childRef instanceof LuaTable ? (LuaTable)childRef : null;
            }
        }
    }

    @Override
    public void Ѡ0460ѠѠѠѠѠ0460() {
        super.Ѡ0460ѠѠѠѠѠ0460();
        this.installMotionListener();
    }

    private void installMotionListener() {
        // The listener is created only once, so repeated calls do not stack listeners.
        if (this.raiseListener == null) {
            this.raiseListener = new MotionEventListener() {
                @Override
                public void onMotionEvent(MotionEvent event) {
                    SegmentedWidget.this.ШШ0428Ш0428ШШ0428(event);
                }
            };
            this.motionView.setRaiseMotionEventListener(this.raiseListener);
        }

    }

    public boolean canPropagateChildrenToParent() {
        return false;
    }

    public abstract ArrayList<LuaWidget> getChildWidgets();

    @Override
    public void НННН041DННН(Object dataSource, Object layoutInfo) {
    }

    @Override
    public LuaTable НН041DН041DННН(LuaTable config, LuaTable options) {
        this.previousData = config;
        this.configTable = options;
        this.cachedData = null;
        this.layoutTable.list.clear();
        // dataModel is built lazily and kept until the method that sets it to null runs.
        if (this.dataModel == null) {
            this.dataModel = this.buildRowData();
        }

        // Sectioned data is walked per section with the section index as the first coordinate;
        // flat data uses section 0.
        boolean hasSectionData = this.hasDataRows(this.dataModel.list, 0);
        if (hasSectionData) {
            this.collectSectionRows(config.list, this.dataModel.list, this.layoutTable, 0);
        } else {
            this.collectMatchingRows(config.list, this.dataModel.list, 0.0D, 0.0D, this.layoutTable);
        }

        this.buildSections();
        return this.layoutTable;
    }

    @Override
    public LuaTable Ь042C042CЬЬЬ042C042C() {
        return this.layoutTable;
    }

    @Override
    public void Ь042CЬЬ042C042C042CЬ() {
        // Cached results are dropped and the method is given the full dataModel. dataModel is then
        // nulled so the next query rebuilds it.
        if (this.cachedData != null) {
            this.cachedData = null;
            this.Н041DННН041DНН(this.dataModel, null);
        }

        this.dataModel = null;
    }

    private void buildSections() {
        boolean hasSectionData = this.hasDataRows(this.dataModel.list, 0);
        Object updateFlag = CommonUtil.ЧЧЧЧЧ0427Ч0427(this.configTable.getTable("updateSegment"));
        // Only an explicit false for updateSegment skips the rebuild; a missing or true value
        // rebuilds.
        boolean updateNeeded = updateFlag != null && !(Boolean)updateFlag ? false : true;
        if (updateNeeded) {
            int rowCount;
            if (hasSectionData) {
                updateFlag = CommonUtil.ЧЧЧЧЧ0427Ч0427(this.configTable.getTable("showSectionHeaderFooter"));
                boolean showSectionHeaderFooter = true;
                // Headers and footers are shown unless showSectionHeaderFooter is explicitly
                // false.
                if (updateFlag != null && !(Boolean)updateFlag) {
                    showSectionHeaderFooter = false;
                }

                this.cachedData = this.groupSections(this.layoutTable.toString(), showSectionHeaderFooter);
            } else {
                // Membership is tested on the text of layoutTable, where each pair prints as
                // doubles, such as "0.0, 3.0". That is why sectionIndex and rowIndex are doubles
                // here.
                String selections = this.layoutTable.toString();
                rowCount = this.dataModel.size();
                this.cachedData = new LuaTable(0, 0);
                double sectionIndex = 0.0D;
                int entryIndex = 0;

                for(double rowIndex = 0.0D; rowIndex < (double)rowCount; ++rowIndex) {
                    if (selections.contains(sectionIndex + ", " + rowIndex)) {
                        int indexInSection = this.cachedData.list.size();
                        // selectionKeys maps a displayed position to its source position. In flat
                        // data entryIndex and sectionIndex stay 0, so source row 5 shown third
                        // gives "0 2" -> "0 5".
                        this.selectionKeys.put(entryIndex + " " + indexInSection, (int)sectionIndex + " " + (int)rowIndex);
                        LuaTable row = (LuaTable)this.dataModel.list.elementAt((int)rowIndex);
                        this.cachedData.add(row);
                    }
                }
            }

            if (this.cachedData != null) {
                this.setDataEntries(this.cachedData);
            }
        }

    }

    /**
     * Each section table holds its header at list element 0 and its row table at element 1. offset
     * shifts the recorded section index.
     */
    private void collectSectionRows(Vector selections, Vector sections, LuaTable targetTable, int offset) {
        int sectionCount = sections.size();

        for(int i = 0; (double)i < (double)sectionCount; ++i) {
            LuaTable section = (LuaTable)sections.elementAt(i);
            Vector rows = ((LuaTable)section.list.elementAt(1)).list;
            this.collectMatchingRows(selections, rows, (double)(i + offset), 0.0D, targetTable);
        }

    }

    /**
     * Recorded row numbers are i + rowOffset, with the section index taken as given.
     */
    private void collectMatchingRows(Vector selections, Vector rows, double sectionIndex, double rowOffset, LuaTable targetTable) {
        int rowCount = rows.size();

        for(int i = 0; (double)i < (double)rowCount; ++i) {
            LuaTable row = (LuaTable)rows.elementAt(i);
            if (this.evaluateCondition(selections, row.map)) {
                LuaTable pos = new LuaTable();
                pos.add(sectionIndex);
                pos.add((double)i + rowOffset);
                targetTable.add(pos);
            }
        }

    }

    /**
     * With headers, each section that has at least one match becomes a pair of its original header
     * and its filtered rows. Sections without matches are left out, so the displayed section index
     * is the count of groups already added. Without headers, all matches are flattened into one
     * list under section 0.
     */
    private LuaTable groupSections(String selections, boolean showSectionHeaderFooter) {
        int sectionCount = this.dataModel.size();
        LuaTable resultTable = new LuaTable(sectionCount, 0);

        for(int i = 0; i < sectionCount; ++i) {
            LuaTable section = (LuaTable)this.dataModel.list.elementAt(i);
            LuaTable groupedRowsContainer = null;
            Vector rows = ((LuaTable)section.list.elementAt(1)).list;
            int rowCount = rows.size();
            LuaTable filteredRows = new LuaTable(0, 0);

            for(int j = 0; j < rowCount; ++j) {
                // String matching mirrors buildSections, so the indices are formatted as doubles,
                // such as "1.0, 2.0".
                if (selections.contains((double)i + ", " + (double)j)) {
                    LuaTable rowData = (LuaTable)rows.elementAt(j);
                    int sectionIndex;
                    int rowIndex;
                    if (showSectionHeaderFooter) {
                        if (groupedRowsContainer == null) {
                            groupedRowsContainer = new LuaTable(2, 0);
                            groupedRowsContainer.add(section.list.elementAt(0));
                        }

                        sectionIndex = resultTable.list.size();
                        rowIndex = filteredRows.list.size();
                        filteredRows.add(rowData);
                    } else {
                        rowIndex = resultTable.list.size();
                        sectionIndex = 0;
                        resultTable.add(rowData);
                    }

                    // The key is the displayed "section row" and the value is the source "section
                    // row". For example, source row (2, 4) shown as the first row of the second
                    // group gives "1 0" -> "2 4".
                    this.selectionKeys.put(sectionIndex + " " + rowIndex, (int)i + " " + j);
                }
            }

            if (showSectionHeaderFooter && groupedRowsContainer != null) {
                groupedRowsContainer.add(filteredRows);
                resultTable.add(groupedRowsContainer);
            }
        }

        return resultTable;
    }

    public boolean hasListEntries(LuaTable data) {
        return data.list.size() > 0;
    }

    public boolean hasMapEntries(LuaTable data) {
        return data.map.size() > 0;
    }

    // Even entries are conditions, odd entries are operators; an operator of 0 switches to AND.
    public boolean evaluateCondition(Vector filterList, Hashtable matchRow) {
        boolean result = false;
        int tableCount = filterList.size();
        // Results combine strictly left to right with no precedence. Once a 0 operator is seen,
        // orMode stays false for the rest of the list. An empty list yields false.
        if(tableCount > 1) {
            boolean pendingOperator = false;
            boolean orMode = true;

            for(int i = 0; i < tableCount; ++i) {
                if(i % 2 == 0) {
                    boolean currResult = false;
                    Object filter = filterList.get(i);
                    if(filter instanceof LuaTable) {
                        LuaTable nestedTable = (LuaTable)filter;
                        // A table with list entries is a nested condition list and is evaluated
                        // recursively; otherwise its map is matched against the row. A table with
                        // neither counts as false.
                        if(this.hasListEntries(nestedTable)) {
                            currResult = this.evaluateCondition(nestedTable.list, matchRow);
                        } else if(this.hasMapEntries(nestedTable)) {
                            currResult = this.search(nestedTable.map, matchRow);
                        }
                    }

                    // The first condition sets result directly. Later conditions are combined only
                    // after an operator entry has been seen.
                    if(pendingOperator) {
                        pendingOperator = false;
                        if(!orMode) {
                            result = result && currResult;
                        } else {
                            result = result || currResult;
                        }
                    } else {
                        result = currResult;
                    }
                } else {
                    pendingOperator = true;
                    Object op = filterList.get(i);
                    if(op instanceof Double && ((Double)op).intValue() == 0) {
                        orMode = false;
                    }
                }
            }
        } else if(tableCount == 1) {
            Object singleFilter = filterList.get(0);
            if(singleFilter instanceof LuaTable) {
                LuaTable singleTable = (LuaTable)singleFilter;
                if(this.hasListEntries(singleTable)) {
                    result = this.evaluateCondition(singleTable.list, matchRow);
                } else if(this.hasMapEntries(singleTable)) {
                    result = this.search(singleTable.map, matchRow);
                }
            }
        }

        return result;
    }
}
