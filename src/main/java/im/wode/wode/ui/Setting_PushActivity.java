/*
 * Shows two lists of on/off settings, two notification switches and two privacy switches, seeded
 * from the locally stored Setting, plus a button that clears cached images and recorded audio.
 * onCreate copies every row's starting flag into copyList. Both the title-bar back arrow and the
 * hardware back key go through onFinished. That method compares the current flags with the copy
 * and, if any differ, writes them into a freshly read Setting. It then sends that Setting to the
 * server as JSON, and saves it locally only when the response handler runs.
 */
package im.wode.wode.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;

import im.wode.wode.Adapters.Setting_PrivacyListAdapter;
import im.wode.wode.Adapters.Setting_PushListAdapter;
import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Setting;
import im.wode.wode.bean.SettingItem;
import im.wode.wode.bean.Setting_Privacy;
import im.wode.wode.bean.WD_Setting;
import im.wode.wode.conf.INI;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_PushActivity extends BaseActivity {
	private String[] push = new String[] { "消息回复", "好友申请", "系统推送" };
	private String[] privacy = new String[] { "允许陌生人查看我的动态", "允许陌生人查看我的相册" };
	private Button clearCacheBtn;
	private ListView pushSettingLV, privacySettingLV;
	private Setting setting;
	/**
	 * Push flags fill positions 0 to pushList.size()-1 and privacy flags follow; with two rows
	 * each, indexes 0–1 are push and 2–3 are privacy.
	 */
	private int[] copyList; // 用于比较是否更改
	/**
	 * The same list objects are handed to the adapters, and isChange and onFinished read the flags
	 * back from them, so a flag is saved only if it is changed on these items.
	 */
	private ArrayList<SettingItem> pushList, privacyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routing the back arrow through onFinished means the settings are compared and sent
		// before the screen closes.
		getTitleBar().initIBLeft(R.drawable.selector_btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onFinished();
					}
				});
		setContentLayout(R.layout.activity_switchlist);
		clearCacheBtn = (Button) findViewById(R.id.clearCacheBtn);
		pushSettingLV = (ListView) findViewById(R.id.listview);
		getTitleBar().initTitleText("隐私/通知");
		setting = SPTool.readSetting(this);
		Setting setting = SPTool.readSetting(this);
		pushList = new ArrayList<SettingItem>();
		// Row order matters: onFinished writes index 0 to reply and index 1 to friend.
		pushList.add(new SettingItem(push[0], setting.getPush().getReply()));
		pushList.add(new SettingItem(push[1], setting.getPush().getFriend()));
		Setting_PushListAdapter adapter = new Setting_PushListAdapter(this,
				pushList);
		pushSettingLV.setAdapter(adapter);
		privacySettingLV = (ListView) findViewById(R.id.listview2);
		setting = SPTool.readSetting(this);
		privacyList = new ArrayList<SettingItem>();
		Setting_Privacy p = setting.getPrivacy();
		privacyList.add(new SettingItem(privacy[0], p.getFeeds()));
		privacyList.add(new SettingItem(privacy[1], p.getFavorites()));
		Setting_PrivacyListAdapter privacyAdapter = new Setting_PrivacyListAdapter(
				this, privacyList);
		privacySettingLV.setAdapter(privacyAdapter);
		// 给copyList赋值,以便做对比
		copyList = new int[pushList.size() + privacyList.size()];
		int i = 0;
		for (i = 0; i < pushList.size(); i++) {
			copyList[i] = pushList.get(i).getFlag();
		}
		for (i = 0; i < privacyList.size(); i++) {
			copyList[pushList.size() + i] = privacyList.get(i).getFlag();
		}

		clearCacheBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FinalBitmap fb = FinalBitmap
						.create(Setting_PushActivity.this);
				final LoadingDialog dialog = new LoadingDialog(
						Setting_PushActivity.this);
				dialog.setDialogText("正在清理");
				dialog.show();

				// The 500 ms delay gives the loading dialog time to be drawn before the clearing,
				// which runs on this UI thread, and the dismissal.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						fb.clearCache();
						FileUtils.deleteDirectory(INI.FILE_PATH.AUDIO);
						dialog.dismiss();
						MyToast.showText("清理成功");
					}
				}, 500);
			}
		});
	}

	/**
	 * Returns true if any position differs from the copy; each loop stops at its first mismatch.
	 */
	private boolean isChange() {
		boolean ischanged = false;
		int i;
		for (i = 0; i < pushList.size(); i++) {
			if (copyList[i] != pushList.get(i).getFlag()) {
				ischanged = true;
				break;
			}
		}
		for (i = 0; i < privacyList.size(); i++) {
			if (copyList[pushList.size() + i] != privacyList.get(i).getFlag()) {
				ischanged = true;
				break;
			}
		}
		return ischanged;
	}

	/**
	 * The Setting is re-read so its other fields keep their stored values and only the four flags
	 * are replaced. The PUT is asynchronous and finish() runs right away, so the local save
	 * happens later in the handler, and only if a response message arrives.
	 */
	public void onFinished() {
		if (isChange()) {
			Setting setting = SPTool.readSetting(this);
			setting.getPush().setReply(pushList.get(0).getFlag());
			setting.getPush().setFriend(pushList.get(1).getFlag());
			setting.getPrivacy().setFeeds(privacyList.get(0).getFlag());
			setting.getPrivacy().setFavorites(privacyList.get(1).getFlag());
			NetUtils<WD_Setting> util = new NetUtils<WD_Setting>(null, this);
			Gson gson = new Gson();
			try {
				// The Setting goes to JSON text through Gson and is then re-parsed into a
				// JSONObject; JSONException can come only from that parse.
				JSONObject jsonObj = new JSONObject(gson.toJson(setting));
				util.put("/v1/settings/" + SPTool.getUid(this), jsonObj,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								LogWrapper.e("--Setting--", "更新设置成功");
								super.handleMessage(msg);
								// This saves the local setting built in onFinished, not the field
								// read in onCreate.
								SPTool.saveSetting(Setting_PushActivity.this, setting);
							}
						}, WD_Setting.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key's ACTION_DOWN is consumed here, so leaving by the back key always goes
		// through onFinished instead of the default back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {
				onFinished();
				return true;
			}
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
