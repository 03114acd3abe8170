/*
 * Notified when the item at an index becomes selected or deselected.
 */
package app.segment;

public interface RowSelectionListener
{
    public void onSelectionChanged(int index, boolean selected);
}
