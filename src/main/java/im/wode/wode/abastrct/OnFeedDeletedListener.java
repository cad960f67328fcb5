/*
 * Callback that is handed the Feed object that was deleted.
 */
package im.wode.wode.abastrct;

import im.wode.wode.bean.Feed;

public interface OnFeedDeletedListener {

    /**
     * Feed删除监听，并将删除的feed返回给调用者
     * @param feed
     *         删除的Feed
     */
    public void onDelete(Feed feed);
}
