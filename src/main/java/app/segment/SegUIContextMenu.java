/*
 * Declares a context menu that collects items, can clear them, and passes each clicked item to a
 * registered listener.
 */
package app.segment;

public interface SegUIContextMenu {

    interface OnContextMenuItemClickListener {
        void onContextMenuItemClick(ContextMenuItem item);
    }

    void setSegUIContextMenuItemClickListener(OnContextMenuItemClickListener listener);

    void addContextMenuItem(ContextMenuItem item);

    void clearContextMenuItems();
}
