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
     * The given vector supplies the widget containers for the rows added.
     */
    void addRows(Vector<WidgetContainer> vector);

    void clearRows();

    /**
     * Returns the rows as a LuaTable, like getRowsTable.
     */
    LuaTable copyRows();

    int countMatches(Object[] objArr);

    void fillTableRange(LuaTable luaTable, int i, int i2, Object obj);

    /**
     * Returns the rows between the two indexes as a LuaTable.
     */
    LuaTable getRange(int i, int i2);

    LuaTable getRowsTable();

    LuaTable getSectionsTable();

    void insertTableValue(LuaTable luaTable, int i, Object obj);

    LuaTable mergeTables(LuaTable luaTable, LuaTable luaTable2);

    void putPair(Object obj, Object obj2);

    void refreshRows(Object[] objArr);

    void removeTableEntry(LuaTable luaTable, int i);

    void removeTableIndex(LuaTable luaTable, int i);

    void selectRow(int i);

    void setCell(int i, int i2, Object obj);

    void setIndexedValue(LuaTable luaTable, int i, Object obj);

    void setRowData(int i, Object obj);

    /**
     * Takes the rows as a vector of widget containers, like addRows.
     */
    void setRows(Vector<WidgetContainer> vector);

    void setSelection(Object obj);

    void setTableField(LuaTable luaTable, Object obj);

    void setTableRange(LuaTable luaTable, int i, int i2, Object obj);

    void setTableValue(LuaTable luaTable, Object obj);

    void sortRows(Object[] objArr);

    void updateRows(Object[] objArr);
}
