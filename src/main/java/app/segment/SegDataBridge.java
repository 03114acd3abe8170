package app.segment;

import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Row and section data for a segment, read and written as LuaTable values.
 */
public interface SegDataBridge {

    /**
     * Name of the autogrow setting, shared as a constant so every user spells the key the same
     * way.
     */
    public static final String autogrowMode = "autogrowMode";

    /**
     * The given vector supplies the widget containers for the header rows added.
     */
    void addRows(Vector<WidgetContainer> headerTemplates);

    void clearRows();

    /**
     * Returns the rows as a LuaTable, like getRowsTable.
     */
    LuaTable copyRows();

    int countMatches(Object[] args);

    void fillTableRange(LuaTable rowData, int rowIndex, int sectionIndex, Object options);

    /**
     * Returns the container of the row at the section and row index while it is on screen, else null.
     */
    LuaTable getRange(int sectionIndex, int rowIndex);

    LuaTable getRowsTable();

    LuaTable getSectionsTable();

    void insertTableValue(LuaTable sectionData, int sectionIndex, Object options);

    LuaTable mergeTables(LuaTable searchConditions, LuaTable searchConfig);

    void putPair(Object widgetId, Object rowContext);

    void refreshRows(Object[] args);

    void removeTableEntry(LuaTable rowData, int absoluteIndex);

    void removeTableIndex(LuaTable rowData, int absoluteIndex);

    void selectRow(int absoluteIndex);

    void setCell(int rowIndex, int sectionIndex, Object options);

    void setIndexedValue(LuaTable sectionsData, int sectionIndex, Object options);

    void setRowData(int sectionIndex, Object options);

    /**
     * Takes the footer rows as a vector of widget containers, as addRows takes the header rows.
     */
    void setRows(Vector<WidgetContainer> footerTemplates);

    void setSelection(Object options);

    void setTableField(LuaTable data, Object options);

    void setTableRange(LuaTable rowData, int rowIndex, int sectionIndex, Object options);

    void setTableValue(LuaTable data, Object options);

    void sortRows(Object[] args);

    void updateRows(Object[] args);
}
