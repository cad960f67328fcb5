package im.wode.recyclerview.itemtouchhelper;

/**
 * Interface to notify an adapter of move and dismiss events from an item touch helper.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Receives the start and target positions of a moved item; onItemDismiss covers dismissals.
     */
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
