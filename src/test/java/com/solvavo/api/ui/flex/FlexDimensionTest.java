package com.solvavo.api.ui.flex;

import static org.junit.Assert.*;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class FlexDimensionTest
{
    private static double px(Object dimension, long flags, int reference)
    {
        return KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3.Р0420Р04200420РРР(
                KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3.Р0420042004200420РРР(dimension), flags, reference);
    }

    @Test
    public void dimensionsResolveByTheirUnitOrTheFlagsUnit()
    {
        assertEquals(200.0, px("25%", 268435456L, 800), 0);
        assertEquals(15.0, px("10dp", 805306368L, 800), 0);
        assertEquals(7.0, px(" 7px ", 268435456L, 800), 0);
        assertEquals(15.0, px(10.0d, 268435456L, 800), 0);
        assertEquals(80.0, px("10", 805306368L, 800), 0);
        // a pixel offset handed to the script as dp comes back as the same pixels
        assertEquals(340.0, px(CommonUtil.Ч0427ЧЧ04270427Ч0427(340), 268435456L, 0), 0);
    }

    @Test
    public void onlyThePreferredSizePacksToTheNaNMarker()
    {
        assertEquals(9221120237041090560L, KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3.Р0420042004200420РРР("preferred"));
        for (Object unreadable : new Object[] {"wide", "dp", Boolean.TRUE, LuaNil.nil, null})
            assertEquals(0L, KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3.Р0420042004200420РРР(unreadable));
    }

    @Test
    public void converterKeepsTheUnitInTheDouble()
    {
        assertEquals(150.0, FlexValueConverter.toPixels(FlexValueConverter.toDouble("50%"), 300, 2f), 0);
        assertEquals(-40.0, FlexValueConverter.toPixels(FlexValueConverter.toDouble(-20.0d), 300, 2f), 0);
        assertEquals(-20.0, FlexValueConverter.toDouble("-20px"), 1e-9);
    }
}
