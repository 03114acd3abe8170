package app.segment;

/**
 * Receives the steps of a row drag: action 0 starts it, 1 moves the row one step, 2 drops it.
 */
public interface DragDropListener
{
    boolean canMoveItem(int position);

    /**
     * The state last set by setMoveState: 0 while starting, 1 while moving, -1 with no drag.
     */
    int getActivePosition();

    void setMoveState(int activePosition, int startPosition, int dropPosition);

    /**
     * action is 0, 1 or 2, as in the class comment; from and to are row positions.
     */
    void onMoveEvent(int action, int from, int to);
}
