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
    public static Double ЧЧЧЧ0427ЧЧ0427(int i)
    {
        return Double.valueOf(i);
    }

    /**
     * The value as the script type of the code: 0 a Boolean, 1 a number (a Double, also read from
     * a numeric string), 2 a String. Null when the value is not of that type.
     */
    public static Object Ч0427ЧЧ0427ЧЧ0427(Object value, int type)
    {
        if (type == 1)
        {
            if (value instanceof Number)
                return Double.valueOf(((Number) value).doubleValue());
            return value instanceof String && Ч04270427ЧЧ0427Ч0427((String) value) ? Double.valueOf((String) value) : null;
        }
        if (type == 2)
            return value instanceof String ? value : null;
        return value instanceof Boolean ? value : null;
    }

    /** The value converted as {@link #Ч0427ЧЧ0427ЧЧ0427} does, or the default when it does not convert. */
    public static Object ЧЧ0427Ч0427ЧЧ0427(Object value, int type, Object defaultValue)
    {
        Object converted = Ч0427ЧЧ0427ЧЧ0427(value, type);
        return converted != null ? converted : defaultValue;
    }

    /** The value as a Boolean, or null. */
    public static Object ЧЧЧЧЧ0427Ч0427(Object value)
    {
        return Ч0427ЧЧ0427ЧЧ0427(value, 0);
    }

    /** Whether Double.parseDouble reads the string. */
    public static boolean Ч04270427ЧЧ0427Ч0427(String s)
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
    public static Double Ч0427ЧЧ04270427Ч0427(int px)
    {
        return Double.valueOf(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /** A list as a script array; numbers become script numbers. */
    public static LuaTable ЧЧЧ0427042704270427Ч(ArrayList list)
    {
        LuaTable table = new LuaTable(list.size(), 0);
        for (Object o : list)
            table.add(o instanceof Number ? Double.valueOf(((Number) o).doubleValue()) : o);
        return table;
    }

    /** The widgets were added to the parent: they take it as their parent widget. */
    public static void Ч042704270427Ч04270427Ч(LuaWidget parent, ArrayList<LuaWidget> children)
    {
        for (LuaWidget child : children)
            ЧЧ04270427Ч04270427Ч(parent, child);
    }

    public static void ЧЧ04270427Ч04270427Ч(LuaWidget parent, LuaWidget child)
    {
        child.parent = parent;
    }

    /** The widgets were taken off the parent (a widget or its model): they have no parent widget. */
    public static void ЧЧ0427042704270427Ч0427(Object parent, ArrayList<? extends LuaWidget> children)
    {
        for (LuaWidget child : children)
            Ч0427Ч042704270427Ч0427(null, child);
    }

    public static void Ч0427Ч042704270427Ч0427(LuaWidget parent, LuaWidget child)
    {
        child.parent = null;
    }

    /** Readies a row controller for use as a template to clone: its view leaves the view it sits in. */
    public static void Ч0427ЧЧЧ0427Ч0427(LuaWidget controller)
    {
        View view = controller.getWidget();
        if (view != null && view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
    }
}
