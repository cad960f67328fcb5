/*
 * Shows a list of either phone address-book or Weibo contacts fetched from the server, and lets
 * the user add registered ones as friends or invite the rest. onCreate picks the mode from the
 * title extra and requests the contacts list. Each reply reaches mHandler, which splits the
 * entries into registered users and invitees, sorts each group and installs an adapter over the
 * merged list. On the Weibo page with no stored token, the user authorizes through SsoHandler
 * first; AuthListener saves the token and requestBindApp posts it to the server before reloading
 * the list. Invitations go out by system SMS for phone contacts or by a Weibo post through
 * share2Weibo, whose result reaches mListener.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.utils.LogUtil;
import com.squareup.picasso.Picasso;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.abastrct.CustomETDialogListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Contact;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.RS_FRIEND_ADDCHECK;
import im.wode.wode.bean.WDContact;
import im.wode.wode.bean.WD_RS_FRIEND_ADDCHECK;
import im.wode.wode.conf.INI;
import im.wode.wode.util.AccessTokenKeeper;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友 选择手机或者 微博 列表
 */
public class AddFriendListActivity extends BaseActivity implements
		IWeiboHandler.Response {
	private static final String TAG = AddFriendListActivity.class
			.getSimpleName();
	ListView lv;
	LayoutInflater inflater;
	/**
	 * Set once in onCreate from the title. 0 selects the phone contacts endpoint, SMS invites and
	 * "addressbook" as the friend-request source; 1 selects the weibo equivalents.
	 */
	private int pageFlag = 0; // 0:addphonedfriend 1:addsinafriend
	/**
	 * Message code that paListener sends and handler checks before calling requestBindApp.
	 */
	private int MSG_REQUEST_BIND = 1;
	/**
	 * Relative path of the latest contacts request, rebuilt with the current uid and type query
	 * before each fetch.
	 */
	String shortUrl = null;
	/**
	 * Set to the contact name just before share2Weibo is called from an invite button.
	 */
	private String sendingNickName = null; // 正在发送的昵称

	public static final String KEY_SHARE_TYPE = "key_share_type";
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private int mShareType = SHARE_ALL_IN_ONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundColor(getResources().getColor(R.color.comm_page_bg));
		lv = new ListView(this);
		lv.setDivider(new ColorDrawable(getResources().getColor(
				R.color.text_gray_2)));
		lv.setDividerHeight(1);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lv.setLayoutParams(rllp);
		rl.addView(lv);

		inflater = LayoutInflater.from(this);
		// The overlay holding the authorize button sits over the list with the same full-size
		// params. It stays hidden unless the Weibo page has no token, and mHandler hides it again
		// once a list arrives.
		patch_sina = (LinearLayout) inflater
				.inflate(R.layout.patch_sina_btn, null);
		patch_sina.setVisibility(View.GONE);
		rl.addView(patch_sina, rllp);

		setContentLayout(rl);

		String title = getIntent().getStringExtra("title");
		getTitleBar().initTitleText(title);
		getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFriendListActivity.this.finish();
			}
		});

		// The title extra both labels the bar and chooses the mode: only an exact match with
		// title_contact gives the phone page, and any other title gives the Weibo page.
		if (title.equals(this.getString(R.string.title_contact))) {
			pageFlag = 0;
		} else {
			pageFlag = 1;
		}
		// The upload runs only on the phone page and only while the stored contacts_updated flag
		// is false; the list request below is issued in the same pass without waiting on it.
		if (pageFlag == 0 && !SPTool.getBoolean(this, "contacts_updated", false)) { // 如果是联系人
																					// 还从未上传过联系人
			WodeUtil.updateContactsToServer(this, pd);
		}
		inflater = LayoutInflater.from(this);

		// 快速授权
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://api.app.example/weibo/callback.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// This handler is used by the authorize button, share2Weibo and onActivityResult, so it
		// must exist before any of them can run.
		mSsoHandler = new SsoHandler(AddFriendListActivity.this, mAuthInfo);

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

		if (savedInstanceState != null) { // Activity 被重建时接收微博客户端返回的数据
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		// Both pages use the same call with pd as progress dialog; the WDContact reply goes to
		// mHandler.
		NetUtils<WDContact> util = new NetUtils<WDContact>(pd, this);
		if (pageFlag == 0) {
			shortUrl = "/v1/friends/" + SPTool.getUid(this)
					+ "/contacts?type=phone";
			util.get(shortUrl, null, mHandler, WDContact.class, false, true);
		} else if (pageFlag == 1) {
			// 若当前accesstoken 为空，则先获取授权
			if (AccessTokenKeeper.readAccessToken(this).getToken().equals("")) {
				// With an empty stored token no list request is made. The list stays empty until
				// the user taps authorize; AuthListener then binds the token and triggers the
				// fetch through requestBindApp.
				patch_sina.setVisibility(View.VISIBLE);
				patch_sina.findViewById(R.id.btn_patch_sina)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) { // 点击授权之后，开始添加好友...
								mSsoHandler.authorize(new AuthListener());
							}
						});
			} else { // 已经具备accesstoken
				shortUrl = "/v1/friends/" + SPTool.getUid(this)
						+ "/contacts?type=weibo";
				util.get(shortUrl, null, mHandler, WDContact.class, false, true);
			}
		}
	}

	private LinearLayout patch_sina;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps later getIntent calls in step with the intent the
		// Weibo client returned.
		this.setIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数来接收微博客户端返回的数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Maps the platform name to the server's app type ("weibo" or "douban"; other names pass
	 * through unchanged). Only when a token is present does it hand type, token and refresh token
	 * to handler as a three-element array, so requestBindApp runs on the handler's thread.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			String accessToken = null;
			accessToken = platform.getDb().getToken();
			String platFormType = platform.getName();
			String refreshToken = platform.getDb().get("refresh_token");
			if (platFormType.equals(SinaWeibo.NAME)) {
				platFormType = "weibo";
			} else if (platFormType.equals(Douban.NAME)) {
				platFormType = "douban";
			}
			if (!TextUtils.isEmpty(accessToken)) {
				String[] args = { platFormType, accessToken, refreshToken };
				Message msg = handler.obtainMessage();
				msg.what = MSG_REQUEST_BIND;
				msg.obj = args;
				handler.sendMessage(msg);
			}
		}

		public void onError(Platform arg0, int arg1, Throwable arg2) {
		}

		public void onCancel(Platform arg0, int arg1) {
		}
	};

	/**
	 * Unpacks the array built by paListener in the order type, access token, refresh token;
	 * messages with any other what are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_REQUEST_BIND) {
				String[] args = (String[]) msg.obj;
				String apptype = args[0];
				String accessToken = args[1];
				String refreshToken = args[2];
				requestBindApp(apptype, accessToken, refreshToken);
			}
		};
	};

	/**
	 * Posts the token to the bind URL for apptype, adding the refresh token only when it is
	 * non-empty. Whatever message the post's handler receives, it then reloads the weibo contacts
	 * list into mHandler, whatever apptype was bound. A JSONException while building the body is
	 * only printed, and no request is sent.
	 */
	private void requestBindApp(String apptype, String accessToken,
			String refreshToken) {
		// No progress dialog is passed for the bind post; the reload that follows uses pd.
		NetUtils<JsonBase> util = new NetUtils<JsonBase>(null, this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("accessToken", accessToken);
			if (!TextUtils.isEmpty(refreshToken)) {
				obj.put("refreshToken", refreshToken);
			}
			util.post(INI.U.getAPPBindURL(apptype), obj, new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					shortUrl = "/v1/friends/" + SPTool.getUid(AddFriendListActivity.this)
							+ "/contacts?type=weibo";
					NetUtils<WDContact> util = new NetUtils<WDContact>(pd, AddFriendListActivity.this);
					util.get(shortUrl, null, mHandler, WDContact.class, false, true);
				};
			}, JsonBase.class);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Shows the server's result message from a friend request as a toast. Nothing else changes, so
	 * the row's button keeps its label until the list is reloaded.
	 */
	private Handler addFriendCheckHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			WD_RS_FRIEND_ADDCHECK xx = (WD_RS_FRIEND_ADDCHECK) msg.obj;
			RS_FRIEND_ADDCHECK result = xx.getResult();
			MyToast.showText(result.getMessage());
		};
	};

	/**
	 * Entries with a non-empty uid and a non-null relation count as registered users; everything
	 * else is an invitee. Example: A(uid 5, relation stranger), B(uid empty) and C(uid 7, relation
	 * null) give listNew=[A] and listInvite=[B, C].
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WDContact wdContact = (WDContact) msg.obj;
			final List<Contact> list = wdContact.getResult();

			List<Contact> listNew = new ArrayList<Contact>();
			List<Contact> listInvite = new ArrayList<Contact>();

			for (int i = 0; i < list.size(); i++) {
				Contact contact = list.get(i);
				if (contact.getUid() != null && !contact.getUid().equals("")
						&& contact.getRelation() != null) {
					listNew.add(contact);
				} else {
					listInvite.add(contact);
				}
			}

			// Registered users are sorted by nickname and invitees by their own key. Both groups
			// are then written back in place into the reply's list, registered users first; the
			// adapter reads that same list object.
			WodeUtil.sortContactListByFristChar_nickname(listNew);
			WodeUtil.sortContactListByFristChar(listInvite);

			list.clear();
			list.addAll(listNew);
			list.addAll(listInvite);

			patch_sina.setVisibility(View.GONE);
			lv.setAdapter(new BaseAdapter() {

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					// Rows are recycled through the Holder tag. Every branch below resets text,
					// enabled state, color and click listener, so a recycled row carries nothing
					// over from its previous contact.
					final Contact contact = list.get(position);
					Holder holder = null;
					if (convertView == null) {
						holder = new Holder();
						convertView = inflater.inflate(
								R.layout.item_addfriendlist, null);
						holder.circleImageView = (CircleImageView) convertView
								.findViewById(R.id.ffriend_avatar);
						holder.btnAdd = (Button) convertView
								.findViewById(R.id.btnAddFriend);
						holder.tvName = (TextView) convertView
								.findViewById(R.id.ffriend_nickname);
						holder.tvContent = (TextView) convertView
								.findViewById(R.id.ffriend_commcount);
						convertView.setTag(holder);
					} else {
						holder = (Holder) convertView.getTag();
					}
					// The "!108" suffix is appended to the avatar URL as-is, and the app's default
					// icon shows while it loads.
					Picasso.with(AddFriendListActivity.this)
							.load(list.get(position).getAvatarUrl() + "!108")
							.placeholder(WodeApp.defalutICON).noFade()
							.into(holder.circleImageView);
					holder.tvName.setText(contact.getNickname());

					// Rows are told apart by relation alone: a null relation shows the contact
					// name instead of the nickname, plus an invite button.
					if (contact.getRelation() == null) { // ///////////////邀请的人不存在...
						holder.tvContent.setText("还不是[我的]用户");
						holder.btnAdd.setText("邀请");
						holder.btnAdd.setTextColor(getResources().getColor(
								R.color.text_gray_3));
						holder.btnAdd.setEnabled(true);
						holder.tvName.setText(contact.getContactName());

						holder.btnAdd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the system SMS app addressed to contact.getContact(), with
								// the share text as body.
								if (pageFlag == 0) { // 邀请通讯录联系人使用系统短信发送
														// 邀请函
									CommTool.callSystemSmsSend(
											AddFriendListActivity.this,
											contact.getContact(),
											getString(R.string.share_text_sms));
								} else if (pageFlag == 1) { // 通过微博邀请联系人
									String soleNickName = contact
											.getContactName();
									sendingNickName = soleNickName;
									share2Weibo(soleNickName);
								}
							}
						});
					} else { // ////////////存在的人
						holder.tvContent.setText("手机联系人:"
								+ list.get(position).getContactName());
						// Only relation "stranger" gets an enabled Add button; any other non-null
						// relation is shown as already added and disabled.
						if (contact.getRelation().equals("stranger")) {
							holder.btnAdd.setText("添加");
							holder.btnAdd.setEnabled(true);
							holder.btnAdd.setTextColor(getResources().getColor(
									R.color.text_gray_3));
						} else {
							holder.btnAdd.setText("已添加");
							holder.btnAdd.setEnabled(false);
							holder.btnAdd.setTextColor(getResources().getColor(
									R.color.text_gray_1));
						}
						// The listener is set in both cases, but a disabled button delivers no
						// clicks, so only stranger rows can open the dialog.
						holder.btnAdd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UIHelper.showCustomETDialog(
										AddFriendListActivity.this, "发送验证申请",
										"通过验证成为对方好友",
										new CustomETDialogListener() {
											@Override
											public void onClick(String etString) {
												// The body carries the target's contact uid, the
												// page's source tag and the typed verification text;
												// the reply goes to addFriendCheckHandler.
												JSONObject jsonObj = new JSONObject();
												try {
													jsonObj.put("targetUid",
															contact.getContactUid());
													if (pageFlag == 0)
														jsonObj.put("source",
																"addressbook");
													else if (pageFlag == 1)
														jsonObj.put("source",
																"weibo");
													jsonObj.put("text", etString);
													NetUtils<WD_RS_FRIEND_ADDCHECK> util = new NetUtils<WD_RS_FRIEND_ADDCHECK>(
															pd,
															AddFriendListActivity.this);
													util.post(
															"/v1/friends/"
																	+ SPTool.getUid(AddFriendListActivity.this)
																	+ "/friendships",
															jsonObj,
															addFriendCheckHandler,
															WD_RS_FRIEND_ADDCHECK.class);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}, null);
							}
						});

					}
					// Tapping a row opens a profile only for registered users, passing the contact
					// uid and a source label that matches pageFlag; invitee rows ignore the tap.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (contact.getRelation() != null) {// 完整用户显示用户资料
								LogWrapper.e("--uid--", contact.getUid());
								if (pageFlag == 0) { // 来源为通讯录
									UIHelper.showUserInfoPage(
											AddFriendListActivity.this,
											contact.getContactUid(), 0, "通讯录");
								} else {
									UIHelper.showUserInfoPage(
											AddFriendListActivity.this,
											contact.getContactUid(), 0, "微博");
								}
							}
						}
					});
					return convertView;
				}

				// getItemId and getItem return fixed values because getView reads the captured
				// list directly.
				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return list.size();
				}
			});
		}
	};

	/**
	 * Caches the four child views of an item_addfriendlist row, so findViewById runs once per
	 * inflated view.
	 */
	class Holder {
		CircleImageView circleImageView;
		TextView tvName;
		TextView tvContent;
		Button btnAdd;
	}

	/** 微博认证授权回调类。 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// On a valid session the token is saved first and then read back for requestBindApp,
			// which binds it and reloads the weibo list. Otherwise the returned code, if any, is
			// appended to the failure toast.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(AddFriendListActivity.this,
						mAccessToken);
				requestBindApp("weibo", AccessTokenKeeper.readAccessToken(
						AddFriendListActivity.this).getToken(),
						AccessTokenKeeper.readAccessToken(
								AddFriendListActivity.this).getRefreshToken());
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				MyToast.showText(message);
			}
		}

		@Override
		public void onCancel() {
			MyToast.showText(R.string.weibosdk_demo_toast_auth_canceled);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			MyToast.showText("Auth exception : " + e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			// Hands the result of the SSO activity to the handler, which then calls the
			// AuthListener given to authorize.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** 当前 的 认证信息 如：App Key、 Redirect URL、Scope。 */
	private AuthInfo mAuthInfo;

	/** 仅授权时的sso 认证。 */
	private SsoHandler mSsoHandler;

	/** 当前的微博授权 Token */
	private Oauth2AccessToken mAccessToken;

	/**
	 * With a stored token, posts a status on a background thread and shows pd until mListener
	 * dismisses it. The text is the share text plus "@" and the nickname, e.g. "X" and "abc" give
	 * "X@abc", and it carries the share image URL. Without a token, it starts authorization
	 * instead and posts nothing.
	 */
	public void share2Weibo(final String soleNickName) {
		if (!AccessTokenKeeper.readAccessToken(AddFriendListActivity.this)
				.getToken().equals("")) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					String text = getResources().getString(
							R.string.share_text_weibo);
					if (soleNickName != null) {
						text += "@" + soleNickName;
					}
					String fileUrl = getResources().getString(
							R.string.share_weibo_img_url);
					// 对statusAPI实例化
					StatusesAPI statusesAPI = new StatusesAPI(
							AddFriendListActivity.this, "YOUR_WEIBO_APP_KEY",
							AccessTokenKeeper
									.readAccessToken(AddFriendListActivity.this));
					// 发送带图片链接的微博，结果回调到 mListener
					statusesAPI.uploadUrlText(text, fileUrl, null, null, null,
							mListener);

				}
			}.start();
			// pd is created here if no earlier request made one; mListener dismisses this same
			// instance.
			if (pd==null){
				pd = new LoadingDialog(this);
			}
			pd.show();
		} else {
			mSsoHandler.authorize(new AuthListener());
		}
	}

	/**
	 * A response starting with a created_at field is parsed as a status and reported as sent. Any
	 * other non-empty response is shown raw, and an empty one only closes the dialog. On
	 * exception, the message is parsed into ErrorInfo and shown after a failure toast.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			pd.dismiss();
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i(TAG, response);
				if (response.startsWith("{\"created_at\"")) {
					// 调用 Status#parse 解析字符串成微博对象
					Status status = Status.parse(response);
					LogWrapper.e(TAG, "发送一送微博成功, id = " + status.id);
					MyToast.showText("已发送微博邀请!");
				} else {
					MyToast.showText(response);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			pd.dismiss();
			MyToast.showText("发送微博邀请失败!");
			LogUtil.e(TAG, e.getMessage());
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			MyToast.showText(info.toString());
		}
	};

	/**
	 * 接收微博客户端分享后返回的结果。
	 * 
	 * @param baseResp 微博返回数据对象
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// errCode 0 shows the success toast and 1 the canceled toast; any other code shows
		// nothing.
		switch (baseResp.errCode) {
		case 0:
			MyToast.showText(R.string.weibosdk_demo_toast_share_success);
			break;
		case 1:
			MyToast.showText(R.string.weibosdk_demo_toast_share_canceled);
			
			break;
			default:
				break;
		}
	}


}
