package com.solvavo.api.ui.flex;

/**
 * Reads flex dimensions into doubles and sizes them in pixels. The double is the dimension's
 * value, its lowest mantissa bits holding the unit as FlexDimension packs it.
 */
public class FlexValueConverter
{
    public static double toDouble(Object value)
    {
        return Double.longBitsToDouble(FlexDimension.parse(value));
    }

    /**
     * The dimension in pixels: percent of the container size, dp times the scale; a plain number
     * is in dp.
     */
    public static double toPixels(double value, double containerSize, float scale)
    {
        long packed = Double.doubleToRawLongBits(value);
        // The default unit is 1, so a plain number counts as dp. For example, 10 at scale 2 gives
        // 20.
        return FlexDimension.toPixels(packed, 1, containerSize, scale);
    }
}
