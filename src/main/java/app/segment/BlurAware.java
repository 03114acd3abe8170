package app.segment;

/**
 * A segment view that redraws the blur behind it while it scrolls; it names its widget type.
 */
public interface BlurAware
{
    /**
     * Shares its name and signature with TypedWidget's method, so one class can implement both.
     */
    String getKonyWidgetType();
}
