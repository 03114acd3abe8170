package app.segment;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.TextView;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinParserTest
{
    private static LuaTable table(Object... keysAndValues)
    {
        LuaTable t = new LuaTable();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            t.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return t;
    }

    @Test
    public void onlyATableIsASkin()
    {
        assertNull(SkinParser.parseSkin(LuaNil.nil));
        assertNull(SkinParser.parseSkin("rowSkin"));
        assertNull(Skin.toDrawable(null));
        Skin plain = SkinParser.parseSkin(new LuaTable());
        assertEquals(0, plain.getBackgroundState());
        assertEquals(Color.BLACK, plain.getTextColor());
        assertNull(plain.getOverlayDrawable());
    }

    @Test
    public void backgroundColourGradientAndBorder()
    {
        Skin colour = SkinParser.parseSkin(table("backgroundColor", "FF000080"));
        assertEquals(1, colour.getBackgroundState());
        assertEquals(0x80FF0000, ((ColorDrawable) colour.getBackground()).getColor());

        LuaTable colours = table(1.0, "0000FFFF", 2.0, "FFFFFFFF");
        Skin gradient = SkinParser.parseSkin(table("gradientColors", colours, "backgroundColor", "FF0000FF",
                "gradientAngle", 180.0));
        assertEquals(2, gradient.getBackgroundState());
        assertTrue(gradient.getBackground() instanceof GradientBackground);

        Skin bordered = SkinParser.parseSkin(table("backgroundColor", "00FF00FF", "borderColor", "000000FF",
                "borderWidth", 3.0));
        assertEquals(Skin.toPixels(3), bordered.getInset());
        LayerDrawable layers = (LayerDrawable) bordered.getBackground();
        assertEquals(Color.BLACK, ((ColorDrawable) layers.getDrawable(0)).getColor());
        assertEquals(Color.GREEN, ((ColorDrawable) layers.getDrawable(1)).getColor());
        assertEquals(Skin.toPixels(3), layers.getLayerInsetLeft(1));
        // A width without a border colour draws no border.
        assertNull(SkinParser.parseSkin(table("borderWidth", 3.0)).getOverlayDrawable());
    }

    @Test
    public void textSkinSetsColourAndSize()
    {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setTextSize(20);
        float before = view.getTextSize();
        SkinParser.parseSkin(table("fontColor", "FFFFFFFF")).applyTextSkin(view);
        assertEquals(Color.WHITE, view.getCurrentTextColor());
        assertEquals(before, view.getTextSize(), 0);
        SkinParser.parseSkin(table("fontSize", 10.0)).applyTextSkin(view);
        assertEquals(Color.BLACK, view.getCurrentTextColor());
        assertNotEquals(before, view.getTextSize(), 0);
    }
}
