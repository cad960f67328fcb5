/*
 * Shows a share and manage sheet for a feed or album, filled from the launching Intent's extras
 * (url, imgUrls, content, shareType, feed), and sends each tap to WeChat, Weibo or Douban, or back
 * to the caller as a delete, report or rename result. onCreate runs init first, then builds the
 * WeChat and Weibo API objects. onNewIntent and onActivityResult pass SDK replies on to onResp,
 * onResponse and AuthListener. Several share paths read and rewrite the fields content, url and
 * imgUrls. Background threads report back through weiboHandler and doubanHandler, which run on the
 * main thread.
 */
package im.wode.wode.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import im.wode.wode.R;
import im.wode.wode.abastrct.OnFeedDeletedListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Feed;
import im.wode.wode.conf.INI;
import im.wode.wode.util.AccessTokenKeeper;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.util.async.PoLocalFeedController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler,IWeiboHandler.Response {

	/**
	 * Result codes given to setResult, so the caller can tell feed deletion, album deletion and
	 * album rename requests apart; the last two come back with an empty Intent.
	 */
	public static final int RESULT_FEED_DELETE = 74805;
	public static final int RESULT_SHAREACTIVITY = 136020;
	public static final int DELETE_ALBUM_CLICK = 74545;
	public static final int RENAME_ALBUM_CLICK = 74547;

	private View shareMainLayout;
	private TextView weixinFriendTv, weixinFindTv, weiboTv, doubanTv, reportTv, cancelTv, deleteAlbumTv;
	private boolean isWeibo = false;
	private int TYPE_DOUBAN = 0;
	private int TYPE_WEIXIN = 3;
	private String url;
	private String[] imgUrls;
	private String content;
	private LinearLayout shareLayout;
	private IWXAPI api;
	private boolean isDoubanValid;
	/**
	 * Decides which buttons the sheet shows and what reportTv does; read from the "shareType"
	 * extra, with T_FEED_SELF as the default.
	 */
	private int shareType = T_FEED_SELF;
	public static final int T_FEED_SELF = 0;
	public static final int T_FEED_FRIEND = 1;
	public static final int T_DELETE_SHARE = 2;
	public static final int T_SHARE_ONLY = 3;
	public static final int T_DELETE = 4;
	public static final int T_STRANGER = 5;

	/**
	 * Values compared with mShareType in sendMessage and sendMultiMessage to choose between the
	 * Weibo client path and the all-in-one request path.
	 */
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;

	public static final String KEY_SHARE_TYPE = "key_share_type";
	private String TAG = "ShareActivity";
	private Feed feed;
	private TextView titleTv;

	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Fixed at 2 (SHARE_ALL_IN_ONE), so sendMessage goes straight to sendMultiMessage, which sends
	 * through the all-in-one request with a saved token.
	 */
	private int mShareType = 2;

	/**
	 * Passed to shareToWeChat: TYPE_WECHAT_FRIEND goes through the ShareSDK Wechat platform, and
	 * any other value goes through the WeChat SDK request path.
	 */
	private static final int TYPE_WECHAT_MOMENTS = 1;
	private static final int TYPE_WECHAT_FRIEND = 2;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private AuthInfo mAuthInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = getLayoutInflater().inflate(R.layout.activity_share, null);
		setContentView(contentView);
		// A tap on the root view that no child button consumes closes the sheet without setting a
		// result.
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// init must run first, because it reads the extras and binds the views that onClick and
		// the SDK callbacks use.
		init();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// If this launch carries a WeChat reply, handleIntent hands it to onResp on this activity.
		api.handleIntent(getIntent(), this);

		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://api.share.example/weibo/callback.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		// The app is registered with the Weibo share API before any sendRequest call in
		// sendMultiMessage or sendSingleMessage.
		mWeiboShareAPI.registerApp();

		// A pending Weibo reply is read from the Intent only when the activity is recreated;
		// replies that arrive later come through onNewIntent.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest Intent; both SDKs then inspect
		// it and call onResp or onResponse.
		setIntent(intent);
		api.handleIntent(intent, this);

		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		// ShareSDK is initialised with the app key here, before shareToWeChat and loadImage call
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(this, INI.SHARDSDK_APPKEY);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		imgUrls = intent.getStringArrayExtra("imgUrls");
		content = intent.getStringExtra("content");
		shareType = intent.getIntExtra("shareType", T_FEED_SELF);
		// feed is used only by the delete and report branches of onClick.
		feed = (Feed) intent.getExtras().getSerializable("feed");

		shareMainLayout = findViewById(R.id.shareMainLayout);
		shareMainLayout.setOnClickListener(this);
		weixinFriendTv = (TextView) findViewById(R.id.weixinFriendTv);
		weixinFindTv = (TextView) findViewById(R.id.weixinFindTv);
		weiboTv = (TextView) findViewById(R.id.weiboTv);
		doubanTv = (TextView) findViewById(R.id.doubanTv);
		reportTv = (TextView) findViewById(R.id.reportTv);
		deleteAlbumTv = (TextView) findViewById(R.id.deleteAlbumTv);
		cancelTv = (TextView) findViewById(R.id.cancelTv);
		weixinFindTv.setOnClickListener(this);
		weixinFriendTv.setOnClickListener(this);
		weiboTv.setOnClickListener(this);
		reportTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);

		doubanTv.setOnClickListener(this);

		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(R.string.share_to);

		// 陌生人
		if (shareType == T_STRANGER) {
			reportTv.setText("举报");
			shareLayout.setVisibility(View.GONE);
			titleTv.setVisibility(View.GONE);
		}

		// 自己
		if (shareType == T_FEED_SELF) {
			// For the owner's own feed, reportTv becomes the delete button with an orange
			// background.
			reportTv.setText("删除");
			reportTv.setBackgroundColor(0xffff6600);

		} else if (shareType == T_FEED_FRIEND) {
			// 朋友
			reportTv.setText("举报");
			shareLayout.setVisibility(View.VISIBLE);
		} else if (shareType == T_SHARE_ONLY) {
			// T_SHARE_ONLY hides reportTv, so only the share targets and cancel remain.
			reportTv.setVisibility(View.GONE);
		} else if (shareType == T_DELETE_SHARE) {
			// 分享
			reportTv.setText("专辑重命名");
			// deleteAlbumTv gets its click listener only in this branch and the T_DELETE branch;
			// for every other type it stays unwired.
			deleteAlbumTv.setVisibility(View.VISIBLE);
			deleteAlbumTv.setText("删除专辑");
			deleteAlbumTv.setOnClickListener(this);
		} else if (shareType == T_DELETE) {
			// 专辑编辑，不显示分享
			shareLayout.setVisibility(View.GONE);
			reportTv.setText("专辑重命名");
			deleteAlbumTv.setVisibility(View.VISIBLE);
			deleteAlbumTv.setText("删除专辑");
			deleteAlbumTv.setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (mSsoHandler != null) {
			// mSsoHandler.authorize in onClick returns through onActivityResult; passing the
			// result on lets AuthListener receive the token.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// The network check runs before dispatching any button, so without a connection every tap
		// only shows the error toast.
		if (!CommTool.isNetworkConnected(this)) {
			MyToast.showText(R.string.error_network);
			return;
		}
		int id = v.getId();
		switch (id) {
		case R.id.weixinFriendTv:
			
			// Sends the analytics event "invite_android", labelled with the chosen channel.
			MobclickAgent.onEvent(this,"invite_android", "微信好友");
			shareToWeChat(TYPE_WECHAT_FRIEND);
			LogWrapper.e("--ShareActivity--", "微信好友");

			break;
		case R.id.weixinFindTv:
			
			MobclickAgent.onEvent(this,"invite_android", "微信朋友圈");
			shareToWeChat(TYPE_WECHAT_MOMENTS);
			LogWrapper.e("--ShareActivity--", "朋友圈");
			break;
		case R.id.weiboTv:
			
			MobclickAgent.onEvent(this,"invite_android", "新浪微博");
			// A saved token whose string is empty counts as not authorised, so SSO is started
			// instead; AuthListener saves the new token and calls onClick(weiboTv) again.
			final Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
			if (!accessToken.getToken().equals("")) {
				// Runs on a worker thread because the image id request and the StatusesAPI calls
				// go over the network; the results come to mListener.
				new Thread() {
					public void run() {
						super.run();
						// The shared content field is rewritten in place: "Hi" with url "u"
						// becomes "Hiu"; a null content becomes the fixed mention text followed by
						// url.
						if (ShareActivity.this.content != null) {
							content += url;
						} else {
							content = "@我的朋友圈App" + url;
						}
						StatusesAPI statusesAPI = new StatusesAPI(ShareActivity.this, "YOUR_WEIBO_APP_KEY",
								AccessTokenKeeper.readAccessToken(ShareActivity.this));

						if (imgUrls != null && imgUrls.length > 0) {
							String sinaImgIdStr = null;
							// When there is more than one image, the whole array goes to
							// WodeUtil.requestSinaImgIDStr. If that throws, sinaImgIdStr stays
							// null and the post is still sent with imgUrls[0].
							if (imgUrls.length > 1) {
								try {
									sinaImgIdStr = WodeUtil.requestSinaImgIDStr(ShareActivity.this, imgUrls);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							statusesAPI.uploadUrlText(content, imgUrls[0], sinaImgIdStr, null, null, mListener);
						} else {
							statusesAPI.update(content, null, null, mListener);
						}

					};
				}.start();
				// pd is created on first use and shown while the worker thread runs; mListener
				// dismisses it in both of its callbacks.
				if (pd == null) {
					pd = new LoadingDialog(this);

				}
				pd.show();
			} else {

				mSsoHandler.authorize(new AuthListener());
			}

			break;
		case R.id.reportTv:
			if (shareType == T_FEED_SELF) {
				// 自己
				LogWrapper.e("--ShareActivity--", "删除");
				// Ids starting with "TEMP_" mark feeds whose upload has not finished. Deleting one
				// only cancels locally (the queued copy is dropped) and returns RESULT_FEED_DELETE
				// with a null feed, with no server call.
				if (feed.getId().startsWith("TEMP_")) {
					// 取消上传
					PoLocalFeedController.remove(feed.getId());
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("feed", null);
					i.putExtras(b);// 用Bundle携带数据
					setResult(RESULT_FEED_DELETE, i);
					finish();

				} else {
					// Server-side delete; onDelete returns the same RESULT_FEED_DELETE with a null
					// "feed" extra as the local TEMP_ case, so the caller handles both the same
					// way.
					WodeUtil.deleteFeed(pd, ShareActivity.this, feed, new OnFeedDeletedListener() {

						@Override
						public void onDelete(Feed feed) {

							LogWrapper.e(TAG, "删除一条动态");
							Intent i = new Intent();
							Bundle b = new Bundle();

							b.putSerializable("feed", null);

							i.putExtras(b);// 用Bundle携带数据
							setResult(RESULT_FEED_DELETE, i);
							finish();
						}
					});
				}
			} else if (shareType == T_FEED_FRIEND || shareType == T_STRANGER) {
				// Reporting keeps the sheet open and sets no result.
				LogWrapper.e("--ShareActivity--", "举报");
				WodeUtil.reportFeed(pd, this, feed);
			} else {
				// Every other type, the album types included, asks the caller to rename the album
				// through RENAME_ALBUM_CLICK.
				Intent i = new Intent();
				setResult(RENAME_ALBUM_CLICK, i);
				finish();

			}

			break;
		case R.id.deleteAlbumTv:
			// Album deletion is left to the caller; this only returns DELETE_ALBUM_CLICK and
			// closes.
			Intent i = new Intent();
			setResult(DELETE_ALBUM_CLICK, i);
			finish();

			break;
		case R.id.cancelTv:

			finish();

			break;
		case R.id.doubanTv:
			MobclickAgent.onEvent(this,"invite_android", "豆瓣");
			// loadImage runs the whole Douban share. This case has no break, so it falls into
			// default, which only breaks.
			loadImage();

		default:
			break;
		}

	}

	private void shareToWeChat(int wechatType) {

		// Feed shares with empty or null content get a fixed default text; album shares keep
		// content as it is.
		if (shareType == T_FEED_SELF || shareType == T_FEED_FRIEND) {
			if (content == null || content.equals("")) {
				content = "分享“wode我的”的一个动态";
			}
		}
		Platform.ShareParams sp = new Platform.ShareParams();

		// Album shares get the album title prefix in front of content; feed shares set no title.
		if (!isShareFeed()) {
			sp.setTitle(getString(R.string.shareTitle_Album)+ content);
		}

		sp.setShareType(Platform.SHARE_WEBPAGE);
		// Only the first image URL is sent as the web page preview image.
		if (imgUrls != null && imgUrls.length > 0) {
			sp.setImageUrl(imgUrls[0]);
		}
		sp.setUrl(url);
		sp.setText(content);

		if (wechatType == TYPE_WECHAT_FRIEND) {
			ShareSDK.getPlatform(Wechat.NAME);
		} else {
			ShareSDK.getPlatform(WechatMoments.NAME);
		}
		// The friend path shares through the ShareSDK Wechat platform. Its listener dismisses pd
		// and posts 1 or -1 to weiboHandler, and onComplete also finishes the activity.
		if (wechatType == TYPE_WECHAT_FRIEND) {
			final Platform sinaWeibo = ShareSDK.getPlatform(Wechat.NAME);
			pd.show();
			sinaWeibo.share(sp);
			sinaWeibo.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform plat, int action, Throwable t) {
					pd.dismiss();
					weiboHandler.sendEmptyMessage(-1);

				}

				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					pd.dismiss();
					weiboHandler.sendEmptyMessage(1);
					finish();
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					pd.dismiss();

				}
			});
		} else {
			// The other path builds a WeChat web page message itself and sends it with the WeChat
			// SDK; the reply arrives in onResp.
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			final WXMediaMessage msg = new WXMediaMessage(webpage);
			// The album types get the album title prefix; feed types use content as the title.
			// content is used as the description either way.
			if (shareType == T_DELETE_SHARE || shareType == T_SHARE_ONLY || shareType == T_DELETE) {
				// 分享
				msg.title = this.getString(R.string.shareTitle_Album) + content;
			} else {
				msg.title = content;
			}
			msg.description = content;
			if (pd != null)
				pd.show();
			// Worker thread that downloads the first image into a thumbnail before sending,
			// because the message needs a Bitmap and not a URL.
			new Thread() {
				public void run() {
					try {

						if (imgUrls != null && imgUrls.length > 0) {
							URL url = new URL(imgUrls[0]);
							InputStream is = url.openStream();
							// The name always works out to "temp", so each download overwrites the
							// same file under INI.FILE_PATH.IMAGE.
							String name = ("temp").replace("/", "");
							File f = new File(INI.FILE_PATH.IMAGE);
							if (!f.exists()) {
								f.mkdir();
							}
							File ff = new File(INI.FILE_PATH.IMAGE + name);
							if (!ff.exists()) {
								ff.createNewFile();
							}

							// create file
							FileOutputStream fos = new FileOutputStream(ff);
							// Copies the stream in 1024-byte chunks until read returns -1 at end
							// of stream.
							byte[] bytes = new byte[1024];
							int len = 0;
							while ((len = is.read(bytes)) > 0) {
								fos.write(bytes, 0, len);
							}

							pd.dismiss();
							// The saved file is read back as a thumbnail no larger than 150 by 150
							// pixels; with no images, the weixin_icon drawable is used instead.
							Bitmap thumb = ImageUtils.loadImgThumbnail(INI.FILE_PATH.IMAGE + name, 150, 150);
							msg.setThumbImage(thumb);
							is.close();
							fos.close();
						} else {
							msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.weixin_icon));
						}

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Gives the request a transaction id of "webpage" followed by the current
						// time in milliseconds; scene WXSceneTimeline sends it to Moments.
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					} catch (IOException e) {
						e.printStackTrace();
						// An IOException from the download or file writes posts -1 to
						// doubanHandler, which dismisses pd and shows the failure toast.
						doubanHandler.sendEmptyMessage(-1);
					}

				}
			}.start();

		}

	}

	private String buildTransaction(final String type) {
		// Returns the type followed by the current time in milliseconds, or the time alone when
		// type is null; two calls in the same millisecond with the same type give the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Shares to Douban through ShareSDK. If the platform's saved auth is valid,
	 * WodeUtil.shareToDouban posts directly with its token; otherwise authorize() runs and the
	 * listener tries again on completion. Results reach doubanHandler.
	 */
	private void loadImage() {

		ShareSDK.initSDK(this);
		Douban.ShareParams dbParams = new Douban.ShareParams();
		if (shareType == T_FEED_SELF || shareType == T_FEED_FRIEND) {
			// Any content passed in is replaced with fixed feed or album text, with url added to
			// the end when present.
			content = "分享“wode我的”的一个动态";
		} else {
			content = "分享“wode我的”的一个相册";
		}
		if (url != null) {
			content += url;
		}

		dbParams.setText(content);
		final Platform douban = ShareSDK.getPlatform(Douban.NAME);
		if (douban != null) {

			if (pd != null) {
				pd.show();
			}

			LogWrapper.e(TAG, "LOADIMAGE-------");
			new Thread() {
				public void run() {
					super.run();
					// The listener is set before authorize() can run, so onComplete from
					// authorisation rebuilds the text and shares. If auth is still not valid, it
					// authorises again.
					douban.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform plat, int action, Throwable t) {
							// 操作失败的处理代码
							LogWrapper.e("平台名:", plat.getName());
							LogWrapper.e("错误码:", action + "");
							LogWrapper.e("详细信息:", t.getMessage());
							doubanHandler.sendEmptyMessage(-1);
						}

						@Override
						public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
							// 操作成功的处理代码
							String appName = plat.getName();
							if (appName.equals(Douban.NAME)) {
								// 根据不同的平台名来判断具体是哪个平台回调的此信息
								LogWrapper.e(TAG, "douban授权成功");

								ShareSDK.initSDK(ShareActivity.this);
								Douban.ShareParams dbParams = new Douban.ShareParams();
								if (shareType == T_FEED_SELF || shareType == T_FEED_FRIEND) {
									content = "分享“wode我的”的一个动态";
								} else {
									content = "分享“wode我的”的一个相册";
								}
								if (url != null) {
									content += url;
								}

								dbParams.setText(content);
								Platform douban = ShareSDK.getPlatform(Douban.NAME);
								if (douban.isAuthValid()) {
									PlatformDb platdb = douban.getDb();
									LogWrapper.e(TAG, "Douban.Token obtained");
									String imgUrl = null;
									if (imgUrls != null && imgUrls.length > 0) {
										imgUrl = imgUrls[0];
									}
									try {
										WodeUtil.shareToDouban(ShareActivity.this, doubanHandler, imgUrl, content,
												platdb.getToken());
									} catch (Exception e) {
										e.printStackTrace();
										doubanHandler.sendEmptyMessage(-1);
									}
								} else {
									douban.authorize();// 重新授权
									LogWrapper.e(TAG, "AUTHOR-------");
								}
							}

						}

						@Override
						public void onCancel(Platform plat, int action) {
							// 操作取消的处理代码
						}
					}); // 设置分享事件回调
						// 执行操作
					if (douban.isAuthValid()) {
						PlatformDb platdb = douban.getDb();
						LogWrapper.e(TAG, "Douban.Token obtained");
						String imgUrl = null;
						if (imgUrls != null && imgUrls.length > 0) {
							imgUrl = imgUrls[0];
						}
						try {
							WodeUtil.shareToDouban(ShareActivity.this, doubanHandler, imgUrl, content,
									platdb.getToken());
						} catch (Exception e) {
							e.printStackTrace();
							doubanHandler.sendEmptyMessage(-1);
						}
					} else {
						douban.authorize();// 授权
						LogWrapper.e(TAG, "AUTHOR-------");
					}
				};
			}.start();
		} else {
			LogWrapper.e(TAG, "DoubanParams为空");
		}

	}

	Handler weiboHandler = new Handler() {
		// Bound to the main thread's Looper because the field is built with the activity. -1 shows
		// the failure toast, 1 shows success and finishes, and other values are ignored.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == -1) {
				MyToast.showText("分享失败，请稍后重试");
			} else if (msg.what == 1) {
				MyToast.showText("分享成功!");
				finish();
			}
		}
	};

	Handler doubanHandler = new Handler() {
		// Like weiboHandler, but it first dismisses pd if showing. It serves Douban results,
		// WeChat download failures and onResp success.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (msg.what == -1) {
				MyToast.showText("分享失败，请稍后重试");
			} else if (msg.what == 1) {
				MyToast.showText("分享成功!");
				finish();
			}
		}
	};

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			doubanHandler.sendEmptyMessage(1);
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

	private boolean isShareFeed() {
		return shareType == T_FEED_SELF || shareType == T_FEED_FRIEND;
	}

	/**
	 * Receives StatusesAPI results from the Weibo button's worker thread. A reply starting with
	 * {"created_at" is parsed as the new post; other non-empty replies are shown raw; an empty
	 * reply only dismisses pd.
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
					MyToast.showText("分享成功");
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
			// The exception message is parsed as a Weibo error body, and the parsed ErrorInfo is
			// shown as text.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			MyToast.showText(info.toString());
		}
	};

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Handles Weibo client share replies from handleWeiboResponse; codes other than these
		// three show nothing.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			MyToast.showText(R.string.weibosdk_demo_toast_share_success);
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			MyToast.showText(R.string.weibosdk_demo_toast_share_canceled);
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			MyToast.showText(getString(R.string.weibosdk_demo_toast_share_failed)
					+ "Error Message: " + baseResp.errMsg);
			break;
		}
	}


	/**
	 * 微博认证授权回调类。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid token is saved, then the Weibo button click runs again and now takes the
			// saved-token branch.
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(ShareActivity.this, mAccessToken);
				ShareActivity.this.onClick(weiboTv);
			} else {
				String code = values.getString("code");
				String message =getString(R.string.weibosdk_demo_toast_auth_failed);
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
	/**
	 * 发送一条微博
	 * 
	 * @param hasText
	 *            设置发送的微博是否带文本
	 * @param hasImage
	 *            设置发送的微博是否带图片
	 * @param hasWebpage
	 *            设置发送的微博是否带网页
	 */
	private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage) {

		// For SHARE_CLIENT, the installed Weibo app's API level decides the format: at 10351 or
		// higher a multi-object message is sent, below that a single-object one.
		if (mShareType == SHARE_CLIENT) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				if (supportApi >= 10351) {
					sendMultiMessage(hasText, hasImage,hasWebpage);
				} else {
					sendSingleMessage(hasText, hasImage, hasWebpage);
				}
			} else {
				MyToast.showText(R.string.weibosdk_demo_not_support_api_hint);
			}
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			sendMultiMessage(hasText, hasImage,hasWebpage);
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Each flag adds its own object, so the multi message can carry text, image and web page
		// together.
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}
		if(hasWebpage){
			weiboMessage.mediaObject = getWebpageObj();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (mShareType == SHARE_CLIENT) {
			mWeiboShareAPI.sendRequest(this, request);
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			// The all-in-one request carries the AuthInfo and the saved token, or "" if none was
			// read, so the SDK can authorise first; a token from onComplete is saved for later
			// use.
			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://api.share.example/weibo/callback.php",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(getApplicationContext());
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException arg0) {
					LogWrapper.e(TAG,arg0.getLocalizedMessage());
				}

				@Override
				public void onComplete(Bundle bundle) {
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
					MyToast.showText("onAuthorizeComplete token = " + newToken.getToken());
				}

				@Override
				public void onCancel() {
					LogWrapper.e(TAG,"取消分享");
				}
			});
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage) {

		// 1. 初始化微博的分享消息
		// 只能带一个媒体对象，后设置的会覆盖前面的
		WeiboMessage weiboMessage = new WeiboMessage();
		if (hasText) {
			// With all three flags true, only the web page object is sent, because each assignment
			// replaces mediaObject.
			weiboMessage.mediaObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.mediaObject = getImageObj();
		}
		if (hasWebpage) {
			weiboMessage.mediaObject = getWebpageObj();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Uses content at the time of the call, so a Weibo button click that ran earlier and
		// appended url shows here.
		textObject.text = content;
		return textObject;
	}

	/**
	 * 加载URL图片
	 */
	private void loadSinaImg() {
		new Thread() {
			public void run() {
				super.run();

				File ff;
				try {
					URL url = new URL(imgUrls[0]);
					InputStream is = url.openStream();
					String name = (imgUrls[0] + ".jpg").replace("/", "");
					File f = new File(INI.FILE_PATH.IMAGE);
					if (!f.exists()) {
						f.mkdir();
					}
					ff = new File(INI.FILE_PATH.IMAGE + name);
					if (!ff.exists()) {
						ff.createNewFile();
					}

					// create file

					FileOutputStream fos = new FileOutputStream(ff);
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) > 0) {
						fos.write(bytes, 0, len);
					}
					is.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				if (ff.exists()) {
					// The file exists, so text and image are sent, and a web page too only when
					// url is not null.
					sendMessage(true, true, ShareActivity.this.url != null ? true : false);
				}
			}
		}.start();
	}
	
	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// The image object always holds the app launcher icon, not a downloaded image.
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		imageObject.setImageObject(bmp);
		return imageObject;
	}
	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// The page gets a new GUID and uses imgUrls[0] as its action URL, so this needs at least
		// one image URL.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.actionUrl = imgUrls[0];
		mediaObject.defaultText = "";
		return mediaObject;
	}
}
