/*
 * Shows a single feed entry in detail: a pull-to-refresh list whose rows are the entry's comments,
 * with the author row, the content blocks and the like avatars stacked above them as header views.
 * onCreate builds the fixed views, shows any Feed passed in the intent at once, then fetches the
 * entry from the server; getFeedHandler swaps in the new Feed and calls fillData. fillData is
 * rerun after every change (refresh, like, unlike, comment added or deleted) and rebinds counts,
 * like views and the comment adapter, while most content pieces are built only on the first pass,
 * guarded by their fields being null. Older comments are paged in through refreshHandler using
 * lastRequestTime as a cursor, and like and comment requests report to LikeHandler and
 * CommentHandler, which patch the shared feed and its comment list locally. onFinished hands the
 * updated Feed back to the caller as the activity result.
 */
package im.wode.wode.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.emoji.Emojicon;

import im.wode.wode.Adapters.CommentListAdapter;
import im.wode.wode.Adapters.EmojiGridViewAdapter;
import im.wode.wode.Adapters.EmojiViewPagerAdapter;
import im.wode.wode.Adapters.LikeIconGridAdapter;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.abastrct.OnLoadingMoreListener;
import im.wode.wode.abastrct.SoundListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Comment;
import im.wode.wode.bean.CommentList;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.Image;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.Like;
import im.wode.wode.bean.Location;
import im.wode.wode.bean.Mention;
import im.wode.wode.bean.RS_Comment;
import im.wode.wode.bean.RS_Like;
import im.wode.wode.bean.Sound;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WDFeed;
import im.wode.wode.bean.WD_RS_Comment;
import im.wode.wode.bean.WD_RS_Like;
import im.wode.wode.bean.WD_User;
import im.wode.wode.bean.pageofemoji.EmojiPage1;
import im.wode.wode.bean.pageofemoji.EmojiPage2;
import im.wode.wode.bean.pageofemoji.EmojiPage3;
import im.wode.wode.bean.pageofemoji.EmojiPage4;
import im.wode.wode.bean.pageofemoji.EmojiPage5;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.SoundPlayer;
import im.wode.wode.util.StringUtils;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.MyGridView;
import im.wode.wode.widget.RTPullListView;
import im.wode.wode.widget.RoundAngleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalBitmap2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the API 17 text-direction calls compile; onCreate still checks Build.VERSION.SDK_INT before
 * making them, so older devices never reach them.
 */
@TargetApi(17)
public class FeedDetailActivity_BIG extends BaseActivity implements OnClickListener {

	/**
	 * Fixed ids for views built in code, so RelativeLayout rules such as LEFT_OF or ALIGN_TOP can
	 * point at them and onClick can switch on them; they must not clash with other ids in the same
	 * hierarchies.
	 */
	private static final int ID_COMMENT_ICON = 65538;
	private static final int ID_CONTENT = 131073;
	private static final int ID_COUNT_COMMENT = 65537;
	private static final int ID_COUNT_LIKE = 65541;
	private static final int ID_IV_AVATAR = 2;
	private static final int ID_LIKE_1 = 36835889;
	private static final int ID_LIKE_2 = 1188129;
	private static final int ID_LOCATION_LY = 2097172;
	private static final int ID_MENTION_TV = 144469;
	private static final int ID_TV_NICKNAME = 3;
	private static final int ID_VOICE_LY = 2097171;

	private double space_pics = 0.015;
	private double left_padding = 0.156;
	/**
	 * Left indent for the content blocks, the like grid and the mention line, as a fraction of
	 * screen width: on a 1080 px wide screen (int) (1080 * 0.17) gives 183 px.
	 */
	private double padd_comment = 0.17;
	/**
	 * Reply target, filled in when another user's comment row is tapped. The send branch of
	 * onClick attaches mentionId as the parent only while the text still starts with "@" plus
	 * mentionAlias, and CommentHandler clears all three after a successful post.
	 */
	private String mentionId = null;
	private String mentionNickname = null;
	private String mentionAlias = null;

	LayoutInflater inflater;
	private RelativeLayout layout_likeIcons;
	// like相关
	private ImageView like_icon_1, like_icon_2;
	RoundAngleImageView comment_icon;
	RoundAngleImageView iv_avatar;
	private ImageView voice_play, voice_stop;
	private ProgressBar progressBar;
	private Bitmap bitmap_icon_default;
	// comment
	TextView tv_count_comment;
	private TextView tv_count_like;
	TextView mentionTV;
	
	private EmojiconTextView tv_content; // content
	private TextView tv_voice_time;
	private Sound mSound;
	Feed feed;

	FinalBitmap fBitmap;

	/**
	 * Screen size in pixels, read in onCreate before fillData runs; every size in the header
	 * layout is computed as a fraction of these, so fillData must not run before they are set.
	 */
	private int scW, scH;// 屏幕宽高
	private RTPullListView FeedLV;
	private RelativeLayout allLoad, layout_title, voiceLY, locationLY, layout_album;
	private LinearLayout togetherLY;// 提到你们
	private RelativeLayout moredata;
	private EmojiconEditText et_comment;
	private ImageButton commentEtImageBtn;
	private RelativeLayout emoji_layout;

	/**
	 * Fractions of scW: on a 720 px screen pad_110 makes the avatar (int) 79.2 = 79 px square and
	 * pad_025 gives 18 px margins.
	 */
	private float pad_008 = (float) 0.008;
	private float pad_052 = (float) 0.052;
	private float pad_110 = (float) 0.11;
	private float pad_025 = (float) 0.025;
	private float pad_030 = (float) 0.03;
	private float pad_028 = (float) 0.028;
	private float pad_033 = (float) 0.033;

	private RelativeLayout.LayoutParams[] likeParams;
	private RoundAngleImageView[] likeIcons;
	private ImageView[] ivs;
	private LinearLayout layout_content;
	private TextView fromTV;
	private WebView wv;
	private RadioGroup pointGroup;

	private String feedid;
	private String TAG = "FeedDetailActivity";

	/**
	 * True while a page of older comments is in flight; OnLoadingMore refuses to start another,
	 * and loadingFinished or getFeedHandler sets it back to false.
	 */
	protected boolean isLoading;
	/**
	 * The same list object as feed.getComments() at the last fillData call; refreshHandler inserts
	 * older comments straight into it, so the adapter and the feed see the same entries.
	 */
	private List<Comment> comments;
	private CommentListAdapter commentAdapter;

	/**
	 * Creation time of the oldest comment loaded so far, sent as "from" when the next page is
	 * requested; getFeedHandler falls back to the current time when the feed has no comments.
	 */
	private long lastRequestTime;
	private TextView btn_send;

	/**
	 * True while the button shows the face icon, meaning the next tap opens the emoji panel; false
	 * while it shows the keyboard icon.
	 */
	private boolean isEmoji = true;

	/**
	 * Requests one page of up to INI.FEED_COMMENT_PAGE_SIZE comments starting at from; the reply
	 * goes to refreshHandler, and nothing is sent while the device is offline.
	 */
	private void getMoreComments(long from) {
		if (CommTool.isNetworkConnected(this)) {
			NetUtils<CommentList> netUtils = new NetUtils<CommentList>(null,
					this);
			MyAjaxParams params = new MyAjaxParams();
			params.put("feedUid", feed.getUid());
			params.put("limit", "" + INI.FEED_COMMENT_PAGE_SIZE);
			params.put("from", from + "");
			netUtils.get("/v1/feeds/" + feedid + "/comments", params,
					refreshHandler, CommentList.class, true, false);
		}
	}

	private RelativeLayout layout_tv_comments;

	/**
	 * Index of the current user's like in feed.getLike(), or -1 when absent; fillData recomputes
	 * it at the start of each pass and LikeHandler sets it to 0 after a new like is inserted at
	 * the front.
	 */
	private int myLikePosition = -1;

	private View progressBarView;
	/**
	 * The entry's position in the caller's list, read from the intent; it is passed to SoundPlayer
	 * when playing and returned unchanged in onFinished.
	 */
	private int listPosition;
	private AnimationDrawable loadingAnimation;

	/**
	 * Used when switching from the emoji panel back to typing; et_comment must already have focus,
	 * which the emoji toggle requests first.
	 */
	private void showKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.showSoftInput(et_comment, 0);
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0); // 隐藏键盘
	}

	/**
	 * Rebuilds the header views from feed and rebinds the comment list. Called on first show,
	 * after each server refresh and after every local like or comment change, so each block either
	 * guards its creation with a null field or removes what it added before adding again.
	 */
	private void fillData() {
		// 填充数据
		myLikePosition = -1;
		List<Like> likeList = feed.getLike();
		if (likeList != null && likeList.size() > 0) {
			for (int i = 0; i < likeList.size(); i++) {
				User user = likeList.get(i).getUser();
				// Matches on the uid stored in SPTool; every Like must carry a user with a
				// non-null id or this comparison throws.
				if (user.getId().equals(SPTool.getString(this, "uid", ""))) {
					myLikePosition = i;
					break;
				}
			}
		}

		// ---------------------标题部分--------------------------//
		layout_title.setPadding((int) (scW * pad_008),
				(int) (scW * pad_052),
				(int) (scW * pad_008),
				(int) (scW * pad_025));
	
		// The avatar, nickname and time are built only on the first pass; later passes leave them
		// as first set even when a refresh brings a new Feed.
		if (iv_avatar == null) {
			iv_avatar = new RoundAngleImageView(this);
			iv_avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					WodeUtil.onAvatarClick(FeedDetailActivity_BIG.this,
							feed.getUser(), 0, "动态");
				}
			});
			LayoutParams params2 = new LayoutParams(
					(int) (scW * pad_110),
					(int) (scW * pad_110));
			params2.leftMargin = (int) (scW * pad_025);
			
			params2.rightMargin = (int) (scW * pad_025);
			params2.bottomMargin = (int) (scW * pad_025);
			iv_avatar.setId(ID_IV_AVATAR);

			fBitmap.display(iv_avatar, feed.getUser().getAvatarUrl()
					+ "!108", bitmap_icon_default, bitmap_icon_default);
			layout_title.addView(iv_avatar, params2);

			TextView tv_nickname = new TextView(this);
			tv_nickname.setText(WodeApp.getInstance().getAliasByUser(
					feed.getUser()));
			tv_nickname.setTextColor(Color.BLACK);
			tv_nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv_nickname.setId(ID_TV_NICKNAME);

			LayoutParams p3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Nickname sits right of the avatar and aligned to its top; the time view below is
			// placed under the nickname by ID_TV_NICKNAME.
			p3.addRule(RelativeLayout.ALIGN_TOP, iv_avatar.getId());
			p3.topMargin = (int) (scH * 0.004);
			
			p3.addRule(RelativeLayout.RIGHT_OF, iv_avatar.getId());
			tv_nickname.setLines(1);
			tv_nickname.setMaxEms(10);

			layout_title.addView(tv_nickname, p3);

			TextView tv_time = new TextView(this);
			tv_time.setText(StringUtils.getFriendlyTimeStr(
					feed.getCreatedTime(),2));
			tv_time.setTextColor(0xff999999);
			tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

			LayoutParams p4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p4.addRule(RelativeLayout.BELOW, ID_TV_NICKNAME);
			p4.topMargin = (int) (scH * 0.004);
			p4.addRule(RelativeLayout.RIGHT_OF, iv_avatar.getId());
			layout_title.addView(tv_time, p4);
		}

		// The count views are created once, but their text is set on every pass so like and
		// comment changes show after each fillData.
		if (tv_count_comment == null) {
			tv_count_comment = new TextView(this);
			tv_count_comment.setId(ID_COUNT_COMMENT);

			LayoutParams p8 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			p8.addRule(RelativeLayout.ALIGN_TOP, ID_IV_AVATAR);
			p8.rightMargin = (int) (scW * 0.048);
			tv_count_comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv_count_comment.setTextColor(0xFFFF6600);
			layout_title.addView(tv_count_comment, p8);
		}
		tv_count_comment.setText(feed.getCommentCount() + "");

		// The title's right-hand row is chained right to left: comment count against the parent's
		// right edge, comment icon left of it, like count left of the icon, like icon left of the
		// count.
		if (comment_icon == null) {
			comment_icon = new RoundAngleImageView(this);
			comment_icon.setImageResource(R.drawable.icon_comment_p);
			comment_icon.setId(ID_COMMENT_ICON);
			LayoutParams p7 = new LayoutParams(
					(int) (scW * 0.055f),
					(int) (scW * 0.055f));
			p7.addRule(RelativeLayout.LEFT_OF, ID_COUNT_COMMENT);
			p7.addRule(RelativeLayout.ALIGN_TOP, ID_IV_AVATAR);
			p7.rightMargin = (int) (scW * 0.008);
			p7.addRule(RelativeLayout.CENTER_VERTICAL);
			layout_title.addView(comment_icon, p7);
		}

		if (tv_count_like == null) {
			tv_count_like = new TextView(this);
			tv_count_like.setId(ID_COUNT_LIKE);
			LayoutParams p6 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p6.addRule(RelativeLayout.ALIGN_TOP, ID_IV_AVATAR);
			p6.rightMargin = (int) (scW * 0.03);
			tv_count_like.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			p6.addRule(RelativeLayout.LEFT_OF, ID_COMMENT_ICON);
			tv_count_like.setTextColor(0xFFFF6600);
			layout_title.addView(tv_count_like, p6);
		}
		tv_count_like.setText(feed.getLikeCount() + "");

		if (like_icon_1 == null) {
			like_icon_1 = new ImageView(this);
			// The like icon's box is widened by 100 px and heightened by 30 px, with the same
			// amounts as left and bottom padding, so the drawn image keeps the 0.055 * scW size
			// while the touch area grows to the left and down.
			LayoutParams p5 = new LayoutParams(
					(int) (scW * 0.055f)+100,(int) (scW * 0.055f)+30);
			like_icon_1.setId(ID_LIKE_1);
			p5.addRule(RelativeLayout.ALIGN_TOP, ID_IV_AVATAR);
			p5.addRule(RelativeLayout.LEFT_OF, ID_COUNT_LIKE);
			p5.rightMargin = (int) (scW * 0.008);
			layout_title.addView(like_icon_1, p5);
			like_icon_1.setPadding(100, 0, 0, 30);
			like_icon_1.setOnClickListener(this);
		}

		// Shows the filled icon while getUserLikeId is set; onClick also flips the icon before the
		// server replies, and this line puts it back in line with the model on the next pass.
		if (feed.getUserLikeId() != null)
			like_icon_1.setImageResource(R.drawable.icon_like_s);
		else
			like_icon_1.setImageResource(R.drawable.icon_like_n);

		// Removing before adding keeps a single copy of the header across repeated calls; since
		// content and likes are re-added after it in the same way, the headers stay in the order
		// title, content, likes.
		FeedLV.removeHeaderView(layout_title);
		FeedLV.addHeaderView(layout_title);
		// ---------------------内容部分---------------------//
		// 收藏更新的动态以相册方式显示
		if (feed.getSource().equals("updateFavorites")){
			if (layout_album == null){
				layout_album = (RelativeLayout) inflater.inflate(
						R.layout.patch_album, null);
				layout_album.setVisibility(RelativeLayout.VISIBLE);
				OnClickListener clickListener = new OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(FeedDetailActivity_BIG.this, CollectGridActivity.class);
						i.putExtra("from", "timeline");
						i.putExtra("groupid", feed.getSourceId());
						startActivity(i);
					}
				};
				if (feed.getImages() != null && feed.getImages().size() > 0){
					ImageView cover = (ImageView) layout_album.findViewById(R.id.album_cover);
					fBitmap.display(cover, feed.getImages().get(0).getUrl(), WodeApp.default_bg, WodeApp.default_bg);
					cover.setOnClickListener(clickListener);
				}
				if (feed.getTexts() != null && feed.getTexts().size() > 0) {
					TextView albumTextView = (TextView) layout_album.findViewById(R.id.album_name);
					albumTextView.setText(feed.getTexts().get(0));
					albumTextView.setOnClickListener(clickListener);
				}

				View tv1 = layout_album.findViewById(R.id.album_tv1);
				tv1.setOnClickListener(clickListener);

				LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				p14.topMargin = (int) (scW * pad_033);
				p14.leftMargin = (int) (scW * padd_comment);
				layout_content.addView(layout_album, p14);
			}
			
		} else if (ivs == null) {
			final List<Image> images = new ArrayList<Image>();
			if (feed.getImages() != null) {
				for (int i = 0; i < feed.getImages().size(); i++) {
					if (feed.getImages().get(i) != null) {
						images.add(feed.getImages().get(i));
					}
				}
			}

			// Blogbus entries skip the native image strip because their page is shown in a WebView
			// below.
			if (images != null && images.size() > 0 && !isFromBlogbus()) {
				ivs = new ImageView[images.size()];
				LinearLayout.LayoutParams[] ivParams = new LinearLayout.LayoutParams[ivs.length];
				for (int i = 0; i < images.size(); i++) {
					final int j = i;
					ivs[i] = new ImageView(this);
					ivs[i].setBackgroundColor(0xffCCCCCC);
					ivs[i].setScaleType(ScaleType.FIT_XY);
					ivParams[i] = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					ivParams[i].gravity = Gravity.CENTER_HORIZONTAL;
					// Image ids start one above ID_MENTION_TV and count up per image, so images
					// can be told apart from one another.
					ivs[i].setId(144470 + i);
					layout_content.addView(ivs[i], ivParams[i]);
					// Each image gets its own FinalBitmap2, created with 97% of the screen width
					// before display is called.
					FinalBitmap2 fBitmap2 = new FinalBitmap2();
					fBitmap2.create(getApplication(), (int) (scW * 0.97));
					fBitmap2.display(ivs[i], images.get(i).getUrl());
					// The first image has no top margin; each later one is spaced by 0.015 * scW,
					// for example (int) 10.8 = 10 px on a 720 px screen.
					if (i != 0) {
						ivParams[i].topMargin = (int) (scW * 0.015);
						ivs[i].setLayoutParams(ivParams[i]);
					}
					ivs[i].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// j is a final copy of the loop index because the listener cannot
							// capture i; the viewer receives every image URL and opens at the
							// tapped one.
							String[] urls = new String[images.size()];
							for (int i = 0; i < images.size(); i++) {
								urls[i] = images.get(i).getUrl();
							}
							UIHelper.showOnlinePictureViewActivity(FeedDetailActivity_BIG.this, urls, j,
									"feed",ivs,images.size());
						}
					});
				}
			}
		}

		// Only the first text is shown, and only for entries that are neither album updates nor
		// from blogbus.
		if (tv_content == null && !isFromBlogbus()) {
			if (feed.getTexts() != null && feed.getTexts().size() > 0 
					&& !feed.getSource().equals("updateFavorites")) {
				tv_content = new EmojiconTextView(this);
				tv_content.setId(ID_CONTENT);
				tv_content.setTextSize(-65536.0F);
				tv_content.setText(feed.getTexts().get(0));
				tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				// Emoji are drawn 1.25 times the text size in pixels, measured after the 16 sp
				// size is applied: at a scaled density of 2 the text is 32 px and the emoji 40 px.
				tv_content
						.setEmojiconSize((int) (tv_content.getTextSize() * 1.25));
				tv_content.setPadding(0, CommTool.dpToPx(this, 5), 0, 0);
				tv_content
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								new AlertDialog.Builder(
										FeedDetailActivity_BIG.this)
										.setItems(
												new String[] {
														getString(R.string.copy) },
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														switch (which) {
														case 0:
															// 复制
															CommTool.copy(
																	feed.getTexts()
																			.get(0),
																	FeedDetailActivity_BIG.this);
															break;
														}
													}
												}).show();
								// Returns false after showing the dialog, so the long press is
								// reported as not consumed.
								return false;
							}
						});

				LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				p14.topMargin = (int) (scW * pad_033);
				p14.leftMargin = (int) (scW * padd_comment);
				p14.rightMargin = (int) (scW * 0.03);
				layout_content.addView(tv_content, p14);
			}
		}

		// Only the first sound is shown. The progress bar's max of 1000 sets the scale on which
		// soundPlayHandler applies msg.arg1 as progress.
		if (voiceLY == null && !isFromBlogbus()) {
			if (feed.getSounds() != null && feed.getSounds().size() > 0) {
				voiceLY = (RelativeLayout) inflater.inflate(
						R.layout.patch_voice_progress, null);
				voice_stop = (ImageView) voiceLY
						.findViewById(R.id.btn_stop);
				voice_play = (ImageView) voiceLY
						.findViewById(R.id.btn_play);
				progressBar = (ProgressBar) voiceLY
						.findViewById(R.id.playProgress);
				progressBar.setMax(1000);
				voice_stop.setOnClickListener(this);
				voice_play.setOnClickListener(this);
				LinearLayout.LayoutParams p20 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				p20.leftMargin = (int) (scW * padd_comment);
				p20.topMargin = (int) (scW * pad_033);
				voiceLY.setId(ID_VOICE_LY);
				layout_content.addView(voiceLY, p20);

				List<Sound> sounds = feed.getSounds();
				tv_voice_time = (TextView) voiceLY
						.findViewById(R.id.endTimeTv);
				// The end-time label shows the first sound's length formatted by
				// StringUtils.secondToStr.
				tv_voice_time
						.setText(StringUtils.secondToStr(sounds
								.get(0).getLength()));
			}
		}

		// The location click hands the location page the author's avatar as PNG bytes together
		// with the coordinates, passing coordinate[1] before coordinate[0]. The avatar's drawable
		// must be a BitmapDrawable for the cast to succeed.
		if (locationLY == null && !isFromBlogbus()) {
			final Location location = feed.getLocation();
			if (location != null) {
				locationLY = (RelativeLayout) inflater.inflate(
						R.layout.patch_location, null);
				locationLY.setId(ID_LOCATION_LY);
				LinearLayout.LayoutParams p21 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				p21.topMargin = (int) (scW * pad_033);
				p21.leftMargin = (int) (scW * padd_comment);
				layout_content.addView(locationLY, p21);

				tv_location = (TextView) locationLY
						.findViewById(R.id.location_text);
				tv_location.setText(location.getName());

				locationLY.setOnClickListener(new OnClickListener() {// 打开位置页面
					@Override
					public void onClick(View v) {
						Bitmap bmp = ((BitmapDrawable) iv_avatar.getDrawable())
								.getBitmap();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] bitmapByte = baos.toByteArray();
						double[] coordinate = location.getCoordinate();
						UIHelper.showLocationPage(FeedDetailActivity_BIG.this,
								coordinate[1], coordinate[0], bitmapByte);
					}
				});
			}
		}
		// togetherLY is never assigned in this class, so this block runs on every pass; removing
		// the old view found by ID_MENTION_TV first keeps at most one mention line in the content
		// layout.
		if (togetherLY == null && !isFromBlogbus()) {
			List<Mention> mentions = feed.getMentions();
			if (mentions != null && mentions.size() != 0) {
				layout_content.removeView(layout_content
						.findViewById(ID_MENTION_TV));
				mentionTV = new TextView(this);
				mentionTV.setId(ID_MENTION_TV);
				LayoutParams p22 = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				mentionTV.setPadding((int) (scW * padd_comment),
						(int) (scW * pad_033), 0,
						(int) (scW * pad_033));
				layout_content.addView(mentionTV, p22);

				WodeUtil.processMetionTV(this, mentions, mentionTV);
			}
		}

		// The WebView loads the entry's target URL with network images blocked, and unblocks them
		// in onPageFinished, so the page text can appear before its images load.
		if (wv == null && isFromBlogbus()) {
			wv = new WebView(this);
			WebSettings settings = wv.getSettings();
			settings.setBlockNetworkImage(true);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					wv.getSettings().setBlockNetworkImage(false);
					super.onPageFinished(view, url);
				}
			});
			wv.loadUrl(feed.getExtra().getTargetUrl());
			layout_content.addView(wv);
		}

		// 动态来源，如Instagram、Blogbus、新浪微博
		if (fromTV == null
				&& (feed.getSource().equals("instagram")
						|| feed.getSource().equals("blogbus") 
						||feed.getSource().equals("weibo"))) {
			fromTV = new TextView(this);
			String text = null;
			if (feed.getSource()
					.equals("instagram")) {
				text = "来自  Instagram";
			} else if(feed.getSource().equals("weibo")){
				LogWrapper.e("FeedDetailActivity_BIG.class", "添加来自新浪微博");
				text = "来自  新浪微博";
			}else if (feed.getSource().equals(
					"blogbus")) {
				text = "来自  Blogbus";
			}
			if (text != null) {
				StringUtils.boldTextRange(fromTV,
						text, "来自  ".length(), text.length());
			}
			LayoutParams p49 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			fromTV.setPadding((int) (scW * padd_comment),
					(int) (scW * pad_033), 0, 0);
			layout_content.addView(fromTV, p49);
		}

		// Re-added after the title so the content header stays second in the list.
		FeedLV.removeHeaderView(layout_content);
		FeedLV.addHeaderView(layout_content);

		// ----------------------like-------------------------//
		layout_likeIcons.removeAllViews();
		if (likeList != null && likeList.size() > 0) {
			// like_icon_2 gets 10 px padding on each side inside a box 20 px larger than the icon,
			// widening its touch area without changing the drawn size.
			like_icon_2 = new ImageView(this);
			like_icon_2.setId(ID_LIKE_2);
			int padding = 10;
			like_icon_2
					.setPadding(padding, padding, padding, padding);
			RelativeLayout.LayoutParams p24 = new RelativeLayout.LayoutParams(
					(int) (scW * 0.055f) + padding * 2,
					(int) (scW * 0.055f) + padding * 2);
			p24.leftMargin = (int) (scW * 0.0525);
			// Centers the padded icon in a band 0.094 * scW tall. On a 720 px screen: band 67,
			// icon 39.6 + 20 = 59.6, (int) (67 - 59.6) = 7, and 7 / 2 = 3 px by integer division.
			p24.topMargin = (int) ((int) (0.094 * scW) - (scW * 0.055f + padding * 2)) / 2;
			like_icon_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Toggles the like the same way onClick does: delete the stored like id when
					// one is set, otherwise post a new like; LikeHandler then updates the model
					// and calls fillData.
					if (feed.getUserLikeId() != null) {
						SPTool.getString(FeedDetailActivity_BIG.this,
								"uid", "");
						NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(
								null, FeedDetailActivity_BIG.this);
						util.delete("/v1/feeds/" + feed.getId() + "/like/"
								+ feed.getUserLikeId(), null, new LikeHandler(
								2, feed.getUserLikeId()), WD_RS_Like.class);
					} else {
						NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(
								null, FeedDetailActivity_BIG.this);
						MyAjaxParams params = new MyAjaxParams();
						params.put("feedId", feed.getId());
						util.post("/v1/feeds/" + feed.getId() + "/like",
								params.getParamsJson(), new LikeHandler(1,
										null), WD_RS_Like.class);
					}
				}
			});
			if (feed.getUserLikeId() != null)
				like_icon_2.setBackgroundResource(R.drawable.icon_like_s);
			else
				like_icon_2.setBackgroundResource(R.drawable.icon_like_p);
			layout_likeIcons.addView(like_icon_2, p24);
			FeedLV.removeHeaderView(layout_likeIcons);
			FeedLV.addHeaderView(layout_likeIcons);

			MyGridView likeGridView = new MyGridView(this);
			likeGridView.setSelector(new ColorDrawable(0));
			// Seven columns of avatars. The onCreate request asks for up to 22 likes, and the cell
			// at position 20 opens the full like list once the count exceeds 21, for example with
			// 30 likes.
			likeGridView.setNumColumns(7);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			likeGridView.setPadding(0, 0, 0, 0);
			params.alignWithParent = false;
			params.leftMargin = (int) (scW * padd_comment);

			layout_likeIcons.addView(likeGridView, params);

			LikeIconGridAdapter likeAdapter = new LikeIconGridAdapter(
					FeedDetailActivity_BIG.this, likeList,
					feed.getLikeCount());
			likeGridView.setVerticalSpacing((int) (scW * 0.0116));
			likeGridView.setHorizontalSpacing((int) (scW * 0.0116));

			likeGridView.setAdapter(likeAdapter);
			likeGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 20 && feed.getLikeCount() > 21) {
						// 进入点赞列表
						UIHelper.showLikeActivity(
								FeedDetailActivity_BIG.this, feedid,
								feed.getLikeCount(), feed.getUid());
					} else {
						WodeUtil.onAvatarClick(
								FeedDetailActivity_BIG.this,
								likeList.get(position).getUser(), 0,
								"动态");
					}
				}
			});
		}

		// ---------------------评论——------------------------//
		comments = feed.getComments();
		FeedLV.setSelector(R.color.transparent);
		FeedLV.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				// List positions include the header rows, so the header count is subtracted to get
				// a comment index; the range check also rejects taps on headers and the footer.
				// Example: with 3 headers, position 5 is comment 2.
				if (pos >= FeedLV.getHeaderViewsCount()
						&& pos - FeedLV.getHeaderViewsCount() < feed.getComments().size()) {
					final int position = pos - FeedLV.getHeaderViewsCount() ;
					String[] items;
					String uid = SPTool.getString(FeedDetailActivity_BIG.this,
							"uid", "");
					final Comment comment = feed.getComments().get(position);
					// The feed's owner and the comment's author get copy and delete; everyone else
					// only gets copy.
					if (feed.getUser().getId().equals(uid)
							|| comment.getUser().getId().equals(uid)) {
						items = new String[] {
								getString(R.string.copy),
								getString(R.string.delete_comment) };
						new AlertDialog.Builder(FeedDetailActivity_BIG.this)
								.setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													// 复制
													CommTool.copy(
															feed.getComments()
																	.get(position)
																	.getText(),
															FeedDetailActivity_BIG.this);
													break;
												case 1: // 删除评论
													// Deletion sends the comment's id and hands the
													// captured position to CommentHandler action 1,
													// which removes that index from the list once the
													// server reports success.
													NetUtils<JsonBase> netUtils = new NetUtils<JsonBase>(
															pd,
															FeedDetailActivity_BIG.this);
													netUtils.delete(
															"/v1/feeds/"
																	+ feed.getId()
																	+ "/comments/"
																	+ feed.getComments()
																			.get(position)
																			.getId(),
															null,
															new CommentHandler(
																	1, position),
															JsonBase.class);
													break;
												}
											}
										}).show();
					} else {
						new AlertDialog.Builder(FeedDetailActivity_BIG.this)
								.setItems(
										new String[] { getString(R.string.copy) },
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													// 复制
													CommTool.copy(
															comment.getText(),
															FeedDetailActivity_BIG.this);
													break;
												}
											}
										}).show();
					}
					// Returning true consumes the long press, so the row's tap handler does not
					// also fire.
					return true;
				}
				return false;
			}
		});

		/**
		 * 点击回复评论
		 */
		FeedLV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Tapping another user's comment prefills "@alias " and records that user as the
				// reply target; tapping one's own comment changes nothing.
				if (pos >= FeedLV.getHeaderViewsCount()
						&& pos - FeedLV.getHeaderViewsCount() < feed.getComments().size()) {
					User user = feed.getComments()
							.get(pos - FeedLV.getHeaderViewsCount()).getUser();
					if (!user.getId().equals(SPTool.getUid(FeedDetailActivity_BIG.this))) {
						et_comment.setText("@"
								+ WodeApp.getInstance().getAliasByUser(user) + " ");
						mentionId = user.getId();
						mentionNickname = user.getNickname();
						mentionAlias = WodeApp.getInstance().getAliasByUser(user);
						et_comment.setSelection(et_comment.getText().length());
					}
				}
			}
		});

		// A fresh adapter is set on every pass over the current comments list.
		commentAdapter = new CommentListAdapter(this, comments);
		FeedLV.setAdapter(commentAdapter);
		// Passes the first sound and soundPlayHandler to SoundPlayer.checkState, so the player can
		// report this sound's state through the same handler that drives the voice controls.
		if (feed != null && feed.getSounds() != null && feed.getSounds().size() > 0) {
			SoundPlayer.getInstance().checkState(feed.getSounds().get(0),
					soundPlayHandler);
		}
		LogWrapper.e("--FeedDetailActivity--", FeedLV.getHeaderViewsCount()+"");
	}

	/**
	 * Builds five emoji grids, one per EmojiPage data set, all sharing emojiGridOnItemClick.
	 * Selecting a page checks the pointGroup child at the same index, so pointGroup needs at least
	 * five children.
	 */
	private void initViewPager() {
		LayoutInflater inflater = getLayoutInflater();
		List<GridView> grids = new ArrayList<GridView>();
		for (int i = 0; i < 5; i++) {
			GridView emojiGrid = (GridView) inflater.inflate(
					R.layout.layout_emoji_gridview, null);
			EmojiGridViewAdapter adapter = new EmojiGridViewAdapter(this);
			if (i == 0) {
				adapter.setList(EmojiPage1.DATA);
			} else if (i == 1) {
				adapter.setList(EmojiPage2.DATA);
			} else if (i == 2) {
				adapter.setList(EmojiPage3.DATA);
			} else if (i == 3) {
				adapter.setList(EmojiPage4.DATA);
			} else if (i == 4) {
				adapter.setList(EmojiPage5.DATA);
			}
			emojiGrid.setAdapter(adapter);
			emojiGrid.setOnItemClickListener(emojiGridOnItemClick);
			grids.add(emojiGrid);
		}
		EmojiViewPagerAdapter pagerAdapter = new EmojiViewPagerAdapter(grids);
		emojiViewPager.setAdapter(pagerAdapter);
		emojiViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				LogWrapper.e("--Page--", position + "");
				pointGroup.check(pointGroup.getChildAt(position).getId());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private ViewPager emojiViewPager;

	/**
	 * Taps on the delete entry, identified by comparing with Emojicon.newString(INI.DEL), send a
	 * synthetic KEYCODE_DEL key event to the comment box (action 0 is ACTION_DOWN); any other
	 * entry's emoji text is inserted through CommTool.insertTextET.
	 */
	private OnItemClickListener emojiGridOnItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Emojicon emoji = (Emojicon) parent.getItemAtPosition(position);
			if (!emoji.getEmoji().equals(Emojicon.newString(INI.DEL))) {
				CommTool.insertTextET(et_comment, emoji.getEmoji());
			} else {
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
						0, 0, 0, 6);
				et_comment.dispatchKeyEvent(event);
			}
		}
	};

	private SoundListener soundListener = new SoundListener() {

		@Override
		public void onStop() {
			voice_stop.setVisibility(RelativeLayout.INVISIBLE);
			voice_play.setVisibility(RelativeLayout.VISIBLE);
			voice_stop.setEnabled(true);
			voice_stop.setEnabled(true);
		}

		@Override
		public void onStart() {
			voice_stop.setVisibility(RelativeLayout.VISIBLE);
			voice_play.setVisibility(RelativeLayout.INVISIBLE);
			voice_stop.setEnabled(true);
			voice_stop.setEnabled(true);
		}
	};
	
	/**
	 * Handles a full feed fetch, both the first load and pull-to-refresh. It always clears
	 * isLoading and ends the refresh animation, then on success replaces feed, sets the paging
	 * state and calls fillData.
	 */
	private Handler getFeedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoading = false;
			Comment oldLastComment = null, oldPreLastComment = null;
			FeedLV.onRefreshComplete();
			if (msg.what != INI.MSG.SUCCESS_CODE)
				return;

			// Keeps the old feed's last two comments, taken from its lastComment and
			// preLastComment fields or else from the list tail (only when the list has more than 1
			// or more than 2 entries), and copies them onto the new feed so they survive the
			// replacement.
			if (feed != null) {
				if (feed.getLastComment() != null) {
					oldLastComment = new Comment(feed.getLastComment());
				} else if (feed.getComments().size() > 1){
					oldLastComment = feed.getComments().get(feed.getComments().size() - 1);
				}

				if (feed.getPreLastComment() != null) {
					oldPreLastComment = new Comment(feed.getPreLastComment());
				} else if(feed.getComments().size() > 2){
					oldPreLastComment = feed.getComments().get(feed.getComments().size() - 2);
				}
			}
			WDFeed wdFeed = (WDFeed) msg.obj;
			feed = wdFeed.getResult();
			// A first page shorter than INI.FEED_COMMENT_PAGE_SIZE means every comment is already
			// present, so paging stops and the footer is removed.
			if (feed.getComments().size() < INI.FEED_COMMENT_PAGE_SIZE){
				isLoadAll = true;
				FeedLV.removeFooterView(moredata);
			}
			else {
				isLoadAll = false;
			}
			// The paging cursor starts at the oldest comment received, or at the current time when
			// there are none.
			if (feed.getComments().size() > 0)lastRequestTime = feed.getComments().get(feed.getComments().size() - 1).getCreatedTime();
			else lastRequestTime = System.currentTimeMillis();

			if (oldLastComment != null)
				feed.setLastComment(oldLastComment);
			if (oldPreLastComment != null)
				feed.setPreLastComment(oldPreLastComment);
			syncLastTowItems();

			fillData();
		}
	};

	protected boolean isLoadAll;

	/**
	 * Called at the end of every refreshHandler message: stops the footer animation, hides the
	 * footer, allows the next page to load and redraws the list with any merged comments.
	 */
	public void loadingFinished() {
		LogWrapper.e(TAG, "----------------loadFinished");
		if (loadingAnimation != null && loadingAnimation.isRunning())
			loadingAnimation.stop();
		moredata.setVisibility(RelativeLayout.GONE);
		isLoading = false;
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles comment requests: action 0 is a posted comment, action 1 a deleted one at
	 * itemPosition. The one-argument constructor leaves itemPosition at 0 and is used only for
	 * posting.
	 */
	@SuppressLint("NewApi")
	class CommentHandler extends Handler {
		private int action;
		private int itemPosition;

		public CommentHandler(int action) {
			this.action = action;
		}

		public CommentHandler(int action, int itemPosition) {
			this.action = action;
			this.itemPosition = itemPosition;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == INI.MSG.SUCCESS_CODE) {
				if (action == 0) {
					// 发送评论成功后 将返回的数据显示在页面上
					et_comment.setText("");
					WD_RS_Comment rsComment = (WD_RS_Comment) msg.obj;
					RS_Comment result = rsComment.getResult();
					User user = result.getUser();
					// The returned user is filled with the nickname and avatar stored in SPTool
					// before display; the reply target comes from the mention fields, whose values
					// may be null.
					user.setNickname(SPTool.getString(FeedDetailActivity_BIG.this,
							"nickname", ""));
					user.setAvatarUrl(SPTool.getString(FeedDetailActivity_BIG.this,
							"avatarUrl", ""));
					Comment comment = new Comment(result.getId(), user,
							result.getText(), 0, result.getCreatedTime(),
							new User(mentionId, mentionNickname, null));
					// Scans from the newest end and inserts after the first comment older than the
					// new one. Example: times [10, 20, 30] and a new comment at 25 insert it at
					// index 2.
					if (feed.getComments().size() > 0) {
						List<Comment> tempComments = feed.getComments();
						for (int i = tempComments.size() - 1; i >= 0; i--) {
							if (comment.getCreatedTime() > tempComments.get(i)
									.getCreatedTime()) {
								tempComments.add(i + 1, comment);
								break;
							}
						}
					} else {
						feed.getComments().add(comment);
					}
					
					feed.setCommentCount(feed.getCommentCount() + 1);

					mentionId = null;
					mentionNickname = null;
					mentionAlias = null;

					fillData();
					hideKeyBoard();
					emoji_layout.setVisibility(RelativeLayout.GONE);
					syncLastTowItems();
					// Jumps to position comments.size() + 2, the row of the last comment when
					// three header rows sit above the comments; with 5 comments that is position
					// 7.
					FeedLV.setSelection(comments.size() - 1 + 3);// 跳至末尾
					FeedLV.removeFooterView(moredata);
			} else if (action == 1) {
				// itemPosition was captured when the long-press dialog opened.
				feed.getComments().remove(itemPosition);
				feed.setCommentCount(feed.getCommentCount() - 1);
				fillData();
				syncLastTowItems();
			}
		}else if ("NotFriend".equals(msg.obj)) {
			WodeUtil.onStrangerAvatarClick(FeedDetailActivity_BIG.this,
					feed.getUser());
		}
	}
}

/**
 * Once every comment is loaded, copies the tail of the comment list into the feed's lastComment
 * and preLastComment fields. With three or more, the last and second-to-last are copied; with
 * exactly two, the last one becomes preLastComment and lastComment is left as it was; fewer
 * changes nothing. Example: [a, b] sets preLastComment to b.
 */
public void syncLastTowItems() {
	if (isLoadAll) {
		if (feed.getComments().size() >= 3) {
			feed.setLastComment(feed.getComments().get(feed.getComments().size() - 1));
			feed.setPreLastComment(feed.getComments().get(feed.getComments().size() - 2));
		}
		if (feed.getComments().size() == 2) {
			feed.setPreLastComment(feed.getComments().get(feed.getComments().size() - 1));
		}
	}
}

	/**
	 * Merges a page of older comments into comments. The cursor moves to the page's last comment
	 * before merging, each result is placed by a scan from the newest end, and any failure or
	 * server error also stops further paging.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == INI.MSG.SUCCESS_CODE) {
				CommentList result = (CommentList) msg.obj;
				List<Comment> resultList = result.getResult();
				if (resultList != null && resultList.size() > 0) {
					lastRequestTime = resultList.get(resultList.size() - 1).getCreatedTime();
					for (int j = 0; j < resultList.size(); j++) {// 老comment
						// A comment whose id is already in the list is skipped; otherwise it goes
						// right after the first entry older than it. Example: list times [10, 20]
						// and a result at 15 insert it at index 1.
						for (int i = comments.size() - 1; i >= 0; i--) {
							if (resultList.get(j).getId()
									.equals(comments.get(i).getId()))
								break;
							if (resultList.get(j).getCreatedTime() > comments.get(i)
									.getCreatedTime()) {
								comments.add(i + 1, resultList.get(j));
								break;
							}
						}
					}
					// Paging stops once the list holds at least as many comments as the feed's
					// count; an empty page stops it as well.
					if (comments.size() >= feed.getCommentCount()) {
						isLoadAll = true;
						FeedLV.removeFooterView(moredata);
					}else isLoadAll = false;
				} else {
					isLoadAll = true;
					FeedLV.removeFooterView(moredata);
				}
				syncLastTowItems();
			}else if (msg.what == INI.MSG.FAILED_CODE || msg.what == INI.MSG.ERROR_SERVER) {
				isLoadAll = true;
				FeedLV.removeFooterView(moredata);
			}
			loadingFinished();
		}
	};

	/**
	 * 点赞请求的结果 action=1：点赞成功，action=2：取消赞成功
	 */
	class LikeHandler extends Handler {
		/**
		 * 1 for a new like and 2 for a removed one, as set by the callers.
		 */
		private int action;
		private String userLikeId;

		public LikeHandler(int action, String userLikeId) {
			this.action = action;
			this.userLikeId = userLikeId;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Action 1 puts the new like at the front of the list, so the current user's like
			// index becomes 0. Action 2 removes the like at myLikePosition, which fillData
			// recomputed from the stored uid, when one was found. Both branches run only on the
			// success code 272.
			if (msg.what != INI.MSG.SUCCESS_CODE)
				return;
			if (action == 1) {
				WD_RS_Like rs_Like = (WD_RS_Like) msg.obj;
				RS_Like result = rs_Like.getResult();

				// The new like is attributed to the current user built from the stored profile;
				// the count goes up even when the feed carries no like list to insert into.
				User u = new User().getUser(FeedDetailActivity_BIG.this);
				Like like = new Like(result.getId(), result.getFeedId(),
						result.getCreatedTime(), u, 0);
				myLikePosition = 0;
				feed.setUserLikeId(like.getId());
				if (feed.getLike() != null)
					feed.getLike().add(0, like);
				feed.setLikeCount(feed.getLikeCount() + 1);
				fillData();
			} else if (action == 2) {
				if (myLikePosition >= 0)
					feed.getLike().remove(myLikePosition);
				feed.setLikeCount(feed.getLikeCount() - 1);
				feed.setUserLikeId(null);
				like_icon_1.setImageResource(R.drawable.icon_like_n);
				if (like_icon_2 != null)
					like_icon_2.setImageResource(R.drawable.icon_like_p);
				fillData();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Order matters: layouts and screen size must exist before fillData, and emojiViewPager must
	 * be found before initViewPager. A Feed passed in the extras is shown at once, then the same
	 * entry is always fetched again from the server.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.activity_feeddetail_big, null);
		setContentLayout(layout);
		// 初始化表情小标
		pointGroup = (RadioGroup) findViewById(R.id.pointGroup);
		emoji_layout = (RelativeLayout) layout.findViewById(R.id.emoji_layout);
		bitmap_icon_default = BitmapFactory.decodeResource(getResources(),
				R.drawable.avatar_default);
		fBitmap = FinalBitmap.create(this);

		getTitleBar().initTitleText(getString(R.string.detail));
		// For the user's own entry the share page opens directly with mode 0. For others,
		// WodeUtil.isFriend is asked with a callback that opens mode 5 for a "stranger" relation
		// and 1 otherwise; when isFriend returns true, mode 1 is also opened right away.
		getTitleBar().initIBRight(R.drawable.selector_icon_more, new OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(FeedDetailActivity_BIG.this);
				if (feed != null) {
					if (feed.getUser()
							.getId()
							.equals(SPTool.getString(
									FeedDetailActivity_BIG.this, "uid", ""))) {
						UIHelper.showSharePage(FeedDetailActivity_BIG.this, feed, 0);
					} else {
						if (WodeUtil.isFriend(FeedDetailActivity_BIG.this,
								feed.getUser().getId(), new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										WD_User wd_User = (WD_User) msg.obj;
										User result = wd_User.getResult();
										if (result.getRelation().equals(
												"stranger")) {
											UIHelper.showSharePage(
													FeedDetailActivity_BIG.this,
													feed,
													5);
										} else {
											UIHelper.showSharePage(
													FeedDetailActivity_BIG.this,
													feed,
													1);
										}
									}
								}))
							UIHelper.showSharePage(FeedDetailActivity_BIG.this,
									feed, 1);
					}
				}
			}
		});

		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						onFinished();
					}
				});

		FeedLV = (RTPullListView) findViewById(R.id.FeedLV);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The "loading more" footer is added once here and hidden; OnLoadingMore adds it back when
		// an earlier handler has removed it.
		moredata = (RelativeLayout) inflater.inflate(R.layout.footer_moredata,
				null);
		progressBarView = moredata.findViewById(R.id.loadmore_foot_progressbar);
		loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
		FeedLV.addFooterView(moredata);
		moredata.setVisibility(RelativeLayout.GONE);

		allLoad = (RelativeLayout) inflater.inflate(R.layout.footer_allload,
				null);
		allLoad.setVisibility(RelativeLayout.INVISIBLE);

		// A page is requested only when online, not already loading, not fully loaded and with at
		// least one comment, since the cursor comes from an existing comment. Offline, the footer
		// is removed and a network error toast is shown.
		FeedLV.setOnLoadMoreListener(new OnLoadingMoreListener() {

			@Override
			public void OnLoadingMore() {
				
				if(CommTool.isNetworkConnected(FeedDetailActivity_BIG.this)){
					if(!isLoading && !isLoadAll && comments.size()>=1){
						if(FeedLV.getFooterViewsCount()<=0)
							FeedLV.addFooterView(moredata);
						isLoading=true;
						moredata.setVisibility(RelativeLayout.VISIBLE);
						loadingAnimation.start();
						getMoreComments(lastRequestTime);
					}
				}else{
					FeedLV.removeFooterView(moredata);
					MyToast.showText(R.string.error_network);
				}
			}
		});
		// Pull-to-refresh refetches the whole entry with the same limits as the first load;
		// getFeedHandler then replaces feed and reruns fillData.
		FeedLV.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogWrapper.e("--Main--", "Refresh");
				if(FeedLV.getFooterViewsCount()<=0)
					FeedLV.addFooterView(moredata);
				NetUtils<WDFeed> netUtils = new NetUtils<WDFeed>(null,
						FeedDetailActivity_BIG.this);
				MyAjaxParams params = new MyAjaxParams();
				params.put("commentLimit", "" + INI.FEED_COMMENT_PAGE_SIZE);
				params.put("likeLimit", "22");
				params.put("v", "201506");
				netUtils.get("/v1/feeds/" + feedid, params, getFeedHandler,
						WDFeed.class, false, false);
			}
		});

		layout_title = new RelativeLayout(this);

		layout_content = new LinearLayout(this);
		layout_content.setOrientation(LinearLayout.VERTICAL);
		layout_content.setPadding(0, 0, 0, CommTool.dpToPx(this, 8));

		layout_likeIcons = new RelativeLayout(this);
		layout_likeIcons.setPadding(0, CommTool.dpToPx(this, 8), 0, CommTool.dpToPx(this, 8));
		layout_likeIcons.setBackgroundColor(getResources().getColor(
				R.color.comm_page_bg));

		layout_title.setVisibility(View.VISIBLE);

		scW = CommTool.getScreenWidth(this);
		scH = CommTool.getScreenHeight(this);

		feedid = getIntent().getStringExtra("feedid");
		listPosition = getIntent().getIntExtra("listPosition", 0);
		// 初始化底部评论条
		commentEtImageBtn = (ImageButton) findViewById(R.id.commentEtImageBtn);
		btn_send = (TextView) findViewById(R.id.btn_send);
		et_comment = (EmojiconEditText) findViewById(R.id.et_comment);

		// 设置文字方向从左到右
		EditText editText = new EditText(this);
		if (Build.VERSION.SDK_INT >= 17) {
			editText.setTextDirection(View.TEXT_DIRECTION_LTR);
		}
		// Forces left-to-right text in the comment box on API 17 and later; the version check
		// keeps older devices from calling setTextDirection.
		if (Build.VERSION.SDK_INT >= 17) {
			et_comment.setTextDirection(View.TEXT_DIRECTION_LTR);
		}
		emojiViewPager = (ViewPager) findViewById(R.id.emojiViewPager);
		initViewPager();
		et_comment.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		commentEtImageBtn.setOnClickListener(this);
		if (getIntent().getExtras() != null)
			feed = (Feed) getIntent().getExtras().getSerializable("feed");
		if (feed != null) {
			fillData();
		}

		// The request is issued inside the overridden start, after super.start, on the thread that
		// calls start. The final flag passed to get differs depending on whether a feed from the
		// intent is already on screen.
		new Thread() {
			@Override
			public synchronized void start() {
				super.start();
				NetUtils<WDFeed> netUtils = new NetUtils<WDFeed>(null, FeedDetailActivity_BIG.this);
				MyAjaxParams params = new MyAjaxParams();
				params.put("commentLimit", "" + INI.FEED_COMMENT_PAGE_SIZE);
				params.put("likeLimit", "22");
				params.put("v", "201506");

				if (feed == null)
					netUtils.get("/v1/feeds/" + feedid, params,
							getFeedHandler, WDFeed.class, false, false);
				else
					netUtils.get("/v1/feeds/" + feedid, params,
							getFeedHandler, WDFeed.class, false, true);
			}
		}.start();
	}
	
	/**
	 * Needs feed and its source to be non-null; it is called several times during each fillData
	 * pass.
	 */
	private boolean isFromBlogbus() {
		return feed.getSource().equals("blogbus");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On result code 74805 the returned feed replaces the current one and the activity
		// finishes at once, passing it back through onFinished.
		if (resultCode == 74805) {
			feed = (Feed) data.getExtras().getSerializable("feed");
			onFinished();
		}
	}

	private TextView tv_location;

	/**
	 * Dispatches clicks by view id for the like icon, the send button, the emoji toggle, the
	 * comment box and the voice controls.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ID_LIKE_1:
		case ID_LIKE_2: {
			// The icon flips before the reply arrives; the model changes only in LikeHandler, and
			// nothing is sent while offline.
			if (feed.getUserLikeId() != null) {

				if (CommTool.isNetworkConnected(this)) {
					like_icon_1.setImageResource(R.drawable.icon_like_n);
					SPTool.getString(this, "uid", "");
					NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(null,
							this);
					util.delete("/v1/feeds/" + feed.getId() + "/like/"
							+ feed.getUserLikeId(), null, new LikeHandler(2,
							feed.getUserLikeId()), WD_RS_Like.class);
				}
			} else {

				if (CommTool.isNetworkConnected(this)) {
					like_icon_1.setImageResource(R.drawable.icon_like_s);
					NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(null,
							this);
					MyAjaxParams params = new MyAjaxParams();
					params.put("feedId", feed.getId());
					util.post("/v1/feeds/" + feed.getId() + "/like",
							params.getParamsJson(), new LikeHandler(1, null),
							WD_RS_Like.class);
				}
			}
			break;
		}
		// An empty box shows a toast without sending. Example with mentionAlias "Tom": the text
		// "@Tom" is stripped to nothing and shows the empty-comment toast, while "@Tom hi" posts "
		// hi" with Tom's id as parent.
		case R.id.btn_send: {
			if (!TextUtils.isEmpty(et_comment.getText())) {
				String commentText = et_comment.getText().toString().trim();
				NetUtils<WD_RS_Comment> util = new NetUtils<WD_RS_Comment>(null,
						this);
				MyAjaxParams params = new MyAjaxParams();

				JSONObject obj;
				// A reply keeps its mention only while the text still starts with "@" plus the
				// recorded alias, and that prefix is stripped from the sent text. Otherwise the
				// mention id is dropped and the comment posts as a plain one.
				if (commentText.trim().startsWith("@" + mentionAlias)) {
					commentText = commentText.substring(("@" + mentionAlias)
							.length());
				} else
					mentionId = null;
				if (TextUtils.isEmpty(commentText)) {
					MyToast.showText(getString(R.string.no_emtpycomment));
					break;
				}
				params.put("text", commentText);
				obj = new JSONObject();
				try {
					// The parent is sent as a JSON string {"id": mentionId} only for replies; the
					// post goes to CommentHandler action 0.
					if (mentionId != null) {
						obj.put("id", mentionId);
						params.put("parent", obj.toString());
					}
					util.post("/v1/feeds/" + feed.getId() + "/comments",
							params.getParamsJson(), new CommentHandler(0),
							WD_RS_Comment.class, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The box is cleared as soon as the request is sent, before the server answers.
				et_comment.setText("");
				break;
			}
			MyToast.showText(getString(R.string.no_emtpycomment));
			break;
		}
		// Toggles between the emoji panel and the soft keyboard, swapping the button icon so it
		// always shows the other mode.
		case R.id.commentEtImageBtn: 
			if (isEmoji) {
				hideKeyBoard();
				emoji_layout.setVisibility(RelativeLayout.VISIBLE);
				isEmoji = false;
				commentEtImageBtn
						.setBackgroundResource(R.drawable.feed_comment_keyboard);
			} else {
				isEmoji = true;
				commentEtImageBtn
						.setBackgroundResource(R.drawable.feed_comment_face);
				emoji_layout.setVisibility(RelativeLayout.GONE);
				et_comment.requestFocus();
				showKeyboard();
			}
			break;
		// Tapping the text box closes the emoji panel and shows the face icon again.
		case R.id.et_comment:
			emoji_layout.setVisibility(RelativeLayout.GONE);
			commentEtImageBtn
					.setBackgroundResource(R.drawable.feed_comment_face);
			
			break;
		case R.id.btn_stop:
			SoundPlayer.getInstance().stop();
			break;
		// Plays the first sound; its progress and state come back through soundPlayHandler tagged
		// with listPosition.
		case R.id.btn_play:
			Sound sound = feed.getSounds().get(0);
			SoundPlayer.getInstance().play(sound, soundPlayHandler,
					listPosition);
			break;
		default:
			break;
		}
	}

	/**
	 * Drives the voice controls from SoundPlayer states: playing shows stop and sets progress,
	 * stopping disables both buttons, stopped shows play again. On stopped it also broadcasts
	 * "im.wode.wode.soundplayer" carrying msg.arg2 as the position.
	 */
	private Handler soundPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogWrapper.e("--main--", msg.arg1 + "|" + msg.arg2);
			switch (msg.what) {
			case SoundPlayer.STATE_playing:
				voice_play.setVisibility(RelativeLayout.INVISIBLE);
				voice_stop.setVisibility(RelativeLayout.VISIBLE);
				voice_stop.setEnabled(true);
				progressBar.setProgress(msg.arg1);
				break;
			case SoundPlayer.STATE_STOPPING:
				voice_stop.setEnabled(false);
				voice_play.setEnabled(false);
				progressBar.setProgress(msg.arg1);
				break;
			case SoundPlayer.STATE_STOPPED:
				voice_play.setEnabled(true);
				voice_play.setVisibility(RelativeLayout.VISIBLE);
				voice_stop.setVisibility(RelativeLayout.INVISIBLE);
				progressBar.setProgress(msg.arg1);
				LogWrapper.e("FeedDetail", "发送音频停止播放广播");
				Intent intent = new Intent("im.wode.wode.soundplayer");
				intent.putExtra("position", msg.arg2);
				intent.putExtra("state", SoundPlayer.STATE_STOPPED);
				sendBroadcast(intent);
				break;
			}
		}
	};

	/**
	 * On a back key press the result is set and finish is called through onFinished; the
	 * ACTION_DOWN case then falls through to ACTION_UP's break, and the event still goes on to
	 * super.dispatchKeyEvent.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: { // 返回键操作
				onFinished();
				break;
			}
			default:
				break;
			}
		case KeyEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns the list position and the current feed, so the caller can update its row. The result
	 * code is 278 when the intent's feedtype equals MainPageActivity.FEEDTYPE_HOT and 275
	 * otherwise.
	 */
	public void onFinished() {
		LogWrapper.e(TAG, "onFinished-----");
		Intent intent = new Intent();
		intent.putExtra("position", listPosition);
		Bundle b = new Bundle();
		b.putSerializable("feed", feed);
		intent.putExtras(b);
		if (getIntent().getIntExtra("feedtype", 0) == MainPageActivity.FEEDTYPE_HOT
				) {
			setResult(278, intent);
		} else {
			setResult(275, intent);
		}
		finish();
	}

}
