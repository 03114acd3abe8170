package com.solvavo.api.ui.flex;

import android.content.res.Resources;

/**
 * Flex dimensions packed in a long: the bits of the value as a double, with the lowest four bits
 * holding its unit (0 none, 1 dp, 2 px, 3 percent). A dimension is a script number or a string
 * such as "10", "10dp", "10px" or "10%". The preferred size, "preferred", packs to NaN with no unit
 * (9221120237041090560L); a value that cannot be read packs to 0.
 */
public class FlexDimension
{
    private static final String[] UNITS = {"", "dp", "px", "%"};

    public static long parse(Object dimension)
    {
        // The NaN bits end in four zero bits, so "preferred" carries unit 0, like a plain number.
        if ("preferred".equals(dimension))
            return Double.doubleToRawLongBits(Double.NaN);
        if (dimension instanceof Number)
            return pack(((Number) dimension).doubleValue(), 0);
        if (!(dimension instanceof String))
            return 0L;
        String s = ((String) dimension).trim();
        // Units are tried from the last down, so "%" is tested before "px" and "dp". Unit 0 is the
        // empty suffix, which every string ends with, so the loop always stops by 0.
        int unit = UNITS.length - 1;
        while (unit > 0 && !s.endsWith(UNITS[unit]))
            unit--;
        try
        {
            // Only the suffix is cut before parsing. For example, "10dp" gives unit 1 and reads
            // "10", and "50%" gives unit 3 and reads "50".
            return pack(Double.parseDouble(s.substring(0, s.length() - UNITS[unit].length())), unit);
        }
        catch (NumberFormatException e)
        {
            return 0L;
        }
    }

    private static long pack(double value, int unit)
    {
        // The & is applied before the |. The unit overwrites the four lowest mantissa bits, so the
        // value loses that precision.
        return Double.doubleToRawLongBits(value) & ~0xFL | unit;
    }

    /**
     * The packed dimension in pixels: percent of the reference size, dp at the display density. A
     * dimension with no unit takes the unit in bits 28 to 31 of the flags.
     */
    public static double toPixels(long packed, long flags, int reference)
    {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Bits 28 to 31 of the flags give the default unit, from 0 to 15.
        return toPixels(packed, (int) (flags >>> 28 & 0xF), reference, density);
    }

    /** The packed dimension in pixels, a dimension with no unit taking the given one. */
    static double toPixels(long packed, int defaultUnit, double reference, float density)
    {
        int unit = (int) (packed & 0xF);
        double value = Double.longBitsToDouble(packed & ~0xFL);
        switch (unit == 0 ? defaultUnit : unit)
        {
            case 1:
                // Only dp is rounded to whole pixels. For example, 10dp at density 2.5 gives 25.
                return Math.round(value * density);
            case 3:
                // For example, 50% of a reference of 300 gives 150.
                return value * reference / 100;
            default:
                return value;
        }
    }
}
