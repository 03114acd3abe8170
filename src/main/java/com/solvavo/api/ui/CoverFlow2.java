package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * A gallery that shows its items as a cover flow: the items beside the centre turn about their
 * vertical axis, seen through a camera of the projection angle, and the flow can wrap around.
 */
public class CoverFlow2 extends Gallery
{
    private final Camera camera = new Camera();
    private int rotationAngle = 60;
    private int projectionAngle = 60;
    private boolean circular;
    private CoverFlowListener listener;
    private MotionEvent down;

    public CoverFlow2(Context context)
    {
        super(context);
        // Without this, getChildStaticTransformation is never called and the items stay flat.
        setStaticTransformationsEnabled(true);
        setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (listener != null)
                    listener.onItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (listener != null)
                    listener.onItemClicked(position);
            }
        });
    }

    /** The gap between items in pixels; a negative gap overlaps them. */
    public void setChildSpacing(int px)
    {
        super.setSpacing(px);
    }

    /** The largest angle, in degrees, that an item beside the centre turns by. */
    public void setChildRotationAngle(int degrees)
    {
        rotationAngle = degrees;
        invalidate();
    }

    /** The camera's field of view in degrees: the wider, the closer the camera and the deeper the turn. */
    public void setProjectionAngle(int degrees)
    {
        projectionAngle = degrees;
        invalidate();
    }

    /** Whether the flow wraps around: a fling past the last item goes on to the first, and back. */
    public void enableCircularCoverFlow(boolean circular)
    {
        this.circular = circular;
    }

    public void setItemSelectedListener(CoverFlowListener listener)
    {
        this.listener = listener;
    }

    /** The index of the selected item, -1 when there is none. */
    public int getSelection()
    {
        return getSelectedItemPosition();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        int last = getCount() - 1;
        int position = getSelectedItemPosition();
        // Wrapping needs two or more items: a leftward fling (negative velocity) on the last item
        // jumps to the first, a rightward one on the first jumps to the last.
        if (circular && last > 0 && (velocityX < 0 && position == last || velocityX > 0 && position == 0))
        {
            // Animated; returning true stops the gallery's own fling.
            setSelection(velocityX < 0 ? 0 : last, true);
            return true;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Takes the gesture over from a clickable item once it becomes a horizontal drag past the touch
     * slop; the gallery then scrolls from where the finger went down. A tap stays with the item.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            // The earlier copy goes back to the pool before it is replaced.
            if (down != null)
                down.recycle();
            down = MotionEvent.obtain(event);
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && down != null
                && Math.abs(event.getX() - down.getX()) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
        {
            // The saved down is replayed first, so the scroll starts from where the finger went
            // down, not from the slop point.
            onTouchEvent(down);
            onTouchEvent(event);
            // From here the rest of the gesture comes to onTouchEvent and the item gets a cancel.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    /** Replacing the adapter lets the item views of the old one go. */
    @Override
    public void setAdapter(SpinnerAdapter adapter)
    {
        // Only when an adapter is replaced, never for the first one.
        if (listener != null && getAdapter() != null)
            listener.onAdapterReplaced();
        super.setAdapter(adapter);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t)
    {
        // Distance of the child's centre from the gallery's centre in child widths: a child one
        // width right of centre gives 1. The max guards a zero width.
        float offset = (child.getLeft() + child.getWidth() / 2f - getWidth() / 2f) / Math.max(1, child.getWidth());
        // With a 60-degree angle, a child half a width right turns by -30 degrees; one width or
        // more away stays at -60.
        float angle = Math.max(-rotationAngle, Math.min(rotationAngle, -offset * rotationAngle));
        float half = child.getWidth() / 2f;
        Matrix matrix = t.getMatrix();
        // The Transformation is reused across children, so it is reset before each use.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        camera.save();
        // Camera z is in units of 72 pixels; the distance is half / tan(fov / 2). E.g. half 100
        // px, fov 60: 100 / 0.577 = 173 px, so z = -2.4.
        camera.setLocation(0, 0, -half / (float) Math.tan(Math.toRadians(projectionAngle / 2.0)) / 72);
        camera.rotateY(angle);
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the child's centre to the origin before the turn and back after, so it turns about
        // its own vertical centre line.
        matrix.preTranslate(-half, -child.getHeight() / 2f);
        matrix.postTranslate(half, child.getHeight() / 2f);
        return true;
    }
}
