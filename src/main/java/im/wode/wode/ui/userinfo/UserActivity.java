/*
 * Shows a user's profile screen: a header with avatar and profile details, four tabs that switch
 * one pull list between feeds, albums, preferences and apps, and a sliding side menu that holds a
 * friends fragment. onCreate builds the views and adapters. Two one-shot layout listeners wait
 * until both the title bar and top layout are measured, then size the info area and load the user.
 * The user comes from local storage plus a refresh when the uid matches the stored one, and from
 * the server otherwise. fillData and setUserInfoText then render mUser. Broadcast receivers and
 * activity results update the avatar, albums and friend state after the screen is built.
 */
package im.wode.wode.ui.userinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.optimizely.Optimizely;
import com.umeng.analytics.MobclickAgent;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Album;
import im.wode.wode.bean.Cover;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.FileSign;
import im.wode.wode.bean.Friend;
import im.wode.wode.bean.Image;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.REQ_SortItem;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WD_User;
import im.wode.wode.broadreceiver.UpdateAlbumCoverReceiver;
import im.wode.wode.broadreceiver.UpdateUserInfoReceiver;
import im.wode.wode.ui.fragment.FriendsFragment;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUploader;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.BreathLight;
import im.wode.wode.widget.CircleImageView;
import im.wode.wode.widget.MySelectPopupWindow;
import im.wode.wode.widget.PullListView;
import im.wode.wode.widget.TitleBar;
import im.wode.wode.widget.slidingmenu.SlidingFragmentActivity;
import im.wode.wode.widget.slidingmenu.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends SlidingFragmentActivity implements OnClickListener {
	/**
	 * The four tab buttons in header order (profile, albums, preferences, apps); an index here
	 * matches currSelected, the refreshBtnState cases and the "type" extra.
	 */
	private TextView[] tabs = new TextView[4];
	private Dialog menuDialog;
	private LoadingDialog dialog;
	/**
	 * Starts at -1 so the first onClick on any tab always passes its "not already selected" check
	 * and performs the full switch.
	 */
	private int currSelected = -1;
	/**
	 * Measured heights of the title bar and top layout, plus the height for the info area worked
	 * out from them; zero until the layout listeners fill them in.
	 */
	private int titleBarH = 0, topLayoutH = 0, height = 0;
	/**
	 * Feeds shown by adapter1; onActivityResult replaces an entry here by position when an edited
	 * feed comes back.
	 */
	private ArrayList<Feed> feedList = new ArrayList<Feed>();
	/**
	 * Albums shown by adapter2, indexed by the "position" extra that the cover receiver and the
	 * album result codes send back.
	 */
	private List<Album> albumList = new ArrayList<Album>();
	/* 请求识别码 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x222, // 相机
			REQUEST_CODE_CROP_IMAGE = 0x333, // 裁剪
			REQUEST_CODE_GALLERY = 0x111, // 相册
			RESULT_EDIT_COLLECT_FOLDER = 0x220, RESULT_DELETE_COLLECT_FOLDER = 0x223, RESULT_RENAME_COLLECT_FOLDER = 0x224, RESULT_FRIEND_SETTING = 0x311;
	/**
	 * Relation of the viewed user to the current user; static, so it outlives this instance, which
	 * is why onCreate resets it before a new profile loads.
	 */
	public static String RELATION = null;

	/* 头像文件 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Tab index from the "type" extra (default 0); used directly as an index into tabs, so it must
	 * be 0 to 3.
	 */
	private int type;
	private PullListView lv;
	private TitleBar tb;
	private CircleImageView avatarImageView;
	private TextView signTv, companyTv, professionTv, constellationTv, sexTv, astroTv, birthdayTv,
			areaTv;
	private RelativeLayout breathLayout, headerView;
	/**
	 * Starts as the "uid" extra and is overwritten by fillData with the loaded user's id;
	 * comparing it with the stored "uid" decides whether this is the signed-in user's own profile.
	 */
	private String userID;
	private LayoutInflater inflater;
	private LinearLayout userInfoLayout;
	private Adapter1 adapter1;
	private Adapter2 adapter2;
	private Adapter3 adapter3;
	private Adapter4 adapter4;
	private MySelectPopupWindow mWindow;
	BreathLight light;
	/**
	 * Shared scratch file for a captured or picked photo; the camera writes to it, the gallery
	 * copy overwrites it, and the crop result is decoded from it.
	 */
	private File mFileTemp;
	/**
	 * Fixed ids given to the views created in code, so that RelativeLayout rules and lookups can
	 * refer to them.
	 */
	@IdRes
	int ID_BREATH_LAYOUT = 0x1234, ID_VERTIAL_LINE = 0x21212;
	private User mUser;
	/**
	 * Set by the profile-update broadcast; onResume consumes it so the header is redrawn only once
	 * per update.
	 */
	private boolean isUserUpdate = false;
	private String localPicPath = null;
	private int picture_oritation = 0;
	/**
	 * True once a server fetch of the user has completed; the breath light is shown on the profile
	 * tab only after this.
	 */
	private boolean isGetUserData = false;
	private FriendsFragment friendsFragment;
	private String umengSource; // 有趣的人友盟事件

	/**
	 * 个人资料更新广播接收器
	 */
	UpdateUserInfoReceiver receiver = new UpdateUserInfoReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			LogWrapper.e("--UserActivity--", "收到广播，用户资料已更新");
			// Only sets a flag; the reload happens in onResume, so an update received while
			// another screen is in front is applied when the user comes back.
			isUserUpdate = true;
		};

	};

	/**
	 * Unregisters both receivers registered in onCreate and stops the breath light animation, then
	 * removes this activity from the app's tracked list that onCreate added it to.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		if (coverReceiver != null) {
			unregisterReceiver(coverReceiver);
		}

		if (light != null) {
			light.stopAni();
		}
		WodeApp.getInstance().remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the user from local storage rather than the network, because the update
		// broadcast means the stored copy has already changed.
		if (isUserUpdate) {
			mUser = SPTool.getUser(this);
			WodeUtil.displayCircleAvatar(UserActivity.this, avatarImageView,
					"http://user-avatars.example/avatars/" + mUser.getAvatarId() + "!108");
			isUserUpdate = false;
			setUserInfoText(mUser);
		}
	}

	/**
	 * Album Cover广播接收器
	 */
	UpdateAlbumCoverReceiver coverReceiver = new UpdateAlbumCoverReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			LogWrapper.e("UserActivity", "CoverReceiver");
			String coverId = intent.getStringExtra("coverId");
			String coverUrl = intent.getStringExtra("coverUrl");
			int position = intent.getIntExtra("position", -1);

			// A position of -1 means the extra was absent; otherwise the album at that index gets
			// a new Cover built from the broadcast id and URL, and the album list is redrawn.
			if (position != -1) {
				Cover cover = new Cover();
				cover.setId(coverId);
				cover.setUrl(coverUrl);
				albumList.get(position).setCover(cover);
				adapter2.notifyDataSetChanged();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the relation left by any earlier profile, so nothing reads a stale value before
		// this user's data arrives.
		RELATION = null;
		umengSource = getIntent().getStringExtra("umengSource");

		// 广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("im.wode.wode.updateuserinfo");
		// Both receivers are registered here and unregistered in onDestroy, so they stay active
		// for the whole life of the activity, including while it is in the background.
		registerReceiver(receiver, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("im.wode.wode.updatealbumcoverreceiver");
		registerReceiver(coverReceiver, filter2);

		// customize the SlidingMenu
		setBehindContentView(R.layout.userinfo_layoutframe);

		// The side menu holds the friends list; its content frame is set above and filled with
		// friendsFragment below.
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(1);
		sm.setTouchModeAbove(2);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.shadowWidth);
		sm.setFadeDegree(0.35f);
		friendsFragment = new FriendsFragment();

		if (mUser != null) {
			friendsFragment.setUserName(mUser.getNickname());
		}

		// On recreation the fragment manager restores the earlier fragment, so a new one is
		// committed only on the first creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.userinfo_layoutframe, friendsFragment).commit();
		}

		// 加载布局
		setContentView(R.layout.xxx_activity_user);

		tb = (TitleBar) findViewById(R.id.tb_userinfo);

		tb.initIBLeft(R.drawable.selector_btn_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv = (PullListView) findViewById(R.id.lv);
		// The "type" extra picks the starting tab, and the "uid" extra picks whose profile is
		// shown.
		type = getIntent().getIntExtra("type", 0);
		userID = getIntent().getStringExtra("uid");

		inflater = LayoutInflater.from(this);
		headerView = (RelativeLayout) inflater.inflate(R.layout.xxx_header, null);
		lv.addHeaderView(headerView);
		userInfoLayout = (LinearLayout) headerView.findViewById(R.id.userInfoLayout);

		this.signTv = (TextView) userInfoLayout.findViewById(R.id.signTv);
		this.constellationTv = (TextView) userInfoLayout.findViewById(R.id.constellationTv);
		this.sexTv = (TextView) userInfoLayout.findViewById(R.id.sexTv);
		this.professionTv = (TextView) userInfoLayout.findViewById(R.id.professionTv);
		this.companyTv = (TextView) userInfoLayout.findViewById(R.id.companyTv);
		this.astroTv = (TextView) userInfoLayout.findViewById(R.id.astroTv);
		this.birthdayTv = (TextView) userInfoLayout.findViewById(R.id.birthdayTv);
		this.areaTv = (TextView) userInfoLayout.findViewById(R.id.areaTv);

		avatarImageView = (CircleImageView) findViewById(R.id.avatarImageView);
		avatarImageView.setOnClickListener(this);

		tabs[0] = (TextView) headerView.findViewById(R.id.profileBtn);
		tabs[1] = (TextView) headerView.findViewById(R.id.collectBtn);
		tabs[2] = (TextView) headerView.findViewById(R.id.favoriteBtn);
		tabs[3] = (TextView) headerView.findViewById(R.id.appBtn);

		for (int i = 0; i < tabs.length; i++) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabs[i]
					.getLayoutParams();
			// Tabs are square, sized from screen width; for example, 1080 px wide gives (int)(1080
			// * 0.134) = 144 px per side.
			params.height = (int) ((float) CommTool.getScreenWidth(this) * 0.134f);
			params.width = (int) ((float) CommTool.getScreenWidth(this) * 0.134f);
		}

		breathLayout = (RelativeLayout) findViewById(R.id.breathLayout);
		// The breath area takes a fifth of the screen height, for example 384 px on a 1920 px
		// screen.
		breathLayout.getLayoutParams().height = (int) ((float) CommTool.getScreenHeight(this) * 0.2f);

		TextView verticalLine = new TextView(this);
		verticalLine.setBackgroundColor(Color.LTGRAY);
		verticalLine.setId(ID_VERTIAL_LINE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1,
				LayoutParams.MATCH_PARENT);
		// A 1 px wide gray line, full height with a 24 px top margin, centred and bottom-aligned
		// in the breath area.
		params.topMargin = 24;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		breathLayout.addView(verticalLine, params);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The animated light fills the breath area; it is started here and stopped in onDestroy.
		light = new BreathLight(this);
		breathLayout.setId(ID_BREATH_LAYOUT);
		breathLayout.addView(light, params2);
		light.startAni();

		final RelativeLayout title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		ViewTreeObserver viewTreeObserver = title_layout.getViewTreeObserver();
		// Mirror of the top layout listener. On this path another user's profile is fetched
		// directly rather than through getUserData, so RELATION and isGetUserData are set here and
		// no tab switch is forced.
		viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			// Per-listener guard: global layout fires on every layout pass, and the listener is
			// never removed, so only the first pass is used.
			boolean isFirst = true;

			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					titleBarH = title_layout.getMeasuredHeight();
					LogWrapper.e("CDH", "Global W:" + title_layout.getMeasuredWidth() + "  H:"
							+ title_layout.getMeasuredHeight());
					// Whichever of the two listeners runs second sees the other height already set
					// and does the load; the first one only records its height.
					if (topLayoutH != 0) {
						int scH = CommTool.getScreenHeight(UserActivity.this);
						int stausBarH = CommTool.getStatusBarHeight(UserActivity.this) == 0 ? 50
								: CommTool.getStatusBarHeight(UserActivity.this);
						// Space left for the info area below the header; for example, a 1920 px
						// screen with top 600, title 150 and status bar 75 gives 1920 - 600 - 150
						// - 75 - 20 = 1075. A status bar height of 0 is replaced by 50.
						height = scH - topLayoutH - titleBarH - stausBarH - 20;
						// For the signed-in user, the stored copy is shown at once and then
						// refreshed without a dialog.
						if (userID.equals(SPTool.getString(UserActivity.this, "uid", ""))) {
							mUser = SPTool.getUser(UserActivity.this);
							fillData();
							// 刷新用户数据
							getUserData(null);
						} else {
							dialog = new LoadingDialog(UserActivity.this);
							dialog.setDialogText(getString(R.string.loading_text));
							NetUtils<WD_User> util = new NetUtils<WD_User>(dialog, UserActivity.this);
							util.get("/v1/users/" + userID, null, new Handler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									WD_User wd_User = (WD_User) msg.obj;
									mUser = wd_User.getResult();
									RELATION = mUser.getRelation();
									isGetUserData = true;
									fillData();
									if (friendsFragment != null) {
										friendsFragment.setUserName(mUser.getNickname());
									}
								};
							}, WD_User.class, false, false);
						}
					}

				}
			}
		});

		final RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		ViewTreeObserver viewTreeObserver2 = topLayout.getViewTreeObserver();
		viewTreeObserver2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			// Same one-shot guard as the title listener; this one records the top layout height.
			boolean isFirst = true;

			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					topLayoutH = topLayout.getMeasuredHeight();
					LogWrapper.e("CDH", "Global W:" + topLayout.getMeasuredWidth() + "  H:"
							+ topLayout.getMeasuredHeight());
					if (titleBarH != 0) {
						int scH = CommTool.getScreenHeight(UserActivity.this);
						int stausBarH = CommTool.getStatusBarHeight(UserActivity.this) == 0 ? 50
								: CommTool.getStatusBarHeight(UserActivity.this);
						height = scH - topLayoutH - titleBarH - stausBarH - 20;
						// Another user is loaded with a loading dialog; passing a non-null dialog
						// also tells getUserData not to save the result as the local user.
						if (userID.equals(SPTool.getString(UserActivity.this, "uid", ""))) {// 是自己的资料
							mUser = SPTool.getUser(UserActivity.this);
							fillData();
							// 刷新用户数据
							getUserData(null);
						} else {
							dialog = new LoadingDialog(UserActivity.this);
							dialog.setDialogText(getString(R.string.loading_text));
							getUserData(dialog);
						}
					}
				}
			}
		});

		// Four placeholder albums are added before the album list is requested: three of type
		// "system" and one "definition".
		Album album1 = new Album();
		album1.setType("system");
		album1.setName("就是要自拍");
		albumList.add(album1);

		Album album2 = new Album();
		album2.setType("system");
		album2.setName("我喜欢");
		albumList.add(album2);

		Album album3 = new Album();
		album3.setType("system");
		album3.setName("我想要");
		albumList.add(album3);

		Album album4 = new Album();
		album4.setType("definition");
		album4.setName("自定义");
		albumList.add(album4);

		// All four adapters are built up front and swapped into the same list view as tabs change;
		// adapter1 and adapter2 share this activity's lists.
		adapter1 = new Adapter1(this, lv, userID, feedList);
		adapter2 = new Adapter2(this, lv, userID, albumList, umengSource);
		adapter3 = new Adapter3(this, userID);
		adapter4 = new Adapter4(this, userID, umengSource);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}
		// Selects the starting tab through the normal click path; its data is then loaded below
		// only for the feed and preferences tabs.
		onClick(tabs[type]);
		if (type == 0)// 加载第一页数据
		{
			adapter1.getFirstFeedPage();
		} else if (type == 2) {
			lv.setAdapter(adapter3);
			adapter3.requestUserPreference();
		}

		// 填充自定义弹窗
		mWindow = new MySelectPopupWindow(this);

		// 检测SD是否可用
		String state = Environment.getExternalStorageState();
		// The temp photo goes on external storage when it is mounted and in the app's private
		// files directory otherwise.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(this.getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		// Registers this activity with the app; onDestroy removes it again.
		WodeApp.getInstance().add(this);
	}

	/**
	 * 获取用户资料
	 */
	public void getUserData(final Dialog dialog) {
		// A null dialog means a silent refresh of the signed-in user, whose result is also saved
		// locally; a non-null dialog means another user's profile. On success the user is
		// rendered, the relation is recorded and, unless the starting tab was preferences, the
		// profile tab is selected.
		NetUtils<WD_User> util = new NetUtils<WD_User>(dialog, this);
		util.get("/v1/users/" + userID, null, new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				WD_User wd_User = (WD_User) msg.obj;
				mUser = wd_User.getResult();
				RELATION = mUser.getRelation();
				fillData();
				// Only the signed-in user's own data is written back to local storage.
				if (dialog == null) {
					SPTool.saveUser(UserActivity.this, mUser);
				}

				isGetUserData = true;
				if (currSelected == 0) {
					breathLayout.setVisibility(View.VISIBLE);
				}

				// Starting on the preferences tab keeps that tab; any other start is moved to the
				// profile tab once the data is in.
				if (type != 2) {
					onClick(tabs[0]);
				}
			};
		}, WD_User.class, false, false);
	}

	// 从相册中选取图片
	private void openGallery() {
		// The picked image comes back in onActivityResult under REQUEST_CODE_GALLERY, where it is
		// copied into mFileTemp and cropped.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * 填充用户信息
	 * 
	 * @param user
	 *            用户信息实体
	 */
	private void setUserInfoText(User user) {
		// Each optional field gets its own TextView, which is shown with the value or set to GONE
		// when the value is missing, so the header collapses around absent fields. A null user
		// leaves everything unchanged.
		System.out.println("pro setuser");
		if (user != null) {
			User uInfo = user;
			if (user.getNickname() != null)
				tb.initTitleText(WodeApp.getInstance().getAliasByUser(user));
			System.out.println("user===>" + user);

			// A sign of null, "null" or empty hides the line; otherwise it is wrapped in curly
			// quotes with a space on each side, for example hi becomes ' “hi” '.
			if (uInfo.getSign() != null && !uInfo.getSign().equals("null")
					&& !uInfo.getSign().equals("")) {
				signTv.setVisibility(View.VISIBLE);
				StringBuffer sb = new StringBuffer(" “");
				sb.append(uInfo.getSign());
				sb.append("” ");
				signTv.setText(sb.toString());
			} else {
				signTv.setVisibility(View.GONE);
			}

			// Sex is coded as "0" for 女 and "1" for 男; any other value, including null, hides the
			// field.
			if (uInfo.getSex() != null && uInfo.getSex().equals("0")) {
				sexTv.setText("女");
				sexTv.setVisibility(View.VISIBLE);
			} else if (uInfo.getSex() != null && uInfo.getSex().equals("1")) {
				sexTv.setText("男");
				sexTv.setVisibility(View.VISIBLE);
			} else {
				sexTv.setVisibility(View.GONE);
			}

			if (uInfo.getConstellation() != null && !uInfo.getConstellation().equals("null")
					&& !uInfo.getConstellation().equals("")) {
				constellationTv.setVisibility(View.VISIBLE);
				constellationTv.setText(uInfo.getConstellation());
			} else {
				constellationTv.setVisibility(View.GONE);
			}

			if (uInfo.getAstro() != null && !uInfo.getAstro().equals("null")
					&& !uInfo.getAstro().equals("")) {
				astroTv.setText(uInfo.getAstro());
				astroTv.setVisibility(View.VISIBLE);
			} else {
				astroTv.setVisibility(View.GONE);
			}

			// A birthday of 0 means unset. Other values are seconds since the epoch, multiplied by
			// 1000 for Date and shown as month/day in the device time zone.
			if (uInfo.getBirthday() == 0) {
				birthdayTv.setVisibility(View.GONE);
			} else {
				long birthday = uInfo.getBirthday() * 1000L;
				SimpleDateFormat format = new SimpleDateFormat("MM/dd");
				String bir = format.format(new Date(birthday));
				birthdayTv.setText(bir);
				birthdayTv.setVisibility(View.VISIBLE);
			}

			// The area is the city, then a comma and the district when a district is present: "A"
			// and "B" give "A,B", and a null city with district "B" gives ",B".
			String area = "";
			if (uInfo.getCity() != null) {
				area = area + uInfo.getCity();
			}
			if (uInfo.getDistrict() != null) {
				area += ("," + uInfo.getDistrict());
			}
			// The field is hidden only when the built text is exactly ",", which happens when both
			// city and district are non-null and empty.
			if (!area.equals(",")) {
				areaTv.setText(area);
				areaTv.setVisibility(View.VISIBLE);
			} else {
				areaTv.setVisibility(View.GONE);
			}

			if (uInfo.getPrefession() != null && !uInfo.getPrefession().equals("")) {
				professionTv.setText(uInfo.getPrefession());
				professionTv.setVisibility(View.VISIBLE);
			} else {
				professionTv.setVisibility(View.GONE);
			}

			if (uInfo.getCompany() != null && !uInfo.getCompany().equals("")) {
				companyTv.setText(uInfo.getCompany());
				companyTv.setVisibility(View.VISIBLE);
			} else {
				companyTv.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Renders mUser into the title bar, header and side menu. The right title button depends on
	 * whose profile this is: settings for the signed-in user, "more" for friends and secret
	 * friends, and accept or add-friend for strangers. mUser must be set before this is called.
	 */
	private void fillData() {
		WodeUtil.displayCircleAvatar(
				this,
				avatarImageView,
				"http://user-avatars.example/avatars/"
						+ mUser.getAvatarId() + "!108");
		// Replaces the intent's uid with the loaded user's id, so the ownership checks below and
		// in onClick use the server's id.
		userID = mUser.getId();
		// The stored "uid" identifies the signed-in user; a match means this is their own profile.
		if (userID.equals(SPTool.getString(this, "uid", ""))) {
			tb.initTVRight(getString(R.string.setting), new OnClickListener() {

				@Override
				public void onClick(View v) {
					UIHelper.showSettingPage(UserActivity.this);
				}
			});
		} else if (mUser.getRelation().equals("friend")
				|| mUser.getRelation().equals("secretFriend")) {
			tb.initTVRight(getString(R.string.more), new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The friend object is given the user's id and nickname before it is passed
					// on, so the settings screen has them.
					mUser.getFriend().setId(mUser.getId());
					mUser.getFriend().setNickname(mUser.getNickname());

					UIHelper.showFriendSettingActivity(UserActivity.this, mUser.getFriend(), -1);
				}
			});
		} else if (mUser.getRelation().equals("stranger")) {
			// A stranger reached from the message list can be accepted directly; from anywhere
			// else the button starts an add-friend dialog.
			String from = getIntent().getStringExtra("from");
			if ("messageList".equals(from)) {
				tb.initTVRight(getString(R.string.accept), new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(UserActivity.this,
								"addfriend_android", umengSource);

						// PUTs the action "accept" for targetUid to the signed-in user's
						// friendships. On the response the right button becomes a friends icon
						// that reloads the side-menu list and opens the menu.
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("targetUid", userID);
							jsonObj.put("action", "accept");
							NetUtils<JsonBase> util = new NetUtils<JsonBase>(null, UserActivity.this);
							util.put("/v1/friends/" + SPTool.getUid(UserActivity.this)
									+ File.separator + "friendships", jsonObj, new Handler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									tb.initIBRight(R.drawable.btn_friends_orange,
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													friendsFragment.requestFriends();
													getSlidingMenu().toggle();
												}
											});
								};
							}, JsonBase.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				tb.initTVRight(getString(R.string.addFriends), new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The extra analytics event is sent only when the screen was opened from
						// the source "有趣的人".
						if ("有趣的人".equals(umengSource)) {
							Optimizely.trackEvent("funnyfriend_add_friend");
						}
						MobclickAgent.onEvent(UserActivity.this,
								"addfriend_android", umengSource);
						UIHelper.showAddFriendDialog(UserActivity.this, userID);
					}
				});
			}
		}

		tb.initTitleText(WodeApp.getInstance().getAliasByUser(mUser));

		// Applies the height worked out by the layout listeners; before they run it is 0.
		userInfoLayout.getLayoutParams().height = height;
		// The breath light appears only on the profile tab and only after a server fetch has
		// completed.
		if (currSelected == 0 && isGetUserData) {
			breathLayout.setVisibility(View.VISIBLE);
		}

		setUserInfoText(mUser);
		if (friendsFragment != null) {
			if (mUser.getNickname() != null)
				friendsFragment.setUserName(mUser.getNickname());
		}
	}

	/**
	 * Tab clicks only switch when the tab is not already selected. Each switch sets the adapter,
	 * divider and header visibility for the list. The call at the end repaints the tab buttons for
	 * the current selection in every case, including avatar clicks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.avatarImageView:
				// On their own avatar the user picks camera or gallery. Both paths end in the crop
				// request handled in onActivityResult.
				if (userID.equals(SPTool.getString(this, "uid", ""))) {
					menuDialog = CommTool.showAvatarSelectDialog(
							UserActivity.this,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									CommTool.takePicture(UserActivity.this, mWindow, mFileTemp,
											REQUEST_CODE_TAKE_PICTURE);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									openGallery();
								}
							});
				} else {
					// On someone else's avatar, the avatar view's screen position and size are
					// passed with the image URL to the picture viewer.
					List<Image> images = new ArrayList<Image>();
					Image image = new Image();
					int[] location = new int[2];
					avatarImageView.getLocationOnScreen(location);
					image.setWidth(avatarImageView.getWidth());
					image.setHeight(avatarImageView.getHeight());
					image.setLocationX(location[0]);
					image.setLocationY(location[1]);
					images.add(image);

					// mUser is null until the user has loaded, so a tap before then does nothing.
					if (mUser != null) {
						UIHelper.showOnlinePictureViewActivity(UserActivity.this,
								new String[] { "http://user-avatars.example/avatars/"
										+ mUser.getAvatarId() + "!108" }, 0, "avatar", images);
					}
				}

				break;
			case R.id.profileBtn:// 个人简介
				if (currSelected != 0) {
					if ("有趣的人".equals(umengSource)) {
						Optimizely.trackEvent("funnyfriend_userline");
					}
					// Repaints using the previous selection, which does nothing while it is still
					// -1; the final repaint below paints the new tab.
					refreshBtnState(currSelected);
					// The profile tab puts the list in its "up" mode with a 1 px divider and shows
					// the info header; the other tabs use the normal mode, no divider and a hidden
					// header.
					lv.toUp();
					currSelected = 0;
					lv.setAdapter(adapter1);
					lv.setDividerHeight(1);
					userInfoLayout.setVisibility(View.VISIBLE);
					if (isGetUserData) {
						breathLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.collectBtn:// 收藏夹
				if (currSelected != 1) {
					if ("有趣的人".equals(umengSource)) {
						Optimizely.trackEvent("funnyfriend_album_click");
					}
					refreshBtnState(currSelected);
					lv.toNormalLV();
					currSelected = 1;
					lv.setAdapter(adapter2);
					lv.setDividerHeight(0);
					userInfoLayout.setVisibility(View.GONE);
					breathLayout.setVisibility(View.GONE);
					// Albums are requested again each time this tab is entered.
					adapter2.requestAlbumList();
				}
				// Hides the feed adapter's load-more footers whenever a non-profile tab is
				// clicked, even if that tab was already selected.
				adapter1.hideAllLoadFooter();
				break;
			case R.id.favoriteBtn:// 偏好
				if (currSelected != 2) {
					if ("有趣的人".equals(umengSource)) {
						Optimizely.trackEvent("funnyfriend_pref_click");
					}
					lv.toNormalLV();
					currSelected = 2;
					lv.setAdapter(adapter3);
					lv.setDividerHeight(0);
					userInfoLayout.setVisibility(View.GONE);
					breathLayout.setVisibility(View.GONE);
				}
				adapter1.hideAllLoadFooter();
				break;
			case R.id.appBtn:// 应用
				if (currSelected != 3) {
					if ("有趣的人".equals(umengSource)) {
						Optimizely.trackEvent("funnyfriend_connect_click");
					}
					lv.toNormalLV();
					currSelected = 3;
					// Apps are fetched only when the list is null or empty, so returning to the
					// tab reuses the loaded list.
					if (adapter4.getList() == null || adapter4.getList().size() == 0) {
						adapter4.requestApps();
					}

					lv.setAdapter(adapter4);
					lv.setDividerHeight(0);
					userInfoLayout.setVisibility(View.GONE);
					breathLayout.setVisibility(View.GONE);
					refreshBtnState(currSelected);
				}

				adapter1.hideAllLoadFooter();
				break;
			default:
				break;
		}
		// Runs after every click, so the button colours always match currSelected.
		refreshBtnState(currSelected);
	}

	/**
	 * Request codes checked together with RESULT_OK in onActivityResult to refresh the preferences
	 * and apps adapters.
	 */
	public static final int REQUEST_FAVORITY = 52;
	public static final int REQUEST_APPS = 53;

	/**
	 * 刷新按钮状态
	 * 
	 * @param selected
	 *            位置
	 */
	private void refreshBtnState(int selected) {
		// The selected tab gets the orange background and white text, and the other three get gray
		// with black text. Any value outside 0 to 3, such as the initial -1, leaves the buttons
		// unchanged.
		switch (selected) {
			case 0:
				tabs[0].setBackgroundResource(R.drawable.oval_orange);
				tabs[1].setBackgroundResource(R.drawable.oval_gray);
				tabs[2].setBackgroundResource(R.drawable.oval_gray);
				tabs[3].setBackgroundResource(R.drawable.oval_gray);
				tabs[0].setTextColor(getResources().getColor(R.color.white));
				tabs[1].setTextColor(getResources().getColor(R.color.black));
				tabs[2].setTextColor(getResources().getColor(R.color.black));
				tabs[3].setTextColor(getResources().getColor(R.color.black));
				break;
			case 1:
				tabs[0].setBackgroundResource(R.drawable.oval_gray);
				tabs[1].setBackgroundResource(R.drawable.oval_orange);
				tabs[2].setBackgroundResource(R.drawable.oval_gray);
				tabs[3].setBackgroundResource(R.drawable.oval_gray);
				tabs[0].setTextColor(getResources().getColor(R.color.black));
				tabs[1].setTextColor(getResources().getColor(R.color.white));
				tabs[2].setTextColor(getResources().getColor(R.color.black));
				tabs[3].setTextColor(getResources().getColor(R.color.black));
				break;
			case 2:
				tabs[0].setBackgroundResource(R.drawable.oval_gray);
				tabs[1].setBackgroundResource(R.drawable.oval_gray);
				tabs[2].setBackgroundResource(R.drawable.oval_orange);
				tabs[3].setBackgroundResource(R.drawable.oval_gray);
				tabs[0].setTextColor(getResources().getColor(R.color.black));
				tabs[1].setTextColor(getResources().getColor(R.color.black));
				tabs[2].setTextColor(getResources().getColor(R.color.white));
				tabs[3].setTextColor(getResources().getColor(R.color.black));
				break;
			case 3:
				tabs[0].setBackgroundResource(R.drawable.oval_gray);
				tabs[1].setBackgroundResource(R.drawable.oval_gray);
				tabs[2].setBackgroundResource(R.drawable.oval_gray);
				tabs[3].setBackgroundResource(R.drawable.oval_orange);
				tabs[0].setTextColor(getResources().getColor(R.color.black));
				tabs[1].setTextColor(getResources().getColor(R.color.black));
				tabs[2].setTextColor(getResources().getColor(R.color.black));
				tabs[3].setTextColor(getResources().getColor(R.color.white));
				break;
			default:
				break;
		}
	}

	/**
	 * Exposes which tab is shown (-1 before any tab is selected), so code holding this activity
	 * can tell which tab is active.
	 */
	public int getCurrSelected() {
		return currSelected;
	}

	/**
	 * Two passes: first an if/else chain keyed mostly on custom result codes from feed, album and
	 * friend screens; then a separate switch for RESULT_OK photo requests that chains camera or
	 * gallery into crop and then upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A returned feed replaces the entry at its position (remove, then insert at the same
		// index), and the feed cache is saved either way.
		if (resultCode == 275) {
			int position = intent.getIntExtra("position", -1);
			LogWrapper.e("--ActivityResult--", "position:" + position);
			Feed feed = (Feed) intent.getExtras().getSerializable("feed");
			if (position != -1) {
				if (feedList.size() > 0)
					feedList.remove(position);

				if (feed != null)
					feedList.add(position, feed);

				adapter1.notifyDataSetChanged();
				LogWrapper.e("--notify--", position + "");
			}

			// 保存数据
			adapter1.saveData();

			// 检查音频播放状态
			adapter1.checkSoundState(position - 1);
		} else if (resultCode == RESULT_EDIT_COLLECT_FOLDER) {// 设置Cover封面
			LogWrapper.e("UserActivity", "设置cover");
			// refresh starts from the "isRearranged" extra and becomes true on a name change, a
			// newly set cover or a cleared cover; only then is the list redrawn and the album
			// synced.
			boolean refresh = intent.getBooleanExtra("isRearranged", false); // 是否有刷新数据需求

			int position = intent.getIntExtra("position", -1); // 传过来的position

			String name = intent.getStringExtra("name");
			String coverId = intent.getStringExtra("coverId");

			// The name check runs before the -1 check, so it reads albumList at the given position
			// whenever the list is not empty.
			if (albumList.size() > 0) {
				if (!name.equals(albumList.get(position).getName())) {
					refresh = true;
					albumList.get(position).setName(name);
				}
			}

			if (position != -1) {
				Cover cover = (Cover) intent.getSerializableExtra("cover"); // 传过来的cover对象
				if (cover != null) {// 需要设置cover
					// A returned cover is applied only when the album has none yet; an album that
					// already has a cover keeps it.
					if (albumList.size() >= (position + 1)) {
						if (albumList.get(position).getCover() == null) {
							albumList.get(intent.getIntExtra("position", 0)).setCover(cover);
							refresh = true;
						}
					}
				} else {// 不需要设置cover
					// A null cover means the album's cover is cleared; this branch always sets
					// refresh when the album entry is present.
					if (albumList != null) {
						if (albumList.get(position) != null) {
							refresh = true;
						}
					}
					albumList.get(position).setCover(null);
				}

				if (refresh) {
					adapter2.notifyDataSetChanged();

					List<String> sequence = intent.getStringArrayListExtra("seq"); // 得到传回的图片序列

					@SuppressWarnings("unchecked")
					List<REQ_SortItem> sortList = (List<REQ_SortItem>) intent.getExtras()
							.getSerializable("sortList");

					// Sends the returned photo ordering for this album to the server.
					requestSyncGroup(position, sequence, name, coverId, sortList); // 将排序提交至后台
				}
			}
		} else if (resultCode == RESULT_DELETE_COLLECT_FOLDER) {
			int position = intent.getIntExtra("position", -1);
			if (position != -1) {
				// Removing by index shifts later albums down, so positions held elsewhere for
				// later albums move by one.
				albumList.remove(position);
				adapter2.notifyDataSetChanged();
			}
		} else if (resultCode == RESULT_RENAME_COLLECT_FOLDER) {
			int position = intent.getIntExtra("position", -1);
			if (position != -1) {
				String newFloderName = intent.getStringExtra("newFolderName");
				albumList.get(position).setName(newFloderName);
				adapter2.notifyDataSetChanged();
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FAVORITY) {
			adapter3.refreshData();
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_APPS) {
			MyToast.showText(R.string.bindSuccess);
			adapter4.requestApps();
		} else if (resultCode == RESULT_FRIEND_SETTING) {
			// If the friend was deleted the profile closes; otherwise the updated friend is stored
			// on mUser and a non-empty alias becomes the title.
			boolean isDelete = intent.getBooleanExtra("isDelete", false);
			if (isDelete) {
				finish();
			} else {
				Friend friend = (Friend) intent.getSerializableExtra("friend");
				if (friend != null) {
					mUser.setFriend(friend);
					if (!TextUtils.isEmpty(friend.getAlias()))
						tb.initTitleText(friend.getAlias());
				}
			}
		}
		// Runs separately from the chain above, so it is reached for any RESULT_OK, including the
		// two request codes already handled there.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 拍照
			case REQUEST_CODE_TAKE_PICTURE:
				// The camera has written to mFileTemp, which is then handed to the crop screen.
				WodeUtil.startCropImage(this, mFileTemp, REQUEST_CODE_CROP_IMAGE);
				break;
			// 裁剪后的图片
			case REQUEST_CODE_CROP_IMAGE:
				if (menuDialog != null)
					menuDialog.dismiss();
				// The crop screen returns the path in "image-path"; a null path skips both the
				// preview and the upload.
				localPicPath = intent.getStringExtra("image-path");
				LogWrapper.e("--Crop--", "从相册选择了头像." + localPicPath);
				if (localPicPath != null) {
					// The preview is decoded from mFileTemp at a 108x108 target, while the upload
					// uses the returned path.
					Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(mFileTemp.getPath(),
							108, 108);
					if (bitmap != null) {// 头像不为空
						avatarImageView.setImageBitmap(bitmap);

						// 上传到服务器
						FileUploader fileUploader = new FileUploader(new String[] { localPicPath },
								null, null, "avatar", new Handler() {
									public void handleMessage(android.os.Message msg) {
										super.handleMessage(msg);
										if (msg.what == FileUploader.UPLOAD_SUCCESS) {
											// 上传文件成功
											@SuppressWarnings("unchecked")
											List<FileSign> fileSignList = (List<FileSign>) msg.obj;
											NetUtils<WD_User> util = new NetUtils<WD_User>(null,
													UserActivity.this);
											MyAjaxParams params = new MyAjaxParams();
											if (fileSignList != null && fileSignList.size() > 0) {
												String url = fileSignList.get(0).getUrl();
												// The new avatar id is the file name of the first
												// uploaded URL; it is stored on mUser and saved
												// locally before the server PUT.
												String avatarid = FileUtils.getFileName(url);
												LogWrapper.e("--url--", url);
												LogWrapper.e("--avatarid", avatarid);
												params.put("avatarId", avatarid);

												mUser.setAvatarId(avatarid);
												SPTool.saveUser(UserActivity.this, mUser);
											}

											// The PUT to the signed-in user's record is sent after
											// every successful upload; its params hold avatarId
											// only when the upload returned at least one file.
											util.put("/v1/users/" + SPTool.getUid(UserActivity.this),
													params.getParamsJson(), new Handler() {
														public void handleMessage(
																android.os.Message msg) {
															super.handleMessage(msg);
															LogWrapper
																	.e("--UserActivity--", "后台更新头像成功!");
														};
													}, WD_User.class);
										}
									}
								});
						fileUploader.uploadFiles();
					}
				}

				break;
			// 相册
			case REQUEST_CODE_GALLERY:
				// The picked image is copied into mFileTemp so the crop always works on a local
				// file, whatever the source URI.
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					inputStream = getContentResolver().openInputStream(intent.getData());
					fileOutputStream = new FileOutputStream(mFileTemp);
					CommTool.copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();

					WodeUtil.startCropImage(this, mFileTemp, REQUEST_CODE_CROP_IMAGE);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// These closes also cover the case where opening or copying throws before the
					// explicit closes above run.
					FileUtils.closeQuietly(inputStream);
					FileUtils.closeQuietly(fileOutputStream);
				}
				break;
			}
		}
	}

	/**
	 * Builds a JSON body whose only field is "photos", an array of {id, sort} entries from
	 * sortList, and PUTs it to the album's path using the album's id. A null sortList sends an
	 * empty object.
	 */
	private void requestSyncGroup(int position, List<String> sequence, String name, String coverId,
			List<REQ_SortItem> sortList) {
		NetUtils<JsonBase> util = new NetUtils<JsonBase>(dialog, this);
		JSONObject obj = new JSONObject();
		Album album = albumList.get(position);
		if (sortList != null) {
			try {
				JSONArray jArr2 = new JSONArray();
				for (int j = 0; j < sortList.size(); j++) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("id", sortList.get(j).getId());
					jsonObj.put("sort", sortList.get(j).getSort());
					jArr2.put(jsonObj);
				}
				obj.put("photos", jArr2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The handler has no handleMessage override, so the response does not change this screen.
		util.put("/v1/favorites/albums/" + album.getId(), obj, new Handler() {

		}, JsonBase.class);
	}
}
