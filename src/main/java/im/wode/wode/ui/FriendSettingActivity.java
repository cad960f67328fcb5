/*
 * Shows one friend's settings screen, where the user can edit the friend's alias, toggle three
 * privacy switches, recommend the friend, open the friend's friend list or delete the friend. The
 * friend arrives as the serializable intent extra "friend", and initView copies its visible,
 * doNotAllow and doNotGet values into the checkboxes. An alias edit is committed when Enter
 * reaches dispatchKeyEvent, which sets isNameChanged, and onDestroy then saves the alias locally.
 * beforeFinish runs from the title-bar back button and the Back key: it sends a PUT only when a
 * switch differs from the friend's values, then sets result 785. Deleting also returns result 785,
 * flagged with isDelete.
 */
package im.wode.wode.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Friend;
import im.wode.wode.bean.Image;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.conf.INI;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FriendSettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView avatarImageView;
	private TextView remark, recommendToFriend, delete_friend, his_friends;
	private EditText remark_edit;
	/**
	 * Mutable copy of the friend from the intent; beforeFinish writes the new switch values into
	 * it so that the returned result carries them.
	 */
	private Friend friend;
	private CheckBox privateFriend_cb, notSeeMy_cb, notSeeher_cb;

	/**
	 * Set by dispatchKeyEvent when Enter commits an alias; onDestroy persists the alias only when
	 * this is true.
	 */
	private boolean isNameChanged;
	private boolean isPrivateChanged;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_friend_setting);
		friend = (Friend) getIntent().getSerializableExtra(
				"friend");
		initView();

	}

	private void initView() {
		String nickName = WodeApp.getInstance().getAliasByUid(friend.getId(),
				friend.getNickname());
		getTitleBar().initTitleText(nickName);
		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// beforeFinish must run before finish so that its setResult is in place
						// when the activity closes.
						beforeFinish();
						FriendSettingActivity.this.finish();
					}
				});

		avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
		remark = (TextView) findViewById(R.id.remark);
		remark_edit = (EditText) findViewById(R.id.remark_edit);
		recommendToFriend = (TextView) findViewById(R.id.recommend_to_friend);
		delete_friend = (TextView) findViewById(R.id.delete_friend);
		his_friends = (TextView) findViewById(R.id.his_friends);
		privateFriend_cb = (CheckBox) findViewById(R.id.switch_cb);

		notSeeMy_cb = (CheckBox) findViewById(R.id.switch_cb2);
		notSeeher_cb = (CheckBox) findViewById(R.id.switch_cb3);
		
		remark_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		WodeUtil.displayCircleAvatar(FriendSettingActivity.this,
				avatarImageView, friend.getAvatarUrl() + "!108");
		// The private switch is inverted relative to the server value: visible 0 means checked.
		// The other two switches map 1 to checked, and beforeFinish applies the same mapping in
		// reverse.
		if (friend.getVisible() == 0) {
			privateFriend_cb.setChecked(true);
		} else {
			privateFriend_cb.setChecked(false);
		}
		if (friend.getDoNotAllow() == 0) {
			notSeeMy_cb.setChecked(false);
		} else {
			notSeeMy_cb.setChecked(true);
		}
		if (friend.getDoNotGet() == 0) {
			notSeeher_cb.setChecked(false);
		} else {
			notSeeher_cb.setChecked(true);
		}
		avatarImageView.setOnClickListener(this);
		remark.setOnClickListener(this);
		recommendToFriend.setOnClickListener(this);
		delete_friend.setOnClickListener(this);
		// The two notSee checkboxes get no listener; their state is only read in beforeFinish.
		// privateFriend_cb has no case in onClick, so its clicks fall to default.
		privateFriend_cb.setOnClickListener(this);
		his_friends.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatarImageView:
			// Builds a one-element list holding the avatar view's on-screen position and size, and
			// passes it to the picture viewer with index 0.
			List<Image> images = new ArrayList<Image>();
			Image image = new Image();
			int[] location = new int[2]; 
			avatarImageView.getLocationOnScreen(location);
			image.setWidth(avatarImageView.getWidth());
			image.setHeight(avatarImageView.getHeight());
			image.setLocationX(location[0]);
			image.setLocationY(location[1]);
			images.add(image);
			if (friend.getAvatarUrl() != null) {

				UIHelper.showOnlinePictureViewActivity(
						FriendSettingActivity.this,
						new String[] { friend.getAvatarUrl() + "!108" }, 0,
						"avatar", images);
			}
			break;
		// Switches the alias label into edit mode: the EditText is prefilled with the current
		// alias, the cursor goes to its end and the soft keyboard is toggled. The edit is
		// committed later in dispatchKeyEvent.
		case R.id.remark:
			remark.setVisibility(View.GONE);
			remark_edit.setVisibility(View.VISIBLE);
			String nickName = WodeApp.getInstance().getAliasByUid(
					friend.getId(), friend.getNickname());
			remark_edit.setText(nickName);
			remark_edit.requestFocus();
			remark_edit.setSelection(nickName.length());
			InputMethodManager imm = (InputMethodManager) remark_edit
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.recommend_to_friend:

			Intent i = new Intent();
			i.setClass(this, Permission_FriendActivity.class);
			i.putExtra("title", getString(R.string.recommend_to_friend));
			// pageFlag 2 together with recommendationUid sets up the shared
			// Permission_FriendActivity for recommending this friend; it is started with request
			// code 1.
			i.putExtra("pageFlag", 2);
			i.putExtra("recommendationUid", friend.getId());
			startActivityForResult(i, 1);

			break;
		case R.id.his_friends:
			// Page flag 3 opens the permission list for this friend's id, titled with the alias
			// followed by "的好友".
			UIHelper.showPermissionList(FriendSettingActivity.this,
					3, WodeApp
							.getInstance()
							.getAliasByUid(friend.getId(), friend.getNickname())
							+ "的好友", friend.getId());
			break;
		case R.id.delete_friend:
			// The system friend cannot be deleted; tapping delete for that id does nothing.
			if (!friend.getId().equals(INI.SYSTEM_FRIEND_ID)) {
				UIHelper.showCustomDialog(FriendSettingActivity.this,
						getString(R.string.caution_delete_friend),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								NetUtils<JsonBase> util = new NetUtils<JsonBase>(
										pd, FriendSettingActivity.this);
								// Sends DELETE /v1/friends/{own uid}/friendships/{friend id}. The
								// handler returns result 785 with isDelete true, then finishes.
								util.delete(
										"/v1/friends/"
												+ SPTool.getUid(FriendSettingActivity.this)
												+ "/friendships/"
												+ friend.getId(), null,
										new Handler() {
											@Override
											public void handleMessage(
													Message msg) {
												super.handleMessage(msg);
												Intent i = new Intent();
												// Echoes the list position the caller supplied, or
												// -1 if it supplied none, so the caller can find the
												// row to update.
												i.putExtra("position", getIntent().getIntExtra("position", -1));
												i.putExtra("isDelete", true);
												setResult(785,
														i);
												FriendSettingActivity.this
														.finish();
												LogWrapper
														.e("--Permission_FriendList--",
																"删除好友成功!");

											}
										}, JsonBase.class);

							}
						}, null);

			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter commits the alias from the trimmed text; an empty field falls back to the
		// nickname. It then hides the keyboard, shows the label again and retitles the page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

			String newName = remark_edit.getText().toString().trim();
			if (!TextUtils.isEmpty(newName)) {
				friend.setAlias(newName);

			} else {
				friend.setAlias(friend.getNickname());
			}

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(remark_edit.getWindowToken(), 0);
			isNameChanged = true;
			remark.setVisibility(View.VISIBLE);
			remark_edit.setVisibility(View.GONE);
			getTitleBar().setTitle(friend.getAlias());

		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			beforeFinish();
		}
		// Every event is still passed on, so Enter also reaches the focused EditText.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Converts the checkboxes back to server ints and compares them with the friend's current
	 * values. Example: visible was 1 and the private box is now checked, so isVisible becomes 0,
	 * which differs, and a PUT is sent carrying all three values. The result 785 with the position
	 * and friend is set whether or not anything changed.
	 */
	private void beforeFinish() {
		int isVisible;
		if (privateFriend_cb.isChecked()) {
			isVisible = 0;
		} else {
			isVisible = 1;
		}
		int isDoNotAllow;
		if (notSeeMy_cb.isChecked()) {

			isDoNotAllow = 1;
		} else {
			isDoNotAllow = 0;
		}
		int isDoNotGet;
		if (notSeeher_cb.isChecked()) {
			isDoNotGet = 1;
		} else {
			isDoNotGet = 0;
		}
		if (isVisible != friend.getVisible()
				|| isDoNotAllow != friend.getDoNotAllow()
				|| isDoNotGet != friend.getDoNotGet()) {
			NetUtils<JsonBase> util = new NetUtils<JsonBase>(null, this);
			MyAjaxParams params = new MyAjaxParams();
			params.put("targetUid", friend.getId());
			// targetUid goes in through MyAjaxParams, and the three switch ints are then added to
			// the resulting JSON object.
			JSONObject jsonObject = params.getParamsJson();
			try {
				jsonObject.put("visible", isVisible);
				jsonObject.put("doNotAllow", isDoNotAllow);
				jsonObject.put("doNotGet", isDoNotGet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The PUT response is ignored; the handler does nothing beyond the default.
			util.put("/v1/friends/" + SPTool.getString(this, "uid", ""),
					jsonObject, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

						}
					}, JsonBase.class);
			// The local friend is updated right after the request is issued, without waiting for
			// the response.
			friend.setVisible(isVisible);
			friend.setDoNotAllow(isDoNotAllow);
			friend.setDoNotGet(isDoNotGet);
		}
		Intent i = new Intent();
		i.putExtra("position", getIntent().getIntExtra("position", -1));
		i.putExtra("friend", friend);
		setResult(785, i);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Saves the EditText's trimmed text as the alias, not friend.getAlias(), so an empty field
		// saves an empty string.
		if (isNameChanged) {
			WodeUtil.setFriendAlias(FriendSettingActivity.this, friend.getId(),
					remark_edit.getText().toString().trim());
		}
	}

}
