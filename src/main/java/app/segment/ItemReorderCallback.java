package app.segment;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-only reorder callback: vertical drags move rows, swipes are disabled, and every step is
 * forwarded to the DragDropListener.
 */
public class ItemReorderCallback extends ItemTouchHelper.Callback {

    private DragDropListener controller = null;
    private int dragPosition = RecyclerView.NO_POSITION;

    public ItemReorderCallback(DragDropListener listener){
        controller = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        int dragFlags = 0;

        if (controller != null) {

            // Kept in a field because onMove needs the start position and only receives the
            // current holders.
            dragPosition = viewHolder.getAdapterPosition();

            if (controller.canMoveItem(dragPosition)) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // 0 marks the start of a drag
                controller.setMoveState(0, dragPosition,RecyclerView.NO_POSITION);
                controller.onMoveEvent(0, dragPosition,RecyclerView.NO_POSITION);
            }
        }
        // Swipe flags are 0, so onSwiped is never reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        if (controller != null){
            // 1 marks a move during the drag
            controller.setMoveState(1,dragPosition,target.getAdapterPosition());
            controller.onMoveEvent(1,
                    viewHolder.getAdapterPosition(),target.getAdapterPosition());
        }

        // Always reports the move as accepted, even without a listener.
        return true;
    }

    /** Without swipes, a sideways move over a row asks for no movement flags and starts no drag. */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // don't need for reorder
    }
}
