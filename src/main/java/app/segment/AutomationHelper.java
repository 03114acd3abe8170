package app.segment;

/**
 * The test-automation switch: while it is enabled, segments report their events to the automation recorder.
 */
public class AutomationHelper
{
    public enum Mode
    {
        DISABLED,
        ENABLED
    }

    /**
     * Starts disabled. It is a static field, so one setting holds for every segment.
     */
    public static Mode mode = Mode.DISABLED;

    public static Mode getAutomationMode()
    {
        return mode;
    }
}
