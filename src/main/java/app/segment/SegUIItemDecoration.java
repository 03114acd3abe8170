package app.segment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row separators of the list: a gap of the separator thickness below each row, filled with the
 * separator colour.
 */
public class SegUIItemDecoration extends RecyclerView.ItemDecoration
{
    private final Paint paint = new Paint();
    private int thickness;

    /**
     * The thickness is given in dp; the colour starts as the list's default separator colour.
     */
    public SegUIItemDecoration(Context context, int thickness)
    {
        // Converts dp to pixels with rounding: 1 dp at density 2.75 gives 3 px.
        this.thickness = Math.round(thickness * context.getResources().getDisplayMetrics().density);
        // setColor takes ARGB, so the 9f top byte makes the grey partly transparent.
        paint.setColor(0x9f888888);
    }

    /**
     * Thickness in pixels.
     */
    public void setSeparatorThickness(int thickness)
    {
        // Unlike the constructor, this does no dp conversion. The new value shows on the next
        // layout and draw.
        this.thickness = thickness;
    }

    public void setSeparatorColor(int color)
    {
        paint.setColor(color);
    }

    /**
     * The space each row takes below it, which is the separator thickness.
     */
    public int getDecorationOffset()
    {
        return thickness;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Only the bottom offset grows, so the first row has no separator above it and the last
        // row has one below it.
        outRect.set(0, 0, 0, thickness);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            // Placed below the row's bottom margin and shifted by its translation, so separators
            // move with animated rows.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + thickness, paint);
        }
    }
}
