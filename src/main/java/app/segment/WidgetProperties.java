package app.segment;

/**
 * Global numeric widget properties such as the preferred segment size, read from the system properties.
 */
public class WidgetProperties
{
    /**
     * An unset or non-numeric property reads as 0.
     */
    public static long getLongProperty(String name)
    {
        return Long.getLong(name, 0L);
    }
}
