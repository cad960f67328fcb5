/*
 * Lets the user choose who can see a post, through four buttons, and whether to also share to
 * Weibo or the friends circle. The choice goes back to the caller as a result. Buttons 1 and 4 set
 * the type directly with an empty list ("deny" and "allow"). Buttons 2 and 3 open
 * Permission_FriendActivity, and onActivityResult sets the list and the type from its result code.
 * refresh repaints the buttons from selectIndex. The tick button returns permissionList,
 * shareToWeibo and shareToFriend with code 10 for "allow" and 11 otherwise.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.conf.INI;
import im.wode.wode.util.LogWrapper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公开权限设置
 */
public class PermissionActivity extends BaseActivity implements View.OnClickListener {

	// 允许
	public static final int RESULT_SELECT_PERMISSION_ALLOW = 10;
	// 拒绝
	public static final int RESULT_SELECT_PERMISSION_DENY = 11;

	/**
	 * Connector bars whose margins are set once the buttons have been laid out.
	 */
	private TextView bg_permission_1, bg_permission_4;

	// 用户选择四个参数的控件
	private ImageButton[] ivs = new ImageButton[4];
	private CheckBox cb_sina, cb_friend;

	/**
	 * Index 0–3 into ivs, tvs, bg_normal and bg_selected; starts on the first button.
	 */
	private int selectIndex = 0;
	// 正常状态下的四张背景图
	private int[] bg_normal = {R.drawable.selector_permission_btn_1, R.drawable.selector_permission_btn_2, R.drawable.selector_permission_btn_3, R.drawable.selector_permission_btn_4};
	// 选中状态的四张背景图
	private int[] bg_selected = {R.drawable.selector_permission_btn_1_p, R.drawable.selector_permission_btn_2_p, R.drawable.selector_permission_btn_3_p, R.drawable.selector_permission_btn_4_p};
	// 四个类型的TextView
	private TextView[] tvs = new TextView[4];

	/**
	 * Sent back under "permissionList". Buttons 1 and 4 reset it to empty; a friend-picker result
	 * replaces it.
	 */
	private ArrayList<String> permissionList = new ArrayList<String>();
	/**
	 * "allow" or "deny"; decides the result code on confirm.
	 */
	private String permissionType = "deny";
	// 分享到微博
	private boolean shareToWeibo = false;
	// 分享到朋友圈
	private boolean shareToFriend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_permission);
		getTitleBar().initTitleText(R.string.permission_title);
		getTitleBar().initIBLeft(R.drawable.icon_corss_orange, new View.OnClickListener() {

			@Override
			public void onClick(View p1) {
				finish();
			}
		});
		getTitleBar().initIBRight(R.drawable.icon_tick, new View.OnClickListener() {

			@Override
			public void onClick(View p1) {
				if (permissionType != null) {
					Intent i = new Intent();
					i.putStringArrayListExtra("permissionList", permissionList);
					i.putExtra("shareToWeibo", shareToWeibo);
					i.putExtra("shareToFriend", shareToFriend);
					// For example, button 4 sends 10 and button 1 sends 11.
					if (permissionType.equals("allow")) {
						setResult(RESULT_SELECT_PERMISSION_ALLOW, i);
					} else {
						setResult(RESULT_SELECT_PERMISSION_DENY, i);
					}
				}
				finish();
			}
		});

		findViews();
		initViews();
		// Button sizes exist only after layout, so the bar is placed in the first layout pass;
		// isFirst makes later passes do nothing. With left 20 and width 60 the margin is 50, which
		// puts the bar's start at the button's center. The height of 26 is in pixels.
		ivs[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isFirst = true;

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 26);
					p1.leftMargin = ivs[0].getWidth() / 2 + ivs[0].getLeft();
					p1.addRule(RelativeLayout.CENTER_VERTICAL);
					bg_permission_1.setLayoutParams(p1);
				}
			}
		});

		ivs[3].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isFirst = true;

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 26);
					// Keeps the last bar clear of the whole width of the fourth button.
					p2.rightMargin = ivs[3].getWidth();
					p2.addRule(RelativeLayout.CENTER_VERTICAL);
					bg_permission_4.setLayoutParams(p2);
				}
			}
		});
		// Paints the first button as selected at start.
		refresh();
	}

	private void initViews() {
		// Both flags start false, so both boxes start unchecked.
		cb_sina.setChecked(shareToWeibo);
		cb_friend.setChecked(shareToFriend);
		cb_sina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking the box without a valid authorization starts Weibo authorization.
					// The flag is then set by paListener.onComplete.
					ShareSDK.initSDK(PermissionActivity.this, INI.SHARDSDK_APPKEY);
					Platform weibo = ShareSDK.getPlatform(PermissionActivity.this, SinaWeibo.NAME);
					// With a valid authorization the post is synced; otherwise once Weibo
					// authorizes (paListener).
					if (weibo.isValid()) {
						shareToWeibo = true;
					} else {
						weibo.setPlatformActionListener(paListener);
						weibo.SSOSetting(false);
						weibo.authorize();
					}
				} else {
					shareToWeibo = false;
				}
			}
		});

		cb_friend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					shareToFriend = true;
				} else {
					shareToFriend = false;
				}
			}
		});
	}

	private void refresh() {
		for (int i = 0; i < ivs.length; i++) {
			if (i == selectIndex) {
				ivs[i].setBackgroundResource(bg_selected[i]);
				tvs[i].setTextColor(Color.BLACK);
			} else {
				ivs[i].setBackgroundResource(bg_normal[i]);
				tvs[i].setTextColor(getResources().getColor(R.color.text_gray_1));
			}
		}
	}

	private void findViews() {
		bg_permission_1 = (TextView) findViewById(R.id.bg_permission_1);
		bg_permission_4 = (TextView) findViewById(R.id.bg_permission_4);
		ivs[0] = (ImageButton) findViewById(R.id.icon_permission_1);
		ivs[1] = (ImageButton) findViewById(R.id.icon_permission_2);
		ivs[2] = (ImageButton) findViewById(R.id.icon_permission_3);
		ivs[3] = (ImageButton) findViewById(R.id.icon_permission_4);
		ivs[0].setOnClickListener(this);
		ivs[1].setOnClickListener(this);
		ivs[2].setOnClickListener(this);
		ivs[3].setOnClickListener(this);
		tvs[0] = (TextView) findViewById(R.id.tv_1);
		tvs[1] = (TextView) findViewById(R.id.tv_2);
		tvs[2] = (TextView) findViewById(R.id.tv_3);
		tvs[3] = (TextView) findViewById(R.id.tv_4);

		cb_sina = (CheckBox) findViewById(R.id.cb_sina);
		cb_friend = (CheckBox) findViewById(R.id.cb_friends);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.icon_permission_1 :
				permissionType = "deny";
				// A new empty list, so any list from the friend picker is dropped.
				permissionList = new ArrayList<String>();
				selectIndex = 0;
				refresh();
				break;
			case R.id.icon_permission_2 :
				// 选择可见的好友
				i = new Intent();
				// Set before the picker opens. If the picker comes back with neither code,
				// onActivityResult restores the type from selectIndex.
				permissionType = "allow";
				i.setClass(PermissionActivity.this, Permission_FriendActivity.class);
				i.putExtra("title", getString(R.string.permission_2));
				i.putExtra("pageFlag", 1);
				// Buttons 2 and 3 both use request code 1. Only the picker's result code tells the
				// outcome apart.
				startActivityForResult(i, 1);
				break;
			case R.id.icon_permission_3 :
				// 对指定好友不可见
				i = new Intent();
				i.setClass(PermissionActivity.this, Permission_FriendActivity.class);
				i.putExtra("title", getString(R.string.permission_3));
				i.putExtra("pageFlag", 1);
				startActivityForResult(i, 1);
				break;
			case R.id.icon_permission_4 :
				permissionType = "allow";
				permissionList = new ArrayList<String>();
				selectIndex = 3;
				refresh();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == PermissionActivity.RESULT_SELECT_PERMISSION_ALLOW) {
			// 对指定好友可见
			permissionType = "allow";
			permissionList = intent.getStringArrayListExtra("permissionList");
			selectIndex = 1;
			refresh();
		} else if (resultCode == PermissionActivity.RESULT_SELECT_PERMISSION_DENY) {
			// 对指定好友不可见
			permissionType = "deny";
			permissionList = intent.getStringArrayListExtra("permissionList");
			selectIndex = 2;
			refresh();
		} else {
			// A cancelled picker keeps the old button. For example, at index 3, a tap on button 2
			// followed by back gives "allow" again; at index 0 it gives "deny".
			permissionType = (selectIndex == 1 || selectIndex == 3) ? "allow" : "deny";
		}
	}

	/**
	 * ShareSDK 绑定应用执行回調方法
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int errorCode,
				Throwable throwable) {
			LogWrapper.e("平台名:", platform.getName());
			LogWrapper.e("错误码:", errorCode + "");
			LogWrapper.e("详细信息:", throwable.getMessage());
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			LogWrapper.e("绑定应用", "成功获取" + platform.getName() + "的token");
			String token = platform.getDb().getToken();
			String appName = platform.getName();
			platform.getDb().get("refresh_token");
			if (appName.equals(SinaWeibo.NAME)) {
				shareToWeibo = true;
			} else if (appName.equals(Douban.NAME)) {

			} else if (appName.equals(Instagram.NAME)) {
			}
			if (!TextUtils.isEmpty(token)) {

			}
		}

		@Override
		public void onCancel(Platform platform, int action) {
			// 取消授权
		}
	};


}
