package im.wode.wode.widget;

import android.content.Context;
import android.util.AttributeSet;

import im.wode.wode.abastrct.OnLoadingMoreListener;

/**
 * The list of a user's page: pull to refresh and load more while it shows the feed tab
 * (toUp), a plain list while it shows another tab (toNormalLV).
 */
public class PullListView extends PullHeaderListView {

    public interface OnRefreshListener extends RefreshListener {
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setonRefreshListener(OnRefreshListener l) {
        refreshListener = l;
    }

    public void setOnLoadMoreListener(OnLoadingMoreListener l) {
        loadMoreListener = l;
    }

    /** Back to pulling to refresh and loading more. */
    public void toUp() {
        pullEnabled = true;
    }

    /** A plain list: no pull to refresh (an open header closes), no load more. */
    public void toNormalLV() {
        pullEnabled = false;
        setState(DONE);
    }
}
