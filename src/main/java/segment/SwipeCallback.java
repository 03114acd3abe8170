package segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Receives a widget's swipe gestures: a table whose action is 1 (begin), 2 (move) or 3 (end).
 */
public interface SwipeCallback
{
    /**
     * This is called with the swiped widget and its gesture table, once for each report of the
     * gesture.
     */
    void onSwipe(LuaWidget widget, LuaTable gesture);
}
