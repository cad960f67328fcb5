package im.wode.wode.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.abastrct.OnLoadingMoreListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the app's pull-to-refresh lists share: a header (R.layout.pulllist_head) above the first
 * row that opens as the list is pulled down from its top; let go once it is fully open and the
 * list refreshes (refreshListener) until onRefreshComplete. The header is the list's first
 * header view, so rows start at position getHeaderViewsCount(). When a scroll ends or starts with
 * the last row in view, the load-more listener, if any, is called.
 */
class PullHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** Header states, in the numbers changeHeaderState takes. */
    static final int RELEASE_TO_REFRESH = 0;
    static final int PULL_TO_REFRESH = 1;
    static final int REFRESHING = 2;
    static final int DONE = 3;

    /** What each list's own OnRefreshListener extends. */
    interface RefreshListener {
        void onRefresh();
    }

    /** The header opens by a third of the finger's travel. */
    private static final int RATIO = 3;

    private final View headView;
    private final ImageView arrow;
    private final ProgressBar progress;
    private final TextView tips;
    private final TextView lastUpdated;
    private final int headHeight;

    private int state = DONE;
    private int firstVisibleItem;
    private boolean recording;
    private int startY;
    /** False while the list is a plain list that neither refreshes nor loads more. */
    boolean pullEnabled = true;
    OnLoadingMoreListener loadMoreListener;
    RefreshListener refreshListener;

    PullHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
        arrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tips = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        if (a.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
            headView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
        }
        if (a.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
            tips.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor));
        }
        if (a.hasValue(R.styleable.PullToRefresh_ptrHeaderSubTextColor)) {
            lastUpdated.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor));
        }
        if (a.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
            arrow.setImageDrawable(a.getDrawable(R.styleable.PullToRefresh_ptrDrawable));
        }
        a.recycle();

        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headView.measure(unspecified, unspecified);
        headHeight = headView.getMeasuredHeight();
        addHeaderView(headView, null, false);
        setState(DONE);
        setOnScrollListener(this);
    }

    /** Shows the header in one of the states above (REFRESHING holds it open, DONE closes it). */
    void setState(int newState) {
        state = newState;
        switch (newState) {
            case RELEASE_TO_REFRESH:
                arrow.setRotation(180);
                tips.setText("松开刷新");
                break;
            case PULL_TO_REFRESH:
                arrow.setRotation(0);
                tips.setText("下拉刷新");
                break;
            case REFRESHING:
                headView.setPadding(0, 0, 0, 0);
                arrow.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                tips.setText("正在刷新...");
                break;
            default:
                state = DONE;
                headView.setPadding(0, -headHeight, 0, 0);
                arrow.setRotation(0);
                arrow.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                tips.setText("下拉刷新");
                break;
        }
    }

    /** Closes the header after a refresh and notes the time on it. */
    public void onRefreshComplete() {
        lastUpdated.setText("最近更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        lastUpdated.setVisibility(View.VISIBLE);
        setState(DONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullEnabled && state != REFRESHING) {
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recording = firstVisibleItem == 0;
                    startY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!recording && firstVisibleItem == 0) {
                        recording = true;
                        startY = y;
                    }
                    if (recording) {
                        int pulled = (y - startY) / RATIO;
                        if (pulled > 0) {
                            setState(pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                            headView.setPadding(0, pulled - headHeight, 0, 0);
                            setSelection(0);
                        } else if (state != DONE) {
                            setState(DONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    recording = false;
                    if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
                        setState(REFRESHING);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else if (state != DONE) {
                        setState(DONE);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (pullEnabled && loadMoreListener != null && scrollState != SCROLL_STATE_FLING
                && getLastVisiblePosition() == getCount() - 1) {
            loadMoreListener.OnLoadingMore();
        }
    }
}
