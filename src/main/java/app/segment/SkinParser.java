package app.segment;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Builds a Skin from a script skin value.
 */
public class SkinParser
{
    /**
     * The tree gives no skin format; this takes the plainest: a LuaTable of properties, each
     * optional: backgroundColor, borderColor and fontColor (colour strings, see ColorParser),
     * gradientColors (a list of colour strings, spaced evenly, drawn at gradientAngle degrees,
     * default 0), borderWidth (dp; drawn only with a borderColor) and fontSize (sp). A gradient
     * wins over backgroundColor. Any other value (nil, a name) is unparsable and gives null.
     */
    public static Skin parseSkin(Object value)
    {
        if (!(value instanceof LuaTable))
        {
            return null;
        }
        LuaTable table = (LuaTable) value;
        Skin skin = new Skin();
        Object v = table.getTable("gradientColors");
        // getTable returns LuaNil.nil for an absent key, never Java null.
        if (v != LuaNil.nil)
        {
            // A gradientColors value that is not a list, or has entries that are not strings,
            // throws ClassCastException.
            LuaTable list = (LuaTable) v;
            int[] colors = new int[list.size()];
            for (int i = 0; i < colors.length; i++)
            {
                colors[i] = ColorParser.parseColor((String) list.list.get(i));
            }
            // Replaces the blank skin made above. Null stops space the colours evenly.
            skin = new Skin(colors, (int) number(table, "gradientAngle"), null);
        }
        else if ((v = table.getTable("backgroundColor")) != LuaNil.nil)
        {
            skin.backgroundState = 1;
            skin.backgroundColor = ColorParser.parseColor((String) v);
        }
        if ((v = table.getTable("borderColor")) != LuaNil.nil)
        {
            skin.borderColor = ColorParser.parseColor((String) v);
            // The width is read only when a borderColor is given. A missing width gives 0 px, and
            // no border is drawn.
            skin.borderWidth = Skin.toPixels((int) number(table, "borderWidth"));
        }
        if ((v = table.getTable("fontColor")) != LuaNil.nil)
        {
            skin.textColor = ColorParser.parseColor((String) v);
        }
        // A missing fontSize, or one that is not a number, gives 0, which applyTextSkin leaves
        // alone.
        skin.textSize = (float) number(table, "fontSize");
        return skin;
    }

    private static double number(LuaTable table, String key)
    {
        Object v = table.getTable(key);
        // Any value that is not a number, strings included, counts as 0. Where the result is cast
        // to int, 2.5 becomes 2.
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }
}
