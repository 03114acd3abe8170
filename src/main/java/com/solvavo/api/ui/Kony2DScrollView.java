/*
 * Drags one child inside the frame. The child is measured unbounded along enabled directions, a
 * move past the touch slop on an enabled axis is taken from the children, and each move scrolls by
 * the finger's travel. lastX and lastY are shared by interception and touch handling, and each
 * scroll ends in the clamped scrollTo.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame that scrolls its content by touch, horizontally, vertically or both; the content takes
 * its own size along the directions that scroll.
 */
public class Kony2DScrollView extends FrameLayout
{
    /** Scroll directions: bit 1 horizontal, bit 2 vertical. */
    private static final int HORIZONTAL = 1, VERTICAL = 2, BOTH = 3;
    private int direction = BOTH;
    private float lastX, lastY;
    private final int touchSlop;

    public Kony2DScrollView(Context context)
    {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollDirection(int direction)
    {
        this.direction = direction;
    }

    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed)
    {
        // UNSPECIFIED lets the child take its own size along a scrolling axis; with direction 0
        // both specs come from the parent.
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.measureChildWithMargins(child, (direction & HORIZONTAL) != 0 ? unbounded : widthSpec, widthUsed,
                (direction & VERTICAL) != 0 ? unbounded : heightSpec, heightUsed);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            lastX = e.getX();
            lastY = e.getY();
            return false;
        }
        // Moves are measured from the down point, and with direction 0 nothing is intercepted.
        return e.getActionMasked() == MotionEvent.ACTION_MOVE
                && ((direction & HORIZONTAL) != 0 && Math.abs(e.getX() - lastX) > touchSlop
                || (direction & VERTICAL) != 0 && Math.abs(e.getY() - lastY) > touchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE)
            scrollBy((direction & HORIZONTAL) != 0 ? (int) (lastX - e.getX()) : 0,
                    (direction & VERTICAL) != 0 ? (int) (lastY - e.getY()) : 0);
        // Each event becomes the reference for the next move: lastX 100 then x 80 scrolls by 20.
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }

    /** Scrolls within the content: never past its edges. */
    @Override
    public void scrollTo(int x, int y)
    {
        View child = getChildAt(0);
        int maxX = child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
        int maxY = child == null ? 0 : Math.max(0, child.getHeight() - getHeight());
        // A frame 300 wide with a child 500 wide gives maxX 200, so scrollTo(250, 0) lands at 200
        // and a negative x at 0.
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }
}
