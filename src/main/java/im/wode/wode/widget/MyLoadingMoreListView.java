/*
 * A ListView that measures its full content height and reports reaching the last row. onMeasure
 * passes an AT_MOST height of Integer.MAX_VALUE >> 2, so ListView measures every row instead of a
 * scrollable window. The class does not implement OnScrollListener, so onScrollStateChanged runs
 * only when a caller forwards scroll states to it; on touch-scroll or idle with the last position
 * visible, it calls the registered OnLoadingMoreListener.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import im.wode.wode.abastrct.OnLoadingMoreListener;
import im.wode.wode.util.LogWrapper;

public class MyLoadingMoreListView extends ListView {
    private int visibleLastIndex;   //最后的可视项索引
    private int visibleItemCount;      // 当前窗口可见项总数
    private int firstItemIndex;
    
    private boolean isPush;
    OnLoadingMoreListener loadMoreListener;
    
    public MyLoadingMoreListView(Context context) {
        super(context);
    }

    public MyLoadingMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }

    public MyLoadingMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size within MeasureSpec's 30 size bits, since the top two bits hold
        // the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
    
    public void setOnLoadMoreListener(OnLoadingMoreListener listener){
    	this.loadMoreListener = listener;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	LogWrapper.e("MyLoadingMore", "onScrollStateChanged");
    	if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
    		
    	}else if( scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
    		// With 20 rows the last visible position must be 19; fling states are skipped, so
    		// after a fling the check waits for idle.
    		if (getLastVisiblePosition() == getCount() - 1) {
    			if(loadMoreListener!=null) loadMoreListener.OnLoadingMore();
            }
    	}
    	
    }
}
