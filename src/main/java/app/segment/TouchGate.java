package app.segment;

/**
 * Global touch throttle: while blocked, the segment views swallow moves and indicator clicks.
 */
public class TouchGate
{
    /**
     * Public and static: one flag for every segment view, false at start.
     */
    public static boolean blocked;

    public static boolean isBlocked()
    {
        return blocked;
    }
}
