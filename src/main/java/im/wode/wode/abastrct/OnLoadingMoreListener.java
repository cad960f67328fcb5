/*
 * Single callback with no arguments, invoked to ask for more items to load.
 */
package im.wode.wode.abastrct;

public interface OnLoadingMoreListener {

    void OnLoadingMore();
}
