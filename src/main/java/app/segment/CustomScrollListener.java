package app.segment;

/**
 * Scroll and refresh events the list view reports to its widget, and the widget's answers on
 * whether pull and push to refresh are on.
 */
public interface CustomScrollListener
{
    /**
     * A new touch starts: any action left pending from the last gesture is dropped.
     */
    void resetPendingAction();

    void onScrollToTop();

    void onScrollToBottom();

    void onPull();

    void onPush();

    /**
     * Whether pull to refresh is on. hasPushData answers the same question for push.
     */
    boolean hasPullData();

    boolean hasPushData();
}
