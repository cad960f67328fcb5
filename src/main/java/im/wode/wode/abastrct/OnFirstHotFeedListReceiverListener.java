/*
 * Callback that receives a whole list of Feed objects in one call.
 */
package im.wode.wode.abastrct;

import im.wode.wode.bean.Feed;

import java.util.List;

public interface OnFirstHotFeedListReceiverListener {
    public void onReceiver(List<Feed> list);
}
