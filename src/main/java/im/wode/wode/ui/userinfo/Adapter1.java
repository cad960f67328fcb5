/*
 * Shows one user's sent feeds in a PullListView and pages through them by created time. The
 * constructor wires item click, pull-to-refresh and load-more on the list. getFirstFeedPage and
 * getMoreFeed request "/v1/feeds/sent/" plus userID, and their Handlers fill feedList, move
 * fromTime to the last feed's created time, and swap the "loading" footer for the "all loaded"
 * footer. getView binds each Feed into a recycled FeedItem: content, up to four pictures,
 * location, mentions, voice, likes and up to three comments. LikeHandler and soundPlayHandler
 * update the shared feedList and the on-screen rows after server or player callbacks.
 */
package im.wode.wode.ui.userinfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.abastrct.OnLoadingMoreListener;
import im.wode.wode.bean.Comment;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.Image;
import im.wode.wode.bean.Like;
import im.wode.wode.bean.Location;
import im.wode.wode.bean.Mention;
import im.wode.wode.bean.RS_Like;
import im.wode.wode.bean.Sound;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WDFeedList;
import im.wode.wode.bean.WD_RS_Like;
import im.wode.wode.broadreceiver.SendFeedBroadCastReceiver;
import im.wode.wode.conf.INI;
import im.wode.wode.ui.CollectGridActivity;
import im.wode.wode.ui.FeedDetailActivity_BIG;
import im.wode.wode.ui.FeedViewHolder;
import im.wode.wode.ui.MainPageActivity;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.SoundPlayer;
import im.wode.wode.util.StringUtils;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.FeedItem;
import im.wode.wode.widget.PicContainer;
import im.wode.wode.widget.PullListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class Adapter1 extends BaseAdapter {

	/**
	 * Receives the footers and listeners, and later this adapter. soundPlayHandler also uses it to
	 * find a row's view by id.
	 */
	private   PullListView feedLV;

	/**
	 * Footer with the loading animation and text. It is attached in the constructor, removed once
	 * every feed has loaded, and attached again when the first page is reloaded.
	 */
	private RelativeLayout moredata;
	private Context mContext;
	private String userID;
	private LinearLayout ly_home, ly_find, ly_me;
	private RelativeLayout ly_msg;
	private ImageView iv_pub;
	/**
	 * Decoded once in the constructor. bitmap_icon_default is both the loading and the failure
	 * image for every avatar and comment icon.
	 */
	private Bitmap bitmap_blogbus,bitmap_icon_default;
	public static final int RESULT_PUB_SUCCESS=3;
	private int mOffset = 0;
	/**
	 * Fraction handed to PicContainer.fillImageViews when it lays out the picture cells.
	 */
	private double pic_padding = 0.016;
	/**
	 * The constructor replaces this with the caller's list, so the handlers clear and append to
	 * that same list object.
	 */
	private ArrayList<Feed> feedList = new ArrayList<Feed>();
	/**
	 * Set when a first-page or load-more request starts and cleared when its reply arrives. While
	 * it is true, OnLoadingMore starts no second request.
	 */
	private boolean isLoading = false;
	/**
	 * Created time of the last feed held. It is sent as "from" to fetch the next page, and 0 means
	 * start from the newest.
	 */
	private long fromTime = 0;
	private FinalBitmap fb;
	
	/**
	 * Becomes true when a page returns fewer feeds than requested. It then blocks load-more until
	 * getFirstFeedPage resets it.
	 */
	private boolean isLoadAll = false;
	/**
	 * Footer for "everything loaded". Its visibility also records whether it is attached; see
	 * showAllLoadFooter.
	 */
	private RelativeLayout allLoad;

	private WDFeedList mWDFeedList;
	public static Feed editFeed;
	private int REQUESTCODE_FEED_DETAIL = 1;
	private int REQUESTCODE_PUB_FEED = 2;
	private Map<Integer, ProgressBar> progressBarMap = new HashMap<Integer, ProgressBar>();
	private boolean isSaving = false;
	LayoutInflater mInflater =  null;
	/**
	 * Inflates both footers and attaches moredata hidden. Then it registers three listeners: item
	 * click, pull-to-refresh, which reloads the first page, and load-more, which fetches the next
	 * page.
	 */
	public Adapter1(Context context,  PullListView feedLV,String uid,
			ArrayList<Feed> fList) {

		mContext = context;
		this.feedLV = feedLV;
		userID=uid;
	
		feedList = fList;

		mInflater = LayoutInflater.from(context);
		allLoad = (RelativeLayout) mInflater.inflate(
				R.layout.footer_allload, null);
		allLoad.setVisibility(View.GONE);
		bitmap_blogbus = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_blogbus);
		bitmap_icon_default = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.avatar_default);
	
		fb = FinalBitmap.create(context);
		
		moredata = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.footer_moredata, null);
		progressBarView = moredata.findViewById(R.id.loadmore_foot_progressbar);
		progressBarTextView=(TextView) moredata.findViewById(R.id.loadmore_foot_text);
		// The progress view's background must be an AnimationDrawable, or this cast fails.
		loadingAnimation = (AnimationDrawable) progressBarView
				.getBackground();
		feedLV.addFooterView(moredata);
		moredata.setVisibility(View.GONE);
		progressBarView.setVisibility(View.GONE);
		progressBarTextView.setVisibility(View.GONE);
  
		feedLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A list position other than 1 maps to feed index position minus 2. For example, a
				// click at position 3 opens feedList index 1.
				LogWrapper.e("--Itemclick--", arg2 + "");
				// 跳转到详情界面 同时记录当前listview的位置

				if (arg2 - 1 != 0) {
					jumpToFeedDetail(arg2 - 2);
				}
			}
		});
		
		
		feedLV.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogWrapper.e("--Main--", "Refresh");
				getFirstFeedPage();
			}
		});
		

		feedLV.setOnLoadMoreListener(new OnLoadingMoreListener() {
			@Override
			public void OnLoadingMore() {
				// A load-more callback is ignored while a request is in flight or after every feed
				// has loaded, so at most one page request runs at a time.
				if (isLoading || isLoadAll == true) {
					return;
				}
				isLoading = true;
				moredata.setVisibility(View.VISIBLE);
				progressBarView.setVisibility(View.VISIBLE);
				progressBarTextView.setVisibility(View.VISIBLE);
				loadingAnimation.start();
				getMoreFeed();
			}
		});

	}

	/**
	 * Sets only the list. feedLV, the footers, fb and the listeners stay unset, so getView and the
	 * loading methods depend on the other constructor.
	 */
	public Adapter1(ArrayList<Feed> list) {
		super();
		feedList = list;
	}

	// 拉第一页。
	private int FIRST_PAGE_SIZE = 3;

	/**
	 * Resets paging and requests the newest FIRST_PAGE_SIZE feeds, with the reply going to
	 * getFirstFeedListHandler. If the all-loaded footer is showing, it is removed and moredata is
	 * attached again, because the handlers removed moredata when they set isLoadAll.
	 * Pull-to-refresh and the broadcast receiver both call this.
	 */
	public void getFirstFeedPage() {
		isLoading = true;
		if (isLoadAll) {
			hideAllLoadFooter();
			feedLV.addFooterView(moredata);
		}
		isLoadAll = false;
		fromTime=0;
		moredata.setVisibility(View.VISIBLE);
		progressBarView.setVisibility(View.VISIBLE);
		progressBarTextView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		mWDFeedList = new WDFeedList();
		
		NetUtils<WDFeedList> util = new NetUtils<WDFeedList>(null, mContext);

		MyAjaxParams params = new MyAjaxParams();
		params.put("from", "0");
		params.put("to", "0");
		params.put("limit", "" + FIRST_PAGE_SIZE);
		params.put("v", "201506");
		util.get("/v1/feeds/sent/"+userID, params,
				getFirstFeedListHandler, WDFeedList.class, true,true);
		
		saveData();

	}

	/**
	 * Only msg.what 272 updates the list. Any other code just clears isLoading and the loading footer.
	 */
	private Handler getFirstFeedListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every reply, success or not, so the pull-to-refresh header always closes
			// and load-more is unblocked.
			isLoading = false;
			feedLV.onRefreshComplete();
			if (msg.what == INI.MSG.SUCCESS_CODE) {
				WDFeedList result = (WDFeedList) msg.obj;

				if (result != null) {
					List<Feed> resultList = result.getResult();
					// 处理评论，第3条为最新评论，第2条为次新评论
					for (int i = 0; i < resultList.size(); i++) {
						// getView reads lastComment for the third comment row and preLastComment
						// for the second; the first row always uses comments index 0. With exactly
						// two comments only preLastComment is set, and with one or none neither is
						// set.
						if (resultList.get(i).getComments().size() >= 3) {
							resultList.get(i).setLastComment(
									resultList.get(i).getComments().get(2));
							resultList.get(i).setPreLastComment(
									resultList.get(i).getComments().get(1));
						}
						if (resultList.get(i).getComments().size() == 2) {
							resultList.get(i).setPreLastComment(
									resultList.get(i).getComments().get(1));
						}
					}
					// An empty reply leaves the current list and footer unchanged; only a
					// non-empty page replaces feedList.
					if (resultList.size() > 0) {
						feedList.clear();
						feedList.addAll(result.getResult());
						// mContext must be a UserActivity, or this cast throws. The list gets this
						// adapter only while that activity's selected tab is 0; otherwise feedList
						// is updated without being attached.
						if(((UserActivity)mContext).getCurrSelected()==0){
							feedLV.setAdapter(Adapter1.this);
						}else{
							LogWrapper.e("--Adapter1--", "拦截界面切换.adapter1");
						}
						
						// The next page starts after this feed. For example, if the last of three
						// feeds has created time 1000, getMoreFeed sends from=1000.
						fromTime = feedList.get(feedList.size() - 1)
								.getCreatedTime();

						moredata.setVisibility(View.GONE);
						progressBarView.setVisibility(View.GONE);
						progressBarTextView.setVisibility(View.GONE);

						saveData();

					}

					// With FIRST_PAGE_SIZE 3, a reply of 2 feeds (or 0) sets isLoadAll, detaches
					// moredata and attaches the all-loaded footer.
					if (resultList.size() < FIRST_PAGE_SIZE) {
						isLoadAll = true;
						feedLV.removeFooterView(moredata);
						showAllLoadFooter();
					}
				}
			} else {
				// A non-success reply hides the footer and redraws the rows without touching
				// feedList.
				loadingFinished();
			}

		};
	};

	public void saveData() {
		//TODO 数据的缓存 此处暂未实现
	}
	/**
	 * Stops the animation only if it is running, hides all loading-footer views, clears isLoading
	 * and redraws the rows. Both the failure path and every load-more reply end here.
	 */
	public void loadingFinished() {
		if (loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		moredata.setVisibility(View.GONE);
		progressBarView.setVisibility(View.GONE);
		progressBarTextView.setVisibility(View.GONE);

		isLoading = false;
		notifyDataSetChanged();
	}

	/**
	 * Unlike the first-page handler, this does not check msg.what: any reply with a non-null
	 * WDFeedList is appended. It always ends in loadingFinished, so isLoading is cleared even when
	 * msg.obj is null.
	 */
	private Handler loadMoreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WDFeedList result = (WDFeedList) msg.obj;
			if (result != null) {
				List<Feed> resultList = result.getResult();
				if (resultList.size() > 0) {
					// 处理评论，第3条为最新评论，第2条为次新评论
					for (int i = 0; i < resultList.size(); i++) {
						if (resultList.get(i).getComments().size() >= 3) {
							resultList.get(i).setLastComment(
									resultList.get(i).getComments().get(2));
							resultList.get(i).setPreLastComment(
									resultList.get(i).getComments().get(1));
						}
						if (resultList.get(i).getComments().size() == 2) {
							resultList.get(i).setPreLastComment(
									resultList.get(i).getComments().get(1));
						}
					}

					feedList.addAll(resultList);

					// Moves the paging cursor to the oldest feed of this page, so the next request
					// continues from it.
					fromTime = resultList.get(resultList.size() - 1)
							.getCreatedTime();
					saveData();

				}
				// INI.FEED_PAGE_SIZE is the limit getMoreFeed sends, so a shorter reply means the
				// server has nothing further.
				if (resultList.size() < INI.FEED_PAGE_SIZE) {// 返回的不足一页。。。
					isLoadAll = true;
					feedLV.removeFooterView(moredata);
					showAllLoadFooter();

				}
			}
			loadingFinished();
		}
	};

	// 拉下一页。
	private void getMoreFeed() {
		// Requests INI.FEED_PAGE_SIZE feeds starting at fromTime, with the reply going to
		// loadMoreHandler. Only OnLoadingMore calls this, after it has set isLoading.
		NetUtils<WDFeedList> util = new NetUtils<WDFeedList>(null, mContext);
		MyAjaxParams params = new MyAjaxParams();
		params.put("from", "" + fromTime);
		params.put("to", "0");
		params.put("limit", "" + INI.FEED_PAGE_SIZE);
		params.put("v", "201506");

		util.get("/v1/feeds/sent/"+userID, params,
				loadMoreHandler, WDFeedList.class, true);
	}

	/**
	 * Opens FeedDetailActivity_BIG for feedList[position]. It passes the feed id, the list
	 * position, the self feed type and the serialized Feed, and starts for a result with
	 * REQUESTCODE_FEED_DETAIL. mContext must be an Activity. Only positions at or past the list
	 * size are ignored, so callers pass non-negative indexes.
	 */
	private void jumpToFeedDetail(int position) {
		if (position < feedList.size()) {
			Feed feed = feedList.get(position);
			Intent i = new Intent();
			i.setClass(mContext, FeedDetailActivity_BIG.class);
			i.putExtra("feedid", feedList.get(position).getId());
			i.putExtra("listPosition", position);
			i.putExtra("feedtype", MainPageActivity.FEEDTYPE_SELF);

			Bundle b = new Bundle();
			b.putSerializable("feed", feedList.get(position));
			i.putExtras(b);

			((Activity) mContext).startActivityForResult(i,
					REQUESTCODE_FEED_DETAIL);
		}

	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the caller must trigger a
	 * redraw.
	 */
	public void setList(ArrayList<Feed> list) {
		feedList = list;
	}

	@Override
	public int getCount() {
		return feedList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return feedList.get(arg0);
	}

	
	@TargetApi(17)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LogWrapper.e("--Adapter1--", "GetView--" + position);
		FeedViewHolder holder = null;
		

		// A new FeedItem is created only when no recycled view is given. Its child views are
		// copied into a FeedViewHolder stored as the tag, so later binds reuse them without
		// lookups.
		if (convertView == null) {
			convertView = new FeedItem(mContext, null);

			holder = new FeedViewHolder();
			holder.titleLayout = ((FeedItem) convertView).titleLayout;
			
			holder.iv_avatar = ((FeedItem) convertView).iv_avatar;
			holder.like_icon_1 = ((FeedItem) convertView).like_icon_1;
			holder.comment_icon = ((FeedItem) convertView).comment_icon;
			holder.tv_nickname = ((FeedItem) convertView).tv_nickname;
			holder.tv_content = ((FeedItem) convertView).tv_content;
			holder.tv_time = ((FeedItem) convertView).tv_time;
			holder.tv_count_like = ((FeedItem) convertView).tv_count_like;
			holder.tv_count_comment = ((FeedItem) convertView).tv_count_comment;
			holder.picTopLY = ((FeedItem) convertView).picTopLY;
			holder.picBottomLY = ((FeedItem) convertView).picBottomLY;
			holder.like_avatar = ((FeedItem) convertView).like_avatar;

			holder.voiceLY = ((FeedItem) convertView).voiceLY;
			holder.btn_voice_play = ((FeedItem) convertView).btn_voice_play;
			holder.btn_voice_stop = ((FeedItem) convertView).btn_voice_stop;
			holder.pb_voice = ((FeedItem) convertView).pb_voice;
			holder.tv_voice_time = ((FeedItem) convertView).tv_voice_time;

			holder.locationLY = ((FeedItem) convertView).locationLY;
			holder.iv_location_bg = ((FeedItem) convertView).iv_location_bg;
			holder.tv_location = ((FeedItem) convertView).tv_location;

			holder.mentionTV = ((FeedItem) convertView).mentionTV;

			holder.likeIconsLY = ((FeedItem) convertView).likeIconsLY;
			holder.like_icon_2 = ((FeedItem) convertView).like_icon_2;

			holder.comment_LY = ((FeedItem) convertView).comment_LY;
			holder.comment_tvLY_1 = ((FeedItem) convertView).comment_tvLY_1;
			holder.comment_tvLY_2 = ((FeedItem) convertView).comment_tvLY_2;
			holder.comment_tvLY_3 = ((FeedItem) convertView).comment_tvLY_3;
			holder.comment_list_icon_1 = ((FeedItem) convertView).comment_list_icon_1;
			holder.comment_list_icon_2 = ((FeedItem) convertView).comment_list_icon_2;
			holder.comment_list_icon_3 = ((FeedItem) convertView).comment_list_icon_3;
			holder.comment_list_tv_1 = ((FeedItem) convertView).comment_list_tv_1;
			holder.comment_list_tv_2 = ((FeedItem) convertView).comment_list_tv_2;
			holder.comment_list_tv_3 = ((FeedItem) convertView).comment_list_tv_3;
			holder.comment_time_1 = ((FeedItem) convertView).comment_time_1;
			holder.comment_time_2 = ((FeedItem) convertView).comment_time_2;
			holder.comment_time_3 = ((FeedItem) convertView).comment_time_3;
			holder.line_1 = ((FeedItem) convertView).line_1;
			holder.line_2 = ((FeedItem) convertView).line_2;
			holder.line_3 = ((FeedItem) convertView).line_3;
			holder.comment_checkall_tv = ((FeedItem) convertView).comment_checkall_tv;

			holder.patch_blogbus = ((FeedItem) convertView).patch_blogbus;
			holder.patch_album = ((FeedItem) convertView).patch_album;
			holder.from = ((FeedItem) convertView).from;

			convertView.setTag(holder);
		} else {
			holder = (FeedViewHolder) convertView.getTag();
		}

		// The row's view id is reset to its position on every bind. soundPlayHandler finds the row
		// with findViewById(position), which works only while ids follow the recycled views.
		convertView.setId(position);

		final Feed feed = feedList.get(position);
		LogWrapper.e("--FEED--", "P" + position + "|" + feed.toString());
		
		// 标题
		holder.tv_nickname.setText(WodeApp.getInstance().getAliasByUser(feed.getUser()));
		// The suffix "!108" is appended to the avatar URL as given. The default avatar shows while
		// loading and on failure.
		fb.display(holder.iv_avatar,
				feed.getUser().getAvatarUrl() + "!108",
				bitmap_icon_default, bitmap_icon_default);

		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WodeUtil.onAvatarClick(mContext,feed.getUser(),1,userID);
			}
		});
		holder.tv_time.setText(StringUtils.getFriendlyTimeStr(feed.getCreatedTime(),1));
		// 1相册
		if (feed.getSource().equals("updateFavorites")) {
			final RelativeLayout layout = (RelativeLayout) holder.patch_album
					.findViewById(R.id.album_layout);
			
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(mContext, CollectGridActivity.class);
					i.putExtra("from", "timeline");
					i.putExtra("groupid", feed.getSourceId());
					mContext.startActivity(i);
				}
			};
			if (feed.getImages() != null && feed.getImages().size() > 0) {
				ImageView cover = (ImageView) layout
						.findViewById(R.id.album_cover);
				fb.display(cover, feed.getImages().get(0).getUrl(),
						WodeApp.default_bg, WodeApp.default_bg);
				cover.setOnClickListener(clickListener);
			}
			if (feed.getTexts() != null && feed.getTexts().size() > 0) {
				TextView albumTextView = (TextView) holder.patch_album
						.findViewById(R.id.album_name);
				albumTextView.setText(feed.getTexts().get(0));
				albumTextView.setOnClickListener(clickListener);
			}

			holder.patch_album.findViewById(R.id.album_tv1).setOnClickListener(
					clickListener);

			holder.patch_blogbus.setVisibility(View.GONE);
			holder.patch_album.setVisibility(View.VISIBLE);
			holder.tv_content.setVisibility(View.GONE);
			holder.picBottomLY.setVisibility(View.GONE);
			holder.likeIconsLY.setVisibility(View.GONE);
			holder.voiceLY.setVisibility(View.GONE);
			holder.locationLY.setVisibility(View.GONE);

			holder.comment_LY.setVisibility(View.VISIBLE);
			holder.mentionTV.setVisibility(View.GONE);
			holder.from.setVisibility(View.GONE);

			// 调整comment LY 的位置
			RelativeLayout.LayoutParams comment_p = (RelativeLayout.LayoutParams) holder.comment_LY
					.getLayoutParams();
			// Anchors the comment block under the album. The other branches re-anchor it under
			// from or mentionTV on the same reused LayoutParams.
			comment_p.addRule(RelativeLayout.BELOW, holder.patch_album.getId());
		} else {
			holder.patch_blogbus.setVisibility(View.GONE);
			holder.patch_album.setVisibility(View.GONE);
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.picBottomLY.setVisibility(View.VISIBLE);
			holder.likeIconsLY.setVisibility(View.VISIBLE);
			holder.voiceLY.setVisibility(View.VISIBLE);
			holder.locationLY.setVisibility(View.VISIBLE);
			holder.comment_LY.setVisibility(View.VISIBLE);
			holder.mentionTV.setVisibility(View.VISIBLE);
			// 判断是否移动来源，显示来源
		
			if (feed.getSource().equals("instagram")
					|| feed.getSource().equals("weibo")
					|| feed.getSource().equals("blogbus")) {
				holder.from.setVisibility(View.VISIBLE);
				String text = null;
				if (feed.getSource().equals("instagram")) {
					text = "来自  Instagram";
				} else if (feed.getSource().equals("weibo")) {
					text = "来自  新浪微博";
				} else if (feed.getSource().equals("blogbus")) {
					text = "来自  Blogbus";
				}

				if (text != null) {
					// 调整comment LY 的位置
					RelativeLayout.LayoutParams comment_p = (RelativeLayout.LayoutParams) holder.comment_LY
							.getLayoutParams();
					comment_p.addRule(RelativeLayout.BELOW,
							holder.from.getId());
					// Bolding starts after the four-character prefix, so only the source name is
					// bold. For example, in "来自  Blogbus" characters 4 to 11 are bold.
					StringUtils.boldTextRange(holder.from, text,
							"来自  ".length(), text.length());
				}
			} else {
				holder.from.setVisibility(View.GONE);
				// 调整comment LY 的位置
				RelativeLayout.LayoutParams comment_p = (RelativeLayout.LayoutParams) holder.comment_LY
						.getLayoutParams();
				comment_p.addRule(RelativeLayout.BELOW,
						holder.mentionTV.getId());
			}

			if (feed.getTexts() != null && feed.getTexts().size() > 0) {
				holder.tv_content.setVisibility(View.VISIBLE);
				// Literal backslash-n sequences in the text become real line breaks.
				holder.tv_content.setText(feed.getTexts().get(0)
						.replace("\\n", "\n"));
			} else {
				holder.tv_content.setVisibility(View.GONE);
			}

			List<Image> images = feed.getImages();
			if (images != null) {
				List<Image> imageList;
				// At most the first four images are shown. The picture container is emptied and
				// refilled on every bind, so cells from a previously bound feed never remain.
				if (images.size() > 4) {
					imageList = images.subList(0, 4);
				} else {
					imageList = images;
				}
				final String[] thumbUrls = WodeUtil
						.getFeedPicThumbArray(imageList);
				holder.picBottomLY.setVisibility(View.VISIBLE);
				holder.picBottomLY.removeAllViews();
				final ImageView[] bigPics = PicContainer.fillImageViews(
						holder.picBottomLY, mContext, imageList.size(),
						pic_padding);

				// size is the number of cells created. Each click handler passes every thumbnail
				// URL, its own index, all cells and size to the picture viewer.
				int size = bigPics.length;
				if (size > 0) {
					final Image image = images.get(0);
					bigPics[0].setVisibility(View.VISIBLE);
					int imgH=image.getHeight();
					int imgW=image.getWidth();
					// A portrait or square first image gets a square cell by copying the cell
					// width into its height. For example, a 600x800 image becomes a width-by-width
					// cell, while 800x600 keeps the container's height.
					if(imgH>=imgW){
						bigPics[0].getLayoutParams().height = bigPics[0].getLayoutParams().width;
					}
					fb.display(bigPics[0], thumbUrls[0], WodeApp.default_bg,
							WodeApp.default_bg);

					bigPics[0].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UIHelper.showOnlinePictureViewActivity(
									(Activity) mContext, thumbUrls, 0,
									"feed", bigPics, size);
						}
					});
				}
				if (size > 1) {
					final Image image = images.get(1);
					bigPics[1].setVisibility(View.VISIBLE);
					int imgH=image.getHeight();
					int imgW=image.getWidth();
					// The second cell is squared only for a strictly portrait image in a
					// two-picture layout. The third and fourth cells keep the sizes from
					// fillImageViews.
					if(imgH>imgW&&size==2){
						bigPics[1].getLayoutParams().height = bigPics[1].getLayoutParams().width;
					}
					fb.display(bigPics[1], thumbUrls[1], WodeApp.default_bg,
							WodeApp.default_bg);
					bigPics[1].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UIHelper.showOnlinePictureViewActivity(
									(Activity) mContext, thumbUrls, 1,
									"feed", bigPics, size);
						}
					});
				}
				if (size > 2) {
					final Image image = images.get(2);
					bigPics[2].setVisibility(View.VISIBLE);
					fb.display(bigPics[2], thumbUrls[2], WodeApp.default_bg,
							WodeApp.default_bg);
					bigPics[2].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UIHelper.showOnlinePictureViewActivity(
									(Activity) mContext, thumbUrls, 2,
									"feed", bigPics, size);
						}
					});
				}
				if (size > 3) {
					final Image image = images.get(3);
					bigPics[3].setVisibility(View.VISIBLE);
					fb.display(bigPics[3], thumbUrls[3], WodeApp.default_bg,
							WodeApp.default_bg);
					bigPics[3].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UIHelper.showOnlinePictureViewActivity(
									(Activity) mContext, thumbUrls, 3,
									"feed", bigPics, size);
						}
					});
				}

			} else {
				holder.picBottomLY.setVisibility(View.GONE);
			}

			final Location location = feed.getLocation();
			// The location strip appears only when the feed has coordinates. coordinate[0] is
			// longitude and coordinate[1] latitude, so showLocationPage receives latitude first.
			if (location != null && location.getCoordinate() != null) {
				holder.locationLY.setVisibility(View.VISIBLE);
				holder.tv_location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				TextPaint tp = holder.tv_location.getPaint();
				tp.setFakeBoldText(true); // 加粗

				holder.tv_location.setText(location.getName());

				final FeedViewHolder holder1 = holder;
				holder.locationLY.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reuses the avatar currently shown in this row as PNG bytes for the
						// location page. It falls back to the decoded default avatar when the
						// drawable is not a BitmapDrawable (the caught ClassCastException) or
						// carries no bitmap.
						Bitmap bmp = null;

						try {
							bmp = ((BitmapDrawable) holder1.iv_avatar
									.getDrawable()).getBitmap();
						} catch (ClassCastException e) {
							e.printStackTrace();
						}
						if (bmp == null) {
							bmp = BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.avatar_default);
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] bitmapByte = baos.toByteArray();

						double[] coordinate = location.getCoordinate();
						// 0是经度，1是维度
						UIHelper.showLocationPage(mContext,
								coordinate[1], coordinate[0], bitmapByte);
					}
				});

				int[] mapBgs = { R.drawable.map_bg_1, R.drawable.map_bg_2,
						R.drawable.map_bg_3 };
				// 随机背景
				int randomFlag = (int) (Math.abs(location.getCoordinate()[0]) * 1000 % 3);

				holder.locationLY.setBackgroundResource(mapBgs[randomFlag]);
			} else {
				holder.locationLY.setVisibility(View.GONE);
			}

			List<Mention> mentionList = feed.getMentions();
			if (mentionList != null && mentionList.size() != 0) {
				holder.mentionTV.setVisibility(View.VISIBLE);
				WodeUtil.processMetionTV(mContext, mentionList,
						holder.mentionTV);
			} else {
				holder.mentionTV.setVisibility(View.GONE);
			}
			
			// 语音播放
			List<Sound> soundList = feed.getSounds();
			// Only the first sound is used. Play passes soundPlayHandler and this position, so
			// player callbacks can name the row in msg.arg2.
			if (soundList != null && soundList.size() != 0) {

				if (soundList.size() > 0) {
					final Sound sound = soundList.get(0);
					holder.voiceLY.setVisibility(View.VISIBLE);
					holder.tv_voice_time.setText(StringUtils.secondToStr(sound
							.getLength()));
					String s = INI.FILE_PATH.AUDIO + sound.getId() + ".m4a";
					holder.btn_voice_play.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SoundPlayer.getInstance().play(
											sound,
											soundPlayHandler, position);
								}
							});
					holder.btn_voice_stop.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SoundPlayer.getInstance()
											.stop();
								}
							});
					// Rows other than the one last reported by the player are reset to the play
					// button and zero progress. The playing row keeps whatever soundPlayHandler
					// last set.
					if (position != currentPosition) {
						holder.btn_voice_play.setVisibility(View.VISIBLE);
						holder.btn_voice_play.setEnabled(true);
						holder.btn_voice_stop.setVisibility(View.INVISIBLE);
						holder.pb_voice.setProgress(0);
					}
				}

			} else {
				holder.voiceLY.setVisibility(View.GONE);
			}


		}
		// 点赞
		List<Like> likeList = feed.getLike();
		if (likeList != null && likeList.size() > 0) {
			holder.likeIconsLY.setVisibility(View.VISIBLE);
		} else {
			holder.likeIconsLY.setVisibility(View.GONE);
		}

		// Both like icons are reset on every bind before this feed's own like state is applied.
		holder.like_icon_1.setImageResource(R.drawable.icon_like_n);
		holder.like_icon_2.setImageResource(R.drawable.icon_like_p);

		final FeedViewHolder holder1 = holder;
		// 点赞按钮
		View.OnClickListener likeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder1.like_icon_1.setImageResource(R.drawable.icon_like_s);
				holder1.tv_count_like
						.setText((feed.getLikeCount() + 1) + "");
				// 提交网络
				NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(null,
						mContext);
				MyAjaxParams params = new MyAjaxParams();
				params.put("feedId", feed.getId());
				util.post("/v1/feeds/" + feed.getId() + "/like",
						params.getParamsJson(), new LikeHandler(position, 1,
								null), WD_RS_Like.class, true);
			}
		};

		holder.like_icon_1.setOnClickListener(likeListener);
		holder.tv_count_like.setOnClickListener(likeListener);
		holder.like_icon_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder1.like_icon_1.setImageResource(R.drawable.icon_like_s);
				holder1.tv_count_like
						.setText((feed.getLikeCount() + 1) + "");
				// 提交网络
				NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(null,
						mContext);
				MyAjaxParams params = new MyAjaxParams();
				params.put("feedId", feed.getId());
				util.post("/v1/feeds/" + feed.getId() + "/like",
						params.getParamsJson(), new LikeHandler(position, 1,
								null), WD_RS_Like.class, true);
			}
		});

		// 判断是否有点赞记录
		if (feed.getUserLikeId() != null) {
			holder.like_icon_2.setImageResource(R.drawable.icon_like_s);
			holder.like_icon_1.setImageResource(R.drawable.icon_like_s);

			View.OnClickListener dislikeListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder1.like_icon_1.setImageResource(R.drawable.icon_like_n);
					holder1.tv_count_like.setText((feed.getLikeCount() - 1)
							+ "");
					SPTool.getString(mContext, "uid", "");
					// 提交网络 删除一条点赞数据
					NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(
							null, mContext);
					util.delete("/v1/feeds/" + feed.getId() + "/like/"
							+ feed.getUserLikeId(), null, new LikeHandler(
							position, 2, feed.getUserLikeId()),
							WD_RS_Like.class);
				}
			};
			holder.like_icon_1.setOnClickListener(dislikeListener);
			holder.tv_count_like.setOnClickListener(dislikeListener);
			holder.like_icon_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SPTool.getString(mContext, "uid", "");
					// 提交网络 删除一条点赞数据
					NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(
							null, mContext);
					util.delete("/v1/feeds/" + feed.getId() + "/like/"
							+ feed.getUserLikeId(), null, new LikeHandler(
							position, 2, feed.getUserLikeId()),
							WD_RS_Like.class);
				}
			});

		}

		// 头像
		for (int i = 0; likeList != null && i < likeList.size(); i++) {
			if (i >= holder.like_avatar.length) {
				break;
			}
			final User user = likeList.get(i).getUser();
			if (user != null) {
				String avatarUrl = user.getAvatarUrl();
				fb.display(holder.like_avatar[i], avatarUrl + "!108",
						WodeApp.default_bg, WodeApp.default_bg);
				holder.like_avatar[i].setVisibility(View.VISIBLE);
				holder.like_avatar[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WodeUtil.onAvatarClick(mContext,user,1,userID);
					}
				});
			}
		}
		// 遍历多余的头像框并隐藏
		for (int i = likeList == null ? 0 : likeList.size(); i < 7; i++) {
			holder.like_avatar[i].setVisibility(View.GONE);
		}

		// 评论
		final List<Comment> CommentList = feed.getComments();
		// At most three comment rows are drawn, so four or more comments add a "view all" line
		// with the total.
		if (feed.getCommentCount() >= 4) {
			holder.comment_checkall_tv.setText("...查看全部"
					+ feed.getCommentCount() + "条评论");
			holder.comment_checkall_tv.setVisibility(View.VISIBLE);
		} else {
			holder.comment_checkall_tv.setVisibility(View.GONE);
		}
		// All three rows and separators start hidden, and each is shown only when its comment
		// exists, so a recycled row never keeps old comments.
		holder.comment_tvLY_1.setVisibility(View.GONE);
		holder.comment_tvLY_2.setVisibility(View.GONE);
		holder.comment_tvLY_3.setVisibility(View.GONE);
		holder.line_1.setVisibility(View.GONE);
		holder.line_2.setVisibility(View.GONE);
		holder.line_3.setVisibility(View.GONE);

		if (CommentList != null && CommentList.size() > 0) {
			holder.tv_count_comment.setText(feed.getCommentCount() + "");

			if (CommentList.size() > 0) {
				holder.comment_LY.setVisibility(View.VISIBLE);

				// Row 1 is always comments index 0; rows 2 and 3 use the preLastComment and
				// lastComment fields set by the page handlers. For example, a feed with three
				// comments shows indexes 0, 1 and 2.
				final Comment comment = CommentList.get(0);
				holder.comment_tvLY_1.setVisibility(View.VISIBLE);
				holder.line_1.setVisibility(View.VISIBLE);
				fb.display(holder.comment_list_icon_1,
						comment.getUser().getAvatarUrl() + "!108",
						bitmap_icon_default, bitmap_icon_default);
				comment.getUser().getNickname();
				String name =WodeApp.getInstance().getAliasByUser(comment.getUser());
						
				// The bold span covers the name plus its colon. For example, "Ann: hi" bolds
				// characters 0 to 4, "Ann:". A missing name becomes "(null)" so the span length
				// always has a name to measure.
				if (name == null) {
					name = "(null)";
				}
				String text;
				if (comment.getParent() != null
						&& comment.getParent().getId() != null) {
					// 指代某条评论
					text = name + ": " + "@" + comment.getParent().getNickname()
							+ " " + comment.getText();
				} else {
					text = name + ": " + comment.getText();
				}
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
						name == null ? 1 : name.length() + 1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 使前几个字变粗

				holder.comment_list_tv_1.setText(style);
				holder.comment_list_tv_1.setMaxLines(20);
				holder.comment_list_tv_1.setEllipsize(TextUtils.TruncateAt.END);
				holder.comment_time_1.setText(StringUtils.getFriendlyTimeStr(comment.getCreatedTime(),1));

				holder.comment_list_icon_1
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								WodeUtil.onAvatarClick(mContext,comment.getUser(),1,userID);
							}
						});
				holder.comment_tvLY_1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping someone else's comment opens the reply editor addressed
								// to that commenter; tapping your own opens the feed detail.
								// mContext must be a UserActivity for the editor call.
								if (!CommentList.get(0).getUser().getId()
										.equals(SPTool.getUid(mContext))) {
									UIHelper.showCommentETActivity(
											(UserActivity) mContext, position,
											feed.getId(), CommentList.get(0)
													.getUser().getId(),
											CommentList.get(0).getUser()
													.getNickname(), feed);
								} else {
									jumpToFeedDetail(position);
								}
							}
						});
			}

			// The second row needs both a count of at least two and a preLastComment filled by the
			// page handlers.
			if (feed.getCommentCount() >= 2
					&& feed.getPreLastComment() != null) {// 次新
				final Comment comment = feed.getPreLastComment();

				holder.comment_tvLY_2.setVisibility(View.VISIBLE);
				holder.line_2.setVisibility(View.VISIBLE);
				fb.display(holder.comment_list_icon_2,
						comment.getUser().getAvatarUrl() + "!108",
						bitmap_icon_default, bitmap_icon_default);
				comment.getUser().getNickname();
				String name =WodeApp.getInstance().getAliasByUser(comment.getUser());
				if (name == null) {
					name = "(null)";
				}
				String text;
				if (comment.getParent() != null
						&& comment.getParent().getId() != null) {
					// 指代某条评论
					text = name + ": " + "@" + comment.getParent().getNickname()
							+ " " + comment.getText();
				} else {
					text = name + ": " + comment.getText();
				}
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
						name == null ? 1 : name.length() + 1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 使前几个字变粗

				holder.comment_list_tv_2.setText(style);
				holder.comment_list_tv_2.setMaxLines(20);
				holder.comment_list_tv_2.setEllipsize(TextUtils.TruncateAt.END);
				holder.comment_time_2.setText(StringUtils.getFriendlyTimeStr(comment.getCreatedTime(),1));
				holder.comment_list_icon_2
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								WodeUtil.onAvatarClick(mContext,comment.getUser(),1,userID);
							}
						});
				holder.comment_tvLY_2
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!feed.getPreLastComment().getUser().getId()
										.equals(SPTool.getUid(mContext))) {
									UIHelper.showCommentETActivity(
											(UserActivity) mContext, position,
											feed.getId(), feed
													.getPreLastComment()
													.getUser().getId(), feed
													.getPreLastComment()
													.getUser().getNickname(),
											feed);
								} else {
									jumpToFeedDetail(position);
								}
							}
						});
			}

			// The third row needs a count of at least three and a lastComment. A feed with exactly
			// two comments never has lastComment, so it shows two rows.
			if (feed.getCommentCount() >= 3 && feed.getLastComment() != null) {// 最新
				final Comment comment = feed.getLastComment();
				holder.comment_tvLY_3.setVisibility(View.VISIBLE);
				holder.line_3.setVisibility(View.VISIBLE);
				fb.display(holder.comment_list_icon_3,
						comment.getUser().getAvatarUrl() + "!108",
						bitmap_icon_default, bitmap_icon_default);
				comment.getUser().getNickname();
				String name = WodeApp.getInstance().getAliasByUser(comment.getUser());
				if (name == null) {
					name = "(null)";
				}
				String text;
				if (comment.getParent() != null
						&& comment.getParent().getId() != null) {
					// 指代某条评论
					text = name + ": " + "@" + comment.getParent().getNickname()
							+ " " + comment.getText();
				} else {
					text = name + ": " + comment.getText();
				}
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
						name == null ? 1 : name.length() + 1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 使前几个字变粗

				holder.comment_list_tv_3.setText(style);

				holder.comment_time_3.setText(StringUtils.getFriendlyTimeStr(comment.getCreatedTime(),1));
				holder.comment_list_tv_3.setMaxLines(20);
				holder.comment_list_tv_3
						.setEllipsize(TextUtils.TruncateAt.END);
				holder.comment_list_icon_3
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								WodeUtil.onAvatarClick(mContext,comment.getUser(),1,userID);
							}
						});

				holder.comment_tvLY_3
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!feed.getLastComment().getUser().getId()
										.equals(SPTool.getUid(mContext))) {
					
									UIHelper.showCommentETActivity(
											(UserActivity) mContext, position,
											feed.getId(), feed.getLastComment()
													.getUser().getId(), feed
													.getLastComment().getUser()
													.getNickname(), feed);
								} else {
									jumpToFeedDetail(position);
								}
							}
						});
			}

		} else {
			holder.comment_tvLY_1.setVisibility(View.GONE);
			holder.comment_tvLY_2.setVisibility(View.GONE);
			holder.comment_tvLY_3.setVisibility(View.GONE);

			holder.tv_count_comment.setText("0");
		}

		// 点赞数量
		holder.tv_count_like.setText(feed.getLikeCount() + "");
		// Tapping anywhere in the comment block opens the feed detail.
		holder.comment_LY.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogWrapper.e("--Comment.click--", position + "");
				jumpToFeedDetail(position);
			}
		});
		return convertView;
	}

	/**
	 * 点赞的处理
	 *
	 */
	class LikeHandler extends Handler {
		private int position;

		/**
		 * 1点赞 2取消赞
		 */
		private int action;
		private String userLikeId;
		private View convertedView;
		private int likePosition;

		public LikeHandler(int position, int action, String userLikeId) {
			this.position = position;
			this.action = action;
			this.userLikeId = userLikeId;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == INI.MSG.SUCCESS_CODE) {
				if (action == 1) {
					// A successful like builds a Like from the reply id, feed id and time plus the
					// current user. It records it as the user's like, puts it first in the like
					// list if the list exists, increments the count and redraws.
					WD_RS_Like rs_Like = (WD_RS_Like) msg.obj;
					RS_Like result = rs_Like.getResult();
					User u = new User().getUser(mContext);
					Like like = new Like(result.getId(), result.getFeedId(),
							result.getCreatedTime(), u, 0);

					feedList.get(position).setUserLikeId(like.getId());
					if (feedList.get(position).getLike() != null) {
						feedList.get(position).getLike().add(0, like);
					}
					feedList.get(position).setLikeCount(
							feedList.get(position).getLikeCount() + 1);
					notifyDataSetChanged();
				} else if (action == 2) {
					// A successful unlike removes the like whose id equals userLikeId, clears the
					// user's like id and decrements the count. If no like matches, nothing changes
					// and no redraw happens.
					if (feedList.get(position).getLike() != null
							&& feedList.get(position).getLike().size() > 0) {
						for (int i = 0; i < feedList.get(position).getLike()
								.size(); i++) {
							if (feedList.get(position).getLike().get(i).getId().equals(userLikeId)) {
								feedList.get(position).setUserLikeId(null);
								feedList.get(position).getLike()
										.remove(i);
								feedList.get(position).setLikeCount(
										feedList.get(position).getLikeCount() - 1);
								notifyDataSetChanged();
								break;
							}
						}

					}
				}
				// Runs after both successful actions.
				saveData();
			} else {
				// A failure whose payload is "NotFriend" opens the stranger view for the feed's
				// author; a failure without a payload does nothing more.
				if ("NotFriend".equals(msg.obj)) {
					WodeUtil.onStrangerAvatarClick(mContext,feedList.get(position).getUser());
				}
			}

		}
	}

	/**
	 * Asks SoundPlayer to report the current state of the feed's first sound through
	 * soundPlayHandler. A position that is out of range, or a feed without sounds, does nothing.
	 */
	public void checkSoundState(int position) {
		if (position >= 0 && (feedList != null && position < feedList.size()) && feedList.get(position) != null && feedList.get(position).getSounds() !=null && feedList.get(position).getSounds().size() > 0) {
			SoundPlayer.getInstance().checkState(feedList.get(position).getSounds().get(0), soundPlayHandler);
		}
	}

	/**
	 * Feed position named by the most recent player callback; getView uses it to keep that row's
	 * controls. It stays 0 until the first callback.
	 */
	private int currentPosition;
	private View progressBarView;
	private TextView progressBarTextView;
	private AnimationDrawable loadingAnimation;

	/**
	 * Player callbacks carry progress in arg1, the feed position in arg2 and the state in what.
	 * Progress is always stored on the Feed. The row's controls are touched only when the position
	 * lies in the visible range, and the row is found by the view id getView assigned.
	 */
	private Handler soundPlayHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			LogWrapper.e("--main--", msg.arg1 + "|" + msg.arg2);

			// One is subtracted from the first visible position to skip the header view.
			int firstV = feedLV.getFirstVisiblePosition() - 1;// 跳过headerviews
			int lastV = feedLV.getLastVisiblePosition();
			currentPosition = msg.arg2;
			feedList.get(currentPosition).setPlayProgress(msg.arg1);

			if (currentPosition >= firstV && currentPosition <= lastV) {
				if (feedList.get(currentPosition).getSounds() != null) {

					try {
						View v = feedLV.findViewById(msg.arg2);
						ProgressBar pb_voice = (ProgressBar) v
								.findViewById(R.id.playProgress);
						ImageView btn_play = (ImageView) v
								.findViewById(R.id.btn_play);
						ImageView btn_stop = (ImageView) v
								.findViewById(R.id.btn_stop);
						switch (msg.what) {
						case SoundPlayer.STATE_playing:

							btn_play.setVisibility(View.INVISIBLE);
							btn_stop.setVisibility(View.VISIBLE);
							btn_stop.setEnabled(true);
							pb_voice.setProgress(msg.arg1);
							break;
						case SoundPlayer.STATE_DOWNLOADING:
							btn_play.setEnabled(false);
							btn_stop.setEnabled(false);
						
							break;
						case SoundPlayer.STATE_STOPPING:
							btn_stop.setEnabled(false);
							btn_play.setEnabled(false);
							pb_voice.setProgress(msg.arg1);
						
							break;
						case SoundPlayer.STATE_STOPPED:
							btn_play.setEnabled(true);
							btn_play.setVisibility(View.VISIBLE);
							btn_stop.setVisibility(View.INVISIBLE);
							pb_voice.setProgress(msg.arg1);
							break;
						default:
							break;
						}

					} catch (NullPointerException e) {
						e.printStackTrace();

					}
				}
			}
		}
	};

	SendFeedBroadCastReceiver receiver = new SendFeedBroadCastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			LogWrapper.e("--MainPage--", "收到广播，刷新界面");
			// Each send broadcast reloads the first page, so a newly published feed appears at the
			// top.
			getFirstFeedPage();
		}
	};
	/**
	 * Checking visibility keeps the footer from being added twice. hideAllLoadFooter undoes both
	 * steps, and getFirstFeedPage calls it before attaching moredata again.
	 */
	public void showAllLoadFooter() {
		if(allLoad.getVisibility() == View.GONE) {
			feedLV.addFooterView(allLoad);
			allLoad.setVisibility(View.VISIBLE);
		}
	}

	public void hideAllLoadFooter() {
		if(allLoad.getVisibility() == View.VISIBLE) {
			feedLV.removeFooterView(allLoad);
			allLoad.setVisibility(View.GONE);
		}
	}

}
