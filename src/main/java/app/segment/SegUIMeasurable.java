package app.segment;

/**
 * A segment view that reports the preferred size it was given, in pixels.
 */
public interface SegUIMeasurable
{
    long getPreferredWidth();

    /**
     * Both values are the preferred size as given, not the laid-out size.
     */
    long getPreferredHeight();
}
