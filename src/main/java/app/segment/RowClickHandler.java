/*
 * Called when a row is clicked, with its section, row and selection state.
 */
package app.segment;

public interface RowClickHandler
{
    public void onRowClick(int sectionIndex, int rowIndex, boolean selected);
}
