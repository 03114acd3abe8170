package app.segment;

import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.recyclerview.KonyRecyclerView;

/**
 * Pull and push to refresh on a KonyRecyclerView. A drag down while the list is at its beginning
 * pulls the header into view: pull state 1, or 2 once more than the header's height is pulled, and
 * a release in state 2 refreshes (3). A drag up at the end does the same with the footer (push
 * states 5, 6, 7). The idle states are 0 and 4. A drag that ends at the beginning or the end
 * reports reaching it, before any refresh.
 */
public class ScrollHelper
{
    private final KonyRecyclerView view;
    /**
     * Defaults to 0, so only a list whose first visible row is row 0 counts as being at its
     * beginning.
     */
    private int beginReachPosition;
    private int pullHeaderHeight;
    private int pushFooterHeight;
    private int pullState;
    /**
     * Starts at 0, not the idle push state 4. The push branch treats any state other than 4 as a
     * push in progress, so callers set 4 through setPushState.
     */
    private int pushState;
    /**
     * Where the drag is measured from; it follows the finger until the list is at an edge.
     */
    private float anchorY;

    public ScrollHelper(KonyRecyclerView view)
    {
        this.view = view;
    }

    /**
     * The list counts as at its beginning only while its first visible row is at or above this
     * position.
     */
    public void setBeginReachPosition(int position)
    {
        beginReachPosition = position;
    }

    /**
     * 0 means there is no pull header, so pulls are ignored.
     */
    public void setPullHeaderHeight(int height)
    {
        pullHeaderHeight = height;
    }

    public void setPushFooterHeight(int height)
    {
        pushFooterHeight = height;
    }

    public void setPullState(int state)
    {
        pullState = state;
    }

    public void setPushState(int state)
    {
        pushState = state;
    }

    /** Every down reaches the list here, before any child takes it: a new drag starts. */
    public void onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            anchorY = ev.getY();
        }
    }

    public void onTouchEvent(MotionEvent ev)
    {
        // Positive when the finger is below the anchor, i.e. a drag down. The cast truncates the
        // fraction.
        int distance = (int) (ev.getY() - anchorY);
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                // Once a pull has started, it keeps the gesture even if the list leaves its
                // beginning. Otherwise only a downward drag at the beginning starts a pull.
                if (pullHeaderHeight > 0 && (pullState != 0 || distance > 0 && isAtBeginning()))
                {
                    if (distance > 0)
                    {
                        view.movePullView(-distance);
                        // With a 120 px header, a 100 px drag gives state 1 and a 130 px drag
                        // gives 2.
                        setPull(distance > pullHeaderHeight ? 2 : 1);
                    }
                    else
                    {
                        // Dragging back above the anchor ends the pull without a refresh.
                        view.resetPullHeaderView();
                        pullState = 0;
                    }
                }
                else if (pushFooterHeight > 0 && (pushState != 4 || distance < 0 && isAtEnd()))
                {
                    if (distance < 0)
                    {
                        // Offset by the footer height: with a 100 px footer, a 40 px drag up
                        // passes -60 and a 100 px drag passes 0.
                        view.movePushView(-distance - pushFooterHeight);
                        setPush(-distance > pushFooterHeight ? 6 : 5);
                    }
                    else
                    {
                        view.resetPushFooterView();
                        pushState = 4;
                    }
                }
                else if (!(distance > 0 && isAtBeginning() || distance < 0 && isAtEnd()))
                {
                    anchorY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel releases exactly like an up, so a cancelled pull in state 2 still
                // refreshes.
                release(distance);
                break;
        }
    }

    private void release(int distance)
    {
        // Pull is checked first, and only one branch runs per release.
        if (pullState != 0)
        {
            // Reaching the beginning is reported first, even for a pull that never got to state 2.
            view.onReachingBegining();
            if (pullState == 2)
            {
                view.onPullToRefresh(3);
                view.raiseOnPullToRefresh();
            }
            pullState = 0;
            view.resetPullHeaderView();
        }
        else if (pushState != 4)
        {
            view.onReachingEnd();
            if (pushState == 6)
            {
                view.onPushToRefresh(7);
                view.raiseOnPushToRefresh();
            }
            pushState = 4;
            view.resetPushFooterView();
        }
        else if (distance > 0 && isAtBeginning())
        {
            view.onReachingBegining();
        }
        else if (distance < 0 && isAtEnd())
        {
            view.onReachingEnd();
        }
    }

    private void setPull(int state)
    {
        // Only a change of state is reported, so moves within the same band call nothing.
        if (state != pullState)
        {
            pullState = state;
            view.onPullToRefresh(state);
        }
    }

    private void setPush(int state)
    {
        if (state != pushState)
        {
            pushState = state;
            view.onPushToRefresh(state);
        }
    }

    private boolean isAtBeginning()
    {
        // Both conditions must hold: the first visible row is within beginReachPosition, and the
        // view reports it has reached the top.
        return layout().findFirstVisibleItemPosition() <= beginReachPosition && view.isReachedTop();
    }

    private boolean isAtEnd()
    {
        return view.isReachedBottom(layout().findLastVisibleItemPosition());
    }

    private LinearLayoutManager layout()
    {
        // Throws ClassCastException unless the list uses a LinearLayoutManager.
        return (LinearLayoutManager) view.getLayoutManager();
    }
}
