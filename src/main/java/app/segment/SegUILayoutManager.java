package app.segment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.recyclerview.KonyRecyclerView;

/**
 * Vertical layout manager of an auto-grow list. On a measure with free height it gives the list
 * the height of its laid-out rows; with docking on, the first row is the pull-to-refresh header
 * kept above the list, and it is left out of that height.
 */
public class SegUILayoutManager extends LinearLayoutManager
{
    private final KonyRecyclerView recyclerView;
    private boolean dockEnabled;

    public SegUILayoutManager(KonyRecyclerView recyclerView)
    {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
    }

    public void setDockEnabled(boolean enabled)
    {
        dockEnabled = enabled;
    }

    /**
     * Sets the list's measured height to its padding plus each laid-out row with its decoration.
     */
    public void onAutoGrowMeasure()
    {
        // Padding counts once. Each row adds its decorated height, which includes the separator
        // offset.
        int height = recyclerView.getPaddingTop() + recyclerView.getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // With docking on, the row at adapter position 0 adds nothing; with docking off, every
            // row counts.
            if (!dockEnabled || getPosition(child) != 0)
            {
                // Only rows currently laid out are counted.
                height += getDecoratedMeasuredHeight(child);
            }
        }
        // The width stays as the list measured it; only the height changes.
        setMeasuredDimension(recyclerView.getMeasuredWidth(), height);
    }

    /**
     * Lays the rows out again, so an auto-grow list takes the height of rows that changed.
     */
    public void refreshLayout()
    {
        // Measure and layout run again on a later pass, not during this call.
        requestLayout();
    }
}
