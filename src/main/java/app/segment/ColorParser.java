package app.segment;

/**
 * Turns a script colour string into an Android ARGB colour.
 */
public class ColorParser
{
    /**
     * The tree gives no colour format; this takes the plainest, "RRGGBBAA": eight hex digits of
     * red, green, blue and alpha (FF is opaque). A string that is not hex throws
     * NumberFormatException.
     */
    public static int parseColor(String color)
    {
        // The parse is unsigned, so a value with the top bit set, such as FF0000FF, does not
        // overflow.
        int rgba = Integer.parseUnsignedInt(color, 16);
        // Moves the alpha from the low byte to the top: 0x11223344 becomes 0x44112233, the ARGB
        // order Android uses.
        return (rgba >>> 8) | (rgba << 24);
    }
}
