package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;

/**
 * The box skin of a flex row template: the skin value under the template's skin key. Each row is
 * a clone of the template and carries the same value.
 */
public class RowSkinHelper
{
    /**
     * {the template has a skin value, that value gives a Skin to reapply to each clone}; kept in
     * the template's boxSkinFlags.
     */
    public static Boolean[] getBoxSkinFlags(WidgetContainer template)
    {
        Object value = template.getTable(LuaWidget.SKIN_KEY);
        // Both flags are recomputed and cached on each call. A skin value that is a name, not a
        // table, gives {true, false}.
        template.boxSkinFlags = new Boolean[]{value != LuaNil.nil, SkinParser.parseSkin(value) != null};
        return template.boxSkinFlags;
    }

    /** Puts the row's box skin on its view; owner, the segment widget, is not needed for it. */
    public static void reapplyBoxSkin(WidgetContainer row, LuaWidget owner)
    {
        // The row is its own source, so its skin value is read through WidgetContainer.getTable.
        applySkin(row, row);
    }

    /**
     * Puts a skin on the row's view. source is a skin value (see SkinParser) or a widget whose skin
     * key holds one; without a skin the view is left as it is.
     */
    public static void applySkin(WidgetContainer row, Object source)
    {
        if (source instanceof LuaWidget)
        {
            source = ((LuaWidget) source).getTable(LuaWidget.SKIN_KEY);
        }
        Skin skin = SkinParser.parseSkin(source);
        // A missing or unparsable skin leaves the current background in place rather than clearing
        // it.
        if (skin != null)
        {
            // getWidget builds the row's view if it has none yet.
            row.getWidget().setBackground(skin.getBackground());
        }
    }

    /** Whether the row's own box skin is to be shown: always when forced, else when it has one. */
    public static boolean shouldApplySkin(WidgetContainer row, boolean force)
    {
        // When force is false, only a skin that parses counts; a bare name does not.
        return force || SkinParser.parseSkin(row.getTable(LuaWidget.SKIN_KEY)) != null;
    }

    /** A row whose own skin is not applied shows the owner's row skin, when the owner has one. */
    public static void applySkinToRow(WidgetContainer row, LuaWidget owner, boolean applied)
    {
        // A row showing its own skin keeps it, and the owner's rowSkin is not applied over it.
        if (!applied)
        {
            applySkin(row, owner.getTable("rowSkin"));
        }
    }
}
