package com.solvavo.api.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * Conversions between script values and Java values, and the notices that widgets were added to
 * or removed from a parent widget.
 */
public class CommonUtil
{
    /** An int as a script number. */
    public static Double toLuaNumber(int i)
    {
        return Double.valueOf(i);
    }

    /**
     * The value as the script type of the code: 0 a Boolean, 1 a number (a Double, also read from
     * a numeric string), 2 a String. Null when the value is not of that type.
     */
    public static Object convertTo(Object value, int type)
    {
        // Type 1 is a number, 2 is a String, and every other code is read as Boolean.
        if (type == 1)
        {
            if (value instanceof Number)
                return Double.valueOf(((Number) value).doubleValue());
            // isNumeric runs first, so Double.valueOf never throws here. Strings such as "NaN" and
            // "Infinity" also count as numbers.
            return value instanceof String && isNumeric((String) value) ? Double.valueOf((String) value) : null;
        }
        if (type == 2)
            return value instanceof String ? value : null;
        return value instanceof Boolean ? value : null;
    }

    /** The value converted as {@link #convertTo(Object, int)} does, or the default when it does not convert. */
    public static Object convertTo(Object value, int type, Object defaultValue)
    {
        Object converted = convertTo(value, type);
        // The default is used only when the conversion gives null. A converted false or 0.0 is
        // kept.
        return converted != null ? converted : defaultValue;
    }

    /** The value as a Boolean, or null. */
    public static Object toBoolean(Object value)
    {
        return convertTo(value, 0);
    }

    /** Whether Double.parseDouble reads the string. */
    public static boolean isNumeric(String s)
    {
        try
        {
            Double.parseDouble(s);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /** A pixel count as a script number of dp. */
    public static Double pixelsToDp(int px)
    {
        // The int is divided by a float density, so the result keeps its fraction. For example, 30
        // px at density 2 gives 15.0.
        return Double.valueOf(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /** A list as a script array; numbers become script numbers. */
    public static LuaTable toLuaArray(ArrayList list)
    {
        LuaTable table = new LuaTable(list.size(), 0);
        for (Object o : list)
            table.add(o instanceof Number ? Double.valueOf(((Number) o).doubleValue()) : o);
        return table;
    }

    /** The widgets were added to the parent: they take it as their parent widget. */
    public static void onChildrenAdded(LuaWidget parent, ArrayList<LuaWidget> children)
    {
        for (LuaWidget child : children)
            onChildAdded(parent, child);
    }

    public static void onChildAdded(LuaWidget parent, LuaWidget child)
    {
        child.parent = parent;
    }

    /** The widgets were taken off the parent (a widget or its model): they have no parent widget. */
    public static void onChildrenRemoved(Object parent, ArrayList<? extends LuaWidget> children)
    {
        // The parent is not used. Each child is cleared the same way whatever it was removed from.
        for (LuaWidget child : children)
            onChildRemoved(null, child);
    }

    public static void onChildRemoved(LuaWidget parent, LuaWidget child)
    {
        child.parent = null;
    }

    /** Readies a row controller for use as a template to clone: its view leaves the view it sits in. */
    public static void prepareTemplate(LuaWidget controller)
    {
        View view = controller.getWidget();
        // A view with a parent cannot be added to another ViewGroup, so the template's view is
        // taken off first.
        if (view != null && view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
    }
}
