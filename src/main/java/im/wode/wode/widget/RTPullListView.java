package im.wode.wode.widget;

import android.content.Context;
import android.util.AttributeSet;

import im.wode.wode.abastrct.OnLoadingMoreListener;

/**
 * 下拉刷新、滚到底部加载更多的列表 (the feed, comment, friend and like lists).
 */
public class RTPullListView extends PullHeaderListView {

    public interface OnRefreshListener extends RefreshListener {
    }

    public RTPullListView(Context context) {
        super(context, null);
    }

    public RTPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setonRefreshListener(OnRefreshListener l) {
        refreshListener = l;
    }

    public void setOnLoadMoreListener(OnLoadingMoreListener l) {
        loadMoreListener = l;
    }

    /**
     * Shows the header as 0 release to refresh, 1 pull to refresh, 2 refreshing (held open while
     * a request runs) or 3 done (closed).
     */
    public void changeHeaderState(int state) {
        setState(state);
    }
}
