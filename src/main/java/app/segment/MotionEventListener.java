package app.segment;

import android.view.MotionEvent;

/**
 * Receives the raw touch events a segment view passes on to its widget.
 */
public interface MotionEventListener
{
    void onMotionEvent(MotionEvent event);
}
