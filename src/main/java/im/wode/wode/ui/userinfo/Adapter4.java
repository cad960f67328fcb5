/*
 * Shows one page with a grid of the apps linked to a user and, for the page's owner, lets a tap
 * bind or unbind an app. For another user's page a tap only opens the app's URL. For the owner,
 * status 0 starts authorization: blogbus and instagram open a login screen, while douban and weibo
 * authorize through ShareSDK. The ShareSDK listener posts the token to the handler, which posts it
 * to the bind endpoint and, on code OK, calls requestApps. requestApps fetches the app list, and
 * the same handler replaces infos and refreshes the grid. Unbinding asks for confirmation, sends a
 * delete, clears stored tokens for weibo and douban, and reloads the list.
 */
package im.wode.wode.ui.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.optimizely.Optimizely;

import im.wode.wode.Adapters.AppsGridViewAdapter;
import im.wode.wode.R;
import im.wode.wode.bean.AppInfo;
import im.wode.wode.bean.AppResult;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.conf.INI;
import im.wode.wode.ui.LoginBlogbusActivity;
import im.wode.wode.util.AccessTokenKeeper;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter4 extends BaseAdapter {

	private Context mContext;
	private String userID;
	private String umengSource;
	LayoutInflater inflater;
	/**
	 * Backs the grid; the handler replaces its contents in place, and getList hands it out.
	 */
	private List<AppInfo> infos;
	private AppsGridViewAdapter adapter;
	private GridView appGridView;

	public Adapter4(Context mContext, String userID, String umengSource) {
		super();
		this.mContext = mContext;
		this.userID = userID;
		this.umengSource = umengSource;
		inflater = LayoutInflater.from(mContext);
		infos = new ArrayList<AppInfo>();
		// The constructor casts mContext to Activity, and item taps use it to start activities for
		// result.
		adapter = new AppsGridViewAdapter((Activity) mContext);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on each call while the same AppsGridViewAdapter is reused, so
		// loaded apps survive re-inflation.
		convertView = inflater.inflate(R.layout.xxx_item_page4, null);
		// 提示文字所在的容器
		View tip = convertView.findViewById(R.id.tip);
		if (!userID.equals(SPTool.getString(mContext, "uid", ""))) {
			// 不是当前用户的数据则隐藏即可
			tip.setVisibility(View.INVISIBLE);
		} else {
			tip.setVisibility(View.VISIBLE);
		}

		appGridView = (GridView) convertView.findViewById(R.id.appsGridView);
		appGridView.setAdapter(adapter);
		appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppInfo info = (AppInfo) parent.getItemAtPosition(position);
				final String appName = info.getAppName();
				// On another user's page a tap never binds anything; it opens the item's URL only
				// when one is set.
				if (!userID.equals(SPTool.getString(mContext, "uid", ""))) {
					if (info.getUrl() != null && !info.getUrl().equals("")) {
						if ("有趣的人".equals(umengSource)) {
							Optimizely.trackEvent("funnyfriend_connect_view"); // optimizely 统计
						}
						UIHelper.showWebViewPage(mContext, null, info.getUrl());
					}
					return;
				}
				if (appName.equals("blogbus")) {
					// Status 0 starts authorization; any other status goes to the unbind
					// confirmation.
					if (info.getStatus() == 0) {
						// 跳转到login授权页面
						Intent intent = new Intent(mContext,
								LoginBlogbusActivity.class);
						// Type 0 selects blogbus on the shared login screen; instagram below
						// passes 1, and both use request code 53.
						intent.putExtra("type", 0);
						((Activity) mContext).startActivityForResult(intent, 53);
					} else {
						unBindApp(appName);// 解绑 blogbus
					}
				} else if (appName.equals("douban")) {
					ShareSDK.initSDK(mContext, INI.SHARDSDK_APPKEY);
					Platform douban = ShareSDK.getPlatform(mContext,
							Douban.NAME);
					if (info.getStatus() == 0) {
						douban.setPlatformActionListener(paListener);
						douban.authorize();
					} else {
						unBindApp(appName);// 解绑豆瓣
					}
				} else if (appName.equals("weibo")) {
					// When login_type is 1, weibo taps are ignored entirely.
					if (SPTool.getInt(mContext, "login_type", 0) == 1)
						return;
					ShareSDK.initSDK(mContext, INI.SHARDSDK_APPKEY);
					Platform weibo = ShareSDK
							.getPlatform(mContext, SinaWeibo.NAME);
					// Unlike douban, the listener is attached before the status check, so it is
					// also set when unbinding.
					weibo.setPlatformActionListener(paListener);
					// 关闭sso授权
					weibo.SSOSetting(false);
					if (info.getStatus() == 0) {
						weibo.authorize();
					} else {
						unBindApp(appName);
					}
				}  else if (appName.equals("instagram")) {
					if (info.getStatus() == 0) {
						// 跳转到login授权页面
						Intent intent = new Intent(mContext,
								LoginBlogbusActivity.class);
						intent.putExtra("type", 1);
						((Activity) mContext).startActivityForResult(intent, 53);
					} else {
						unBindApp(appName);// 解绑ins
					}
				}
			}
		});
		return convertView;
	}

	// ShareSDK requestBindApp methods
	private int MSG_REQUEST_BIND = 0x1;
	/**
	 * Token results are forwarded through handler instead of being used here, so the bind request
	 * starts on the handler's thread.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable t) {
			LogWrapper.e("平台名:", platform.getName());
			LogWrapper.e("错误码:", action + "");
			LogWrapper.e("详细信息:", t.getMessage());
		}

		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			LogWrapper.e("绑定应用", "成功获取" + platform.getName() + "的token");

			String accessToken = platform.getDb().getToken();
			String name = platform.getName();
			String refreshToken = platform.getDb().get("refresh_token");
			// Maps ShareSDK platform names to the short names used in the bind URL and by grid
			// items; any other name passes through unchanged.
			if (name.equals(SinaWeibo.NAME)) {
				name = "weibo";
			} else if (name.equals(Douban.NAME)) {
				name = "douban";
			} else if (name.equals(Instagram.NAME)) {
				name = "instagram";
			}
			// An empty token sends nothing; a null refresh token is passed on, and requestBindApp
			// then leaves it out.
			if (!TextUtils.isEmpty(accessToken)) {
				String[] args = { name, accessToken, refreshToken };
				Message msg = handler.obtainMessage();
				msg.what = MSG_REQUEST_BIND;
				msg.obj = args;
				handler.sendMessage(msg);
			}
		}

		public void onCancel(Platform platform, int action) {

		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REQUEST_BIND) {
				String[] args = (String[]) msg.obj;
				String APPName = args[0];
				String accessToken = args[1];
				String refreshToken = args[2];
				requestBindApp(APPName, accessToken, refreshToken);
				return;
			}

			// A null result leaves the list as it is; the cast works because infos is created as
			// an ArrayList in the constructor.
			AppResult result = (AppResult) msg.obj;
			if (result != null) {
				infos.clear();
				infos.addAll(result.getApps());
				adapter.setList((ArrayList<AppInfo>) infos);
				adapter.notifyDataSetChanged();
			}
		};
	};

	private void requestBindApp(String APPName, String accessToken,
			String refreshToken) {
		final LoadingDialog dialog = new LoadingDialog(mContext);
		dialog.setDialogText("正在绑定" + APPName);
		final NetUtils<JsonBase> util = new NetUtils<JsonBase>(dialog, mContext);
		JSONObject obj = new JSONObject();
		try {
			obj.put("accessToken", accessToken);
			// With no refresh token, the body holds only accessToken.
			if (!TextUtils.isEmpty(refreshToken))
				obj.put("refreshToken", refreshToken);
			util.post(INI.U.getAPPBindURL(APPName), obj, new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					JsonBase base = (JsonBase) msg.obj;
					// Only a response whose code is OK reloads the list; getCode must be non-null
					// to reach that check.
					if (base != null && base.getCode().equals("OK")) {
						requestApps();
					}
				};
			}, JsonBase.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void requestApps() {

		NetUtils<AppResult> util = new NetUtils<AppResult>(null, mContext);
		// The reply goes to the shared handler, which replaces infos.
		util.get("/v1/apps/" + userID, null, handler, AppResult.class,
				false, true);
	}

	/**
	 * Returns the live list, so callers see later reloads.
	 */
	public List<AppInfo> getList() {
		return infos;
	}

	// 解绑应用请求
	public void unBindApp(final String appName) {
		// The delete is sent only after the user confirms in the dialog.
		UIHelper.showCustomDialog(mContext, "确定解除关联应用？",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final LoadingDialog pd = new LoadingDialog(mContext);
						final NetUtils<JsonBase> util = new NetUtils<JsonBase>(
								pd, mContext);
						// For user "42" and app "douban", the path is /v1/apps/42/douban.
						util.delete("/v1/apps/" + userID + "/" + appName,
								null, new Handler() {
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										// After the delete response, whatever its content, the
										// stored token is cleared for weibo and douban and the list
										// is reloaded.
										if (appName.equals("weibo")) {
											AccessTokenKeeper.clear(mContext);
											ShareSDK.getPlatform(mContext, SinaWeibo.NAME).removeAccount();// 移除新浪微博token，下次需要重新登录
											SPTool.putBoolean(mContext, "weibo_binded", false);
										} else if (appName.equals("douban")) {
											ShareSDK.getPlatform(mContext, Douban.NAME).removeAccount();// 移除豆瓣token，下次需要重新登录
										}
										requestApps();
									};
								}, JsonBase.class);
					}
				}, null);

	}
}
