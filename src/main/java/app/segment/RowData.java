/*
 * Holds one row's data: a key or a view together with a payload, plus a lazily created Lua table
 * of per-row widget properties.
 */
package app.segment;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public class RowData
{
    public Object rowKey;
    public Object rowPayload;
    public LuaTable rowProperties;
    public View rowView;
    public Object rowValue;

    public RowData(Object rowKey, Object rowPayload)
    {
        this.rowKey = rowKey;
        this.rowPayload = rowPayload;
    }

    public RowData(View rowView, Object rowPayload)
    {
        this.rowView = rowView;
        this.rowPayload = rowPayload;
    }

    /**
     * A LuaTable value replaces the whole property table; any other value is stored under the
     * widget's primary key and marks the row visible.
     */
    public void setWidgetProperty(LuaWidget widget, Object value)
    {
        if (value instanceof LuaTable)
        {
            rowProperties = (LuaTable)value;
        }
        else
        {
            if (rowProperties == null)
            {
                rowProperties = new LuaTable();
            }

            rowProperties.setTable(widget.getPrimaryKey(), value);
            rowProperties.setTable(LuaWidget.IS_VISIBLE_KEY, Boolean.valueOf(true));
        }
    }

    /**
     * Creates the property table on first use, so it stays null until some property is set.
     */
    public void setProperty(String key, Object value)
    {
        if (rowProperties == null)
        {
            rowProperties = new LuaTable();
        }

        rowProperties.setTable(key, value);
    }
}
