package app.segment;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * Builds the table of a row-widget event, {sectionIndex, rowIndex, widgetInfo}, for a view inside a
 * row container; never null.
 */
public interface DataController
{
    /**
     * view is the source of the event, and container is the row that holds it.
     */
    LuaTable getRowData(View view, WidgetContainer container, boolean isRowClick);
}
