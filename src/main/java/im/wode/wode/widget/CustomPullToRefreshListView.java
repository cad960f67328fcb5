package im.wode.wode.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新的消息列表. A screen that sets its own scroll listener hands each scroll call on to
 * onScroll/onScrollStateChanged here, which tell the list whether its top is in view.
 */
public class CustomPullToRefreshListView extends PullHeaderListView {

    public interface OnRefreshListener extends RefreshListener {
    }

    public CustomPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        refreshListener = l;
    }
}
