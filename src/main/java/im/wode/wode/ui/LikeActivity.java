/*
 * Lists the users who liked one feed, 20 at a time, in an RTPullListView. The feedid, feedUid and
 * likeCount extras come from the intent. initViews requests the first page using the current time
 * as the "from" cursor, and each load-more request passes the last like's createdTime. The shared
 * handler appends each page to likes and decides isLoadAll. isLoading blocks overlapping load-more
 * requests until loadingFinished clears it.
 */
package im.wode.wode.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import im.wode.wode.Adapters.LikeListAdapter;
import im.wode.wode.R;
import im.wode.wode.abastrct.OnLoadingMoreListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Like;
import im.wode.wode.bean.LikeList;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.RTPullListView;

import java.util.ArrayList;
import java.util.List;

// 点赞好友列表
public class LikeActivity extends BaseActivity {

	private LikeListAdapter adapter;
	private RelativeLayout moredata;
	private RelativeLayout allLoad;
	protected boolean isLoadAll;
	protected boolean isLoading;
	private RTPullListView likeLV;
	private AnimationDrawable loadingAnimation;
	/**
	 * Backing list shared by the adapter and the handler; pages are appended in order, so its last
	 * element is the next cursor.
	 */
	private List<Like> likes;
	private View progressBarView;
	private String feedUid;
	private int likeCount;
	private String feedid;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == INI.MSG.SUCCESS_CODE) {
				LikeList likelist = (LikeList) msg.obj;
				List<Like> resultList = likelist.getResult();
				if (resultList != null && resultList.size() > 0) {

					likes.addAll(resultList);
					// Loading ends when the loaded count equals likeCount from the intent, or when
					// a page comes back empty. Example: with likeCount 45, pages of 20, 20 and 5
					// reach 45 and the footer is removed.
					if (likes.size() == likeCount) {
						isLoadAll = true;
						likeLV.removeFooterView(moredata);
						MyToast.showText("已全部加载");

					} else {
						isLoadAll = false;
					}

				} else {
					isLoadAll = true;
					likeLV.removeFooterView(moredata);
				}
			} else if (msg.what == INI.MSG.FAILED_CODE) {
				likeLV.removeFooterView(moredata);

			}

			// Runs for every message, so isLoading is cleared and the adapter is refreshed
			// whatever the outcome.
			loadingFinished();

		};
	};

	/**
	 * Stops the footer spinner if it is running, hides the footer, allows the next load-more and
	 * redraws the list.
	 */
	public void loadingFinished() {
		if (loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		moredata.setVisibility(View.GONE);
		isLoading = false;
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.activity_like, null);

		setContentLayout(layout);

		likes = new ArrayList<Like>();
		feedid = getIntent().getStringExtra("feedid");
		feedUid = getIntent().getStringExtra("feedUid");
		likeCount = getIntent()
				.getIntExtra("likeCount", 0);
		initViews();
	}

	private void initViews() {
		getTitleBar().initTitleText(
				getString(R.string.likeFriend, likeCount));
		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LikeActivity.this.finish();
					}
				});

		likeLV = (RTPullListView) findViewById(R.id.likeLV);
		adapter = new LikeListAdapter(this, likes);
		likeLV.setAdapter(adapter);
		// A transparent selector removes the row press highlight.
		likeLV.setSelector(new ColorDrawable(0));

		LayoutInflater inflater = LayoutInflater.from(LikeActivity.this);
		moredata = (RelativeLayout) inflater.inflate(
				R.layout.footer_moredata, null);
		progressBarView = moredata
				.findViewById(R.id.loadmore_foot_progressbar);
		loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
		moredata.setVisibility(View.GONE);
		// The footer is attached hidden; load-more shows it while a page is in flight, and the
		// handler detaches it once everything is loaded.
		likeLV.addFooterView(moredata);
		allLoad = (RelativeLayout) inflater.inflate(
				R.layout.footer_allload, null);
		likeLV.setOnLoadMoreListener(new OnLoadingMoreListener() {

			@Override
			public void OnLoadingMore() {
				// Without a network connection, no request is made and isLoading stays false, so
				// the next scroll can try again.
				if (CommTool.isNetworkConnected(LikeActivity.this)) {
					if (!isLoading && !isLoadAll) {
						isLoading = true;
						moredata.setVisibility(View.VISIBLE);
						loadingAnimation.start();
						// Uses the last element's createdTime, or the current time when
						// nothing is loaded yet.
						getMoreLike(likes.isEmpty() ? System.currentTimeMillis()
								: likes.get(likes.size() - 1).getCreatedTime());
					}
				} else {
					moredata.setVisibility(View.GONE);
					MyToast.showText(R.string.error_network);
				}

			}
		});
		likeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from the list position to get the index into likes before opening
				// that user's avatar page.
				WodeUtil.onAvatarClick(LikeActivity.this,
						likes.get(position - 1).getUser(), 0,
						"动态");
			}
		});
		// The first page uses the current time as its cursor.
		getMoreLike( System.currentTimeMillis());

	}

	/* 获取更多点赞 */
	protected void getMoreLike(long from) {

		NetUtils<LikeList> netUtils = new NetUtils<LikeList>(null,
				LikeActivity.this);

		MyAjaxParams params = new MyAjaxParams();
		params.put("feedUid", feedUid);
		// Page size is fixed at 20, and "from" is sent as a millisecond value in string form.
		params.put("limit", "20");
		params.put("from", from+"");

		netUtils.get("/v1/feeds/" + feedid
				+ "/like", params, handler, LikeList.class, false,false);
	}

}
