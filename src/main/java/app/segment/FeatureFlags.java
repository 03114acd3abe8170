package app.segment;

/**
 * Global feature settings; a blur level above zero makes lists redraw the blur behind them while scrolling.
 */
public class FeatureFlags
{
    /**
     * Defaults to 0, so blur redraws stay off until a level is set.
     */
    public static int blurLevel;
}
