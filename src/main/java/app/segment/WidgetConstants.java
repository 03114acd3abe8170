package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * The default properties a segment starts from before its own are laid over them.
 */
public class WidgetConstants
{
    /** A new table of the defaults: the segment is visible. */
    public static LuaTable defaultTable()
    {
        // A fresh table on each call, so a caller can change it without touching another caller's
        // defaults.
        LuaTable defaults = new LuaTable();
        defaults.setTable(LuaWidget.IS_VISIBLE_KEY, Boolean.TRUE);
        return defaults;
    }
}
