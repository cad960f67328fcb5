/*
 * Shows a bottom panel for sharing or recommending a text through WeChat, Sina Weibo or Douban.
 * The "callerflag" extra chooses the mode: 2 shows the recommend layout with a contacts entry, any
 * other value shows the share layout with a Douban entry, and 1 also swaps content for a
 * platform-specific invitation string. A click picks the channel. The WeChat friend share and
 * Douban go through ShareSDK, the moments share uses the WeChat SDK directly, and Weibo posts with
 * a stored token or first runs SSO authorization, whose listener stores the token and calls
 * onClick again. Results come back through Handlers, the Weibo RequestListener and onResp; in
 * recommend mode a success also posts a recommendation record to the server.
 */
package im.wode.wode.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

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
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.umeng.analytics.MobclickAgent;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Friend;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.conf.INI;
import im.wode.wode.util.AccessTokenKeeper;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;

import java.util.HashMap;

public class ShareTextActivity extends BaseActivity implements View.OnClickListener,
		IWXAPIEventHandler, IWeiboHandler.Response {
	private TextView weixinFriendTv, weixinFindTv, weiboTv,
			cancelTv, doubanTv, contactsTv, reportTv, titleTv;
	private LinearLayout shareLayout;
	/**
	 * Set once a Weibo post is sent and never reset here, so later Weibo taps in the same activity
	 * do nothing, whatever the result of the first post.
	 */
	private boolean weiboSharedFlag = false;
	private View shareMainLayout;
	/**
	 * Holds the intent's "content" extra until a share method overwrites it in mode 1.
	 */
	private String content, TAG = "ShareTextActivity";
	private IWXAPI api;
	/**
	 * Read once in onCreate; 2 means recommend mode, and 0 is used when the extra is absent.
	 */
	private int callerflag;
	public static final int RESULT_ShareTextActivity = 136020;
	// ================== 新浪 ===================
	/** Authentication Wrapper */
	private SsoHandler mSsoHandler;
	// ================== 新浪 END===================

	// IWeiboShareAPI 的实例，用于和 sina weibo client 通讯，如 发送微博，登陆授权 等
	private IWeiboShareAPI mWeiboShareAPI = null;
	private int mShareType = 2;// SHARE_ALL_IN_ONE;
	/** 分享到微信朋友圈类型 */
	private static final int TYPE_WECHAT_MOMENTS = 1;

	/** 分享给微信朋友类型 */
	private static final int TYPE_WECHAT_FRIEND = 2;

	/**
	 * 新浪微博客户端实现
	 */
	public static final int SHARE_CLIENT = 1;
	/**
	 * 新浪微博客户端不实现(统一使用web页来授权和分享)
	 */
	public static final int SHARE_ALL_IN_ONE = 2;

	public static final String KEY_SHARE_TYPE = "key_share_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callerflag = getIntent().getIntExtra("callerflag", 0);
		View layout;
		if (callerflag == 2) {
			layout = getLayoutInflater().inflate(R.layout.activity_recommend,
					null);
		} else {
			layout = getLayoutInflater().inflate(R.layout.activity_share, null);
		}

		setContentView(layout);
		// Tapping the dimmed area around the panel closes the activity.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// init must run after setContentView, since it looks up views in the inflated layout.
		init();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Lets the WeChat SDK handle an intent that started this activity and report through
		// onReq/onResp.
		api.handleIntent(getIntent(), this); // 微信

		// ==============新浪==============
		// 创建微博实例
		this.mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"http://api.example/weibo/callback.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		// ==============新浪 END ==============

		// 1. 创建 IWeiboShareAPI 实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		// 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
		// 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
		// 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
		// 失败返回 false，不调用上述回调
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() reads, such as the "friend" extra, see
		// the new one.
		setIntent(intent);
		api.handleIntent(intent, this);// 微信新增

		// ================微博=====================
		// 从相应的 Activity 接收到广播后，要重新设置 Intent，
		// 这样 handleWeiboResponse() 中的 Intent 就是最新的了。
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		ShareSDK.initSDK(this, INI.SHARDSDK_APPKEY);

		content = getIntent().getStringExtra("content");
		shareMainLayout = findViewById(R.id.shareMainLayout);
		// Making the panel clickable sends taps on it to onClick's default branch, so they do not
		// fall through to the root layout's finish listener.
		shareMainLayout.setOnClickListener(this);
		weixinFriendTv = (TextView) findViewById(R.id.weixinFriendTv);
		weixinFindTv = (TextView) findViewById(R.id.weixinFindTv);
		weiboTv = (TextView) findViewById(R.id.weiboTv);
		if (callerflag == 2) {
			contactsTv = (TextView) findViewById(R.id.contactsTv);
			contactsTv.setOnClickListener(this);
		} else {
			doubanTv = (TextView) findViewById(R.id.doubanTv);
			doubanTv.setOnClickListener(this);
		}

		reportTv = (TextView) findViewById(R.id.reportTv);
		cancelTv = (TextView) findViewById(R.id.cancelTv);
		weixinFindTv.setOnClickListener(this);
		weixinFriendTv.setOnClickListener(this);
		weiboTv.setOnClickListener(this);
		reportTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);

		titleTv = (TextView) findViewById(R.id.titleTv);
		if (callerflag == 2) {
			titleTv.setText(R.string.recommend_to_your_friend);
		} else {
			titleTv.setText(R.string.inviteFriendJoin);
		}
		reportTv.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A recommendation result from Permission_FriendActivity with "isRecommend" set closes
		// this screen; every other result goes to the Weibo SSO handler.
		if (callerflag == 2 && data != null
				&& data.getBooleanExtra("isRecommend", false)) {
			finish();
		} else {
			// SSO 授权回调
			// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Checked before the switch, so with no connection every button, cancel included, only
		// shows the network error.
		if (!CommTool.isNetworkConnected(this)) {
			MyToast.showText(R.string.error_network);
			return;
		}
		switch (v.getId()) {
		case R.id.contactsTv:
			Intent i = new Intent();
			i.setClass(this, Permission_FriendActivity.class);
			i.putExtra("title", getString(R.string.recommend_to_friend));
			i.putExtra("pageFlag", 2);
			// In recommend mode the launching intent must carry a Friend under "friend"; its id is
			// passed on as the recommendation target.
			i.putExtra("recommendationUid",
					((Friend) getIntent().getSerializableExtra("friend"))
							.getId());
			startActivityForResult(i, 1);
			break;
		case R.id.weixinFriendTv:// 微信好友
			MobclickAgent.onEvent(this, "invite_android", "微信好友");
			shareToWeChat(TYPE_WECHAT_FRIEND);
			LogWrapper.e("--ShareTextActivity--", "微信好友");
			break;
		case R.id.weixinFindTv:
			MobclickAgent.onEvent(this, "invite_android", "微信朋友圈");
			shareToWeChat(TYPE_WECHAT_MOMENTS);
			LogWrapper.e("--ShareTextActivity--", "朋友圈");
			break;
		case R.id.weiboTv:// 新浪
			MobclickAgent.onEvent(this, "invite_android", "新浪微博");
			if (!weiboSharedFlag) {// 只允许分享一次
				if (callerflag == 1) {
					content = getString(R.string.share_text_weibo);
				}
				// An empty stored token means no earlier authorization, so authorization is
				// started instead of a post.
				if (!AccessTokenKeeper.readAccessToken(this).getToken()
						.equals("")) { // 已有Token，直接分享
					if (callerflag == 1) {
						content = getString(R.string.share_text_weibo);
					}
					StatusesAPI statusesAPI = new StatusesAPI(this,
							"YOUR_WEIBO_APP_KEY",
							AccessTokenKeeper.readAccessToken(this));
					// The post is asynchronous; mListener dismisses the dialog and handles the
					// response.
					statusesAPI.update(this.content, null, null, mListener);
					if (pd == null) {
						pd = new LoadingDialog(this);
					}
					pd.show();
					weiboSharedFlag = true;
				} else {
					// When authorization succeeds, AuthListener stores the token and calls
					// onClick(weiboTv) again, which then takes the branch above.
					mSsoHandler.authorize(new AuthListener());
				}
			}
			break;

		case R.id.cancelTv:
			finish();
			break;
		case R.id.doubanTv:
			// share to douban
			MobclickAgent.onEvent(this, "invite_android", "豆瓣");
			Douban.ShareParams doubanParams = new Douban.ShareParams();
			if (callerflag == 1) {
				content = getString(R.string.share_text_douban);
			}
			doubanParams.setText(this.content);
			Platform douban = ShareSDK.getPlatform(Douban.NAME);
			// Callbacks only send a code to doubanHandler, which was created on the main thread,
			// so the toast and finish run there; a cancel produces nothing.
			douban.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					doubanHandler.sendEmptyMessage(-1);
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					doubanHandler.sendEmptyMessage(1);
				}

				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
			douban.share(doubanParams);

			break;
		default:
			break;
		}
	}

	/**
	 * Type 2 (friend) goes through ShareSDK's Wechat platform, reports to wecharHandler and
	 * returns. Any other type is sent straight through the WeChat SDK with scene 1, and its result
	 * comes back through onResp. For that path the dialog is shown and then dismissed at once.
	 */
	private void shareToWeChat(int shareType) {
		if (callerflag == 1) {
			content = getString(R.string.share_text_weixin);
		}
		pd.show();
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(getString(R.string.shareTitle));
		params.setText(this.content);
		params.setShareType(Platform.SHARE_TEXT);
		if (shareType == 2) {
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.share(params);
			wechat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					pd.dismiss();
					wecharHandler.sendEmptyMessage(-1);
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					pd.dismiss();
					wecharHandler.sendEmptyMessage(1);
					finish();
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					pd.dismiss();
				}
			});
			return;
		}
		pd.dismiss();
		if (!api.isWXAppInstalled()) {
			MyToast.showText("当前设备未检测到微信，无法分享!");
		} else if (!api.isWXAppSupportAPI()) {
			MyToast.showText("当前设备不支持微信分享功能!");
		} else {
			// When content is null nothing is sent and no message is shown.
			if (null != content) {
				// 将该app注册到微信
				api.registerApp("YOUR_WECHAT_APP_ID");

				WXTextObject textObj = new WXTextObject();
				textObj.text = this.content;

				// 用WXTextObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				// 发送文本类型的消息时，title字段不起作用
				msg.title = "";
				msg.description = textObj.text;

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// A type of "text" gives a value such as "text" followed by the current
				// milliseconds, e.g. "text123456789".
				req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
				req.message = msg;
				req.scene = 1; // 朋友圈
				// 调用api接口发送数据到微信
				api.sendReq(req);
			}
		}
	}

	// region 微信
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps the WeChat result code to a message resource; only ERR_OK in recommend mode also
		// records the recommendation.
		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			if (callerflag == 2) {
				recommendFriend("wechat",
						((Friend) getIntent().getSerializableExtra("friend"))
								.getId());
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		MyToast.showText(result);

	}

	/**
	 * A null type yields the bare millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// endregion

	// region 新浪微博
	/** 微博 Web 授权类，提供登陆等功能 */
	private AuthInfo mAuthInfo;

	/** 认证后的 AccessToken */
	private Oauth2AccessToken mAccessToken;

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2. 非 SSO
	 * 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信息到
	 * SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid session is stored and triggers the post; otherwise the toast adds the
			// returned "code" when there is one.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(ShareTextActivity.this,
						mAccessToken);
				// This re-runs the network check, and weiboSharedFlag is still false, so the post
				// goes ahead with the new token.
				onClick(weiboTv); // 完成授权，直接调用分享
			} else {
				// 以下几种情况，您会收到 Code：
				// 1. 当您未在平台上注册的应用程序的包名与签名时；
				// 2. 当您注册的应用程序包名与签名不正确时；
				// 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(ShareTextActivity.this, message,
						Toast.LENGTH_LONG).show();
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
	public void onResponse(BaseResponse baseResp) {
	}

	/**
	 * 微博微博分享接口实现类
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			pd.dismiss();
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i(TAG, response);
				// A response whose JSON starts with "created_at" is taken as the posted status;
				// any other non-empty text is shown to the user as is.
				if (response.startsWith("{\"created_at\"")) {
					// 调用 Status#parse 解析字符串成微博对象
					Status status = Status.parse(response);
					LogWrapper.e(TAG, "发送一送微博成功, id = " + status.id);
					MyToast.showText("分享成功");
					if (callerflag == 2) {
						recommendFriend("weibo",
								((Friend) getIntent().getSerializableExtra(
										"friend")).getId());
					}
					finish();
				} else {
					MyToast.showText(response);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			pd.dismiss();
			LogUtil.e(TAG, e.getMessage());
			// The exception message is parsed as a Weibo error body to build the toast text.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			MyToast.showText(info.toString());
		}
	};

	/**
	 * Posts type ("wechat" or "weibo"), the friend's id and an empty "targets" to the current
	 * user's recommendations; the loading dialog is handed to NetUtils and no result handler is
	 * given.
	 */
	private void recommendFriend(String type, String uid) {
		NetUtils<JsonBase> util = new NetUtils<JsonBase>(pd, this);
		MyAjaxParams params = new MyAjaxParams();
		params.put("type", type);
		params.put("recommendationUid", uid);
		params.put("targets", "");
		util.post("/v1/friends/" + SPTool.getUid(this) + "/recommendations",
				params.getParamsJson(), null, JsonBase.class);
	}

	/**
	 * what == -1 means failure and 1 means success; any other code is ignored. On success in
	 * recommend mode it records a WeChat recommendation before closing.
	 */
	Handler wecharHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -1) {
				MyToast.showText("分享失败，请稍后重试");
			} else if (msg.what == 1) {
				MyToast.showText("分享成功!");
				if (callerflag == 2) {
					Friend friend = (Friend) getIntent().getSerializableExtra(
							"friend");
					recommendFriend("wechat", friend.getId());
				}
				finish();
			}
		}

	};

	/**
	 * Same codes as wecharHandler, but no recommendation is posted, because the Douban entry
	 * exists only outside recommend mode.
	 */
	Handler doubanHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -1) {
				MyToast.showText("分享失败，请稍后重试");
			} else if (msg.what == 1) {
				MyToast.showText("分享成功!");
				finish();
			}
		}

	};
}
