package app.segment;

/**
 * Vertical bounds of one laid-out row in pixels; all fields start at zero.
 */
public class RowMetrics
{
    public int rowBottom;
    public int rowHeight;
    public int rowTop;

    public RowMetrics()
    {
    }
}
