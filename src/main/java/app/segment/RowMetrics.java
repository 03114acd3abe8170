package app.segment;

/**
 * Where a row view stands: its section, its row in the section and its position among the
 * items; all fields start at zero.
 */
public class RowMetrics
{
    public int position;
    public int sectionIndex;
    public int rowIndex;

    public RowMetrics()
    {
    }
}
