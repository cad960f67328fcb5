package im.wode.wode.widget.draggrid;

/**
 * What DragGridView asks of its adapter while an item is dragged.
 */
public interface DragGridBaseAdapter {

    /** Moves the item at oldPosition to newPosition, the items between shifting by one. */
    void reorderItems(int oldPosition, int newPosition);

    /** The item at hidePosition is drawn empty (the dragged item is shown under the finger); -1 for none. */
    void setHideItem(int hidePosition);

    /** Deletes the item at position (it was dropped on the delete button). */
    void deleteItem(int position);
}
