package app.segment;

import static org.junit.Assert.*;

import org.junit.Test;

public class ColorParserTest
{
    @Test
    public void rrggbbaaBecomesArgb()
    {
        assertEquals(0x9F888888, ColorParser.parseColor("8888889F"));
        assertEquals(0xFF0000FF, ColorParser.parseColor("0000ffff"));
        assertThrows(NumberFormatException.class, () -> ColorParser.parseColor("red"));
    }
}
