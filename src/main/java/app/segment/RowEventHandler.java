/*
 * Callbacks for a row being added or updated with new properties, and for a named event from a
 * widget of a given kind.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public interface RowEventHandler
{
    public void onRowAdded(LuaWidget widget, RowData rowData);

    public void onRowUpdated(LuaWidget widget, RowData rowData, LuaTable properties);

    public void onWidgetEvent(LuaWidget.WidgetKind kind, String name);
}
