package im.wode.wode.abastrct;

import android.widget.AbsListView;

/**
 * ListView滑动监听事件
 */
public interface OnLVScrollListener {

    /**
     * ListView 滑动事件
     * @param view listView本身
     * @param firstVisibleItem
     *          当前第一个可见列表item
     * @param visibleItemCount
     *          当前可见列表项总数
     * @param totalItemCount
     *          列表项总数
     */
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
