/*
 * Builds and publishes a new feed post from text, filtered images, one recorded sound, a location,
 * mentions and a visibility rule, and can then share it to Weibo and the WeChat timeline. Picker
 * screens report back through onActivityResult, which fills the fields that the publish handler
 * set up in onCreate reads later. With no sharing chosen, the post becomes a local Feed with
 * temporary IDs that is broadcast and handed to PoLocalFeedController. With sharing chosen, media
 * go through FileUploader, the post is sent to /v1/feeds/, and then share2Weibo or share2Friends
 * runs, each doing its network work on a background thread and reporting through toasts, a Handler
 * or the SDK callbacks.
 */
package im.wode.wode.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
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
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.abastrct.RecordListener;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.Comment;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.FileSign;
import im.wode.wode.bean.FilterItem;
import im.wode.wode.bean.Image;
import im.wode.wode.bean.Like;
import im.wode.wode.bean.Location;
import im.wode.wode.bean.Mention;
import im.wode.wode.bean.Permission;
import im.wode.wode.bean.Sound;
import im.wode.wode.bean.SoundUpload;
import im.wode.wode.bean.WDFeed;
import im.wode.wode.conf.INI;
import im.wode.wode.ui.photo.ImageItem;
import im.wode.wode.util.AccessTokenKeeper;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUploader;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.ImageItemListContainer;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.RecordDialog;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.UploadFeedExecutorProxy;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.util.async.PoLocalFeedController;
import im.wode.wode.widget.RoundAngleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that handles clicks on its own buttons and also implements the WeChat and Weibo
 * response interfaces, so both SDKs can deliver share results back into this instance.
 */
public class SendNewsActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler, IWeiboHandler.Response {
	// 添加图片
	public static final int RESULT_CODE_PICSELECT = 7;
	private ImageView iv_friends, iv_camera, iv_sound, iv_right, iv_location;
	private EmojiconEditText et_Text;
	private ImageView iv_flag_sound; // 语音浮标记
	private RoundAngleImageView iv_flag_image; // 图片浮标记
	private TextView tv_num_flag; // 照片数量浮标记
	private TextView tv_mention_num; // @某人数量浮标记
	private LinearLayout mention_tv_layout;
	private TextView mention_tv_1, mention_tv_2, mention_tv_3;
	private LinearLayout layout_location;

	/**
	 * Result codes that the location, contact and permission screens set; onActivityResult
	 * branches on these values rather than on the request codes 1, 2 and 3 used to launch those
	 * screens.
	 */
	public static final int RESULT_DELETE_POI = 5;
	public static final int RESULT_POI_SELECT = 6;
	public static final int RESULT_CONTACTS_SELECT = 9;
	public static final int RESULT_NEW_POI = 8;
	public static final int RESULT_SELECT_PERMISSION_ALLOW = 10; // 设置权限
	public static final int RESULT_SELECT_PERMISSION_DENY = 11; // 设置权限（选择部分人不能查看）
	public static final int RESULT_SELECT_PERMISSION_ALL = 12; // 设置权限（所有人查看）
	public static final int RESULT_SELECT_PERMISSION_ONLY_ME = 13; // 设置权限（自己查看）

	/**
	 * Also used for the IDs of each offline image and sound, always followed by a random UUID
	 * string, so a temporary ID reads "TEMP_" plus 36 UUID characters.
	 */
	public static final String TEMP_ID_PREX = "TEMP_"; // 离线发布动态的id前缀

	/**
	 * Null means no recording; recordFinish always replaces it with a one-element array, so a post
	 * carries at most one sound.
	 */
	private SoundUpload[] soundArray;
	/**
	 * Paths of the filtered images, in the same order as filterItemList; null or empty both mean
	 * the post has no images.
	 */
	private String[] imageArray;

	private ArrayList<ImageItem> imageItemList;
	private ArrayList<FilterItem> filterItemList;

	private LoadingDialog dialog; // 加载数据对话框
	private UploadFeedExecutorProxy uploadProxy;

	private List<Mention> mentionList; // 提到某人的成员列表

	private ArrayList<String> permissionList;
	private String permissionType;

	private Location mLoc = null; // 地理位置
	private boolean isSending = false; // Tag标签，用于判断是否已点击发送按钮

	private String TAG = "SendNewsActivity";

	/**
	 * Both flags are set only from the permission screen's result; while both stay false, the
	 * publish button takes the offline route.
	 */
	private boolean shareToWeibo = false, shareToFriend = false;

	private boolean isSourceCopySucc = true; // 临时文件拷贝标志

	{
		// Defaults to type "deny" with an empty list, the same pair the deny result produces when
		// nobody is picked, which that branch shows with the all-visible icon.
		mentionList = new ArrayList<Mention>();

		permissionList = new ArrayList<String>();
		permissionType = "deny";
	}

	private IWXAPI api;

	private RecordDialog recordDialog;

	/**
	 * ID of the feed most recently built by the offline route, generated just before the feed is
	 * broadcast.
	 */
	private String tempId;

	/**
	 * Stays null until the server accepts a post; the WeChat and Weibo share paths build their
	 * content from this feed or from the same response.
	 */
	private Feed sendSuccFeed = null; // 发布成功的新鲜事

	// 微博分享部分代码
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;

	/** 微博分享方式 */
	private int mShareType = SHARE_ALL_IN_ONE;
	public static final String KEY_SHARE_TYPE = "key_share_type";

	/** 微博 Web 授权类，提供登录等功能 */
	private AuthInfo mAuthInfo;

	private SsoHandler mSsoHandler;

	/** 微博授权 Token */
	private Oauth2AccessToken mAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_send_news);

		// Handling the launching intent here lets the WeChat SDK route a response carried by that
		// intent to onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.handleIntent(getIntent(), this);
		
		// The SsoHandler built from this auth info is used by share2Weibo when no token is stored,
		// and it receives the authorization result through onActivityResult.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://api.sample.example/weibo/callback.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(SendNewsActivity.this, mAuthInfo);
		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();

		// Only a re-created activity parses its original intent for a Weibo response; responses
		// that arrive while the activity is alive come through onNewIntent.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		getTitleBar().initTitleText("发布动态");
		getTitleBar().initTVLeft(getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_SINGLE_TOP reuses the main page if it already sits on top of the
				// stack, instead of stacking a second copy before this screen closes.
				Intent i = new Intent();
				i.setClass(SendNewsActivity.this, MainPageActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}
		});

		getTitleBar().initTVRight(getString(R.string.pub), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing is refused only when the trimmed text is blank and there is no sound,
				// no image and no location; mentions or a permission choice alone are not enough,
				// so text of "   " with nothing else shows the empty-feed toast.
				if (TextUtils.isEmpty(et_Text.getText().toString().trim()) && soundArray == null && (imageArray == null || imageArray.length == 0) && mLoc == null) { // 发布的动态信息中没有文字、音频和图片以及地理位置
					MyToast.showText(getString(R.string.feed_empty));
				} else { // 发布的动态信息不为空

					// copy image and sound temp to pubTemp
					if (imageArray != null) {
						for (int i = 0; i < imageArray.length; i++) {
							isSourceCopySucc = FileUtils.copyFile(imageArray[i], INI.FILE_PATH.OFFLINE_PUB, FileUtils.getFileName(imageArray[i]));
						}
					}

					if (soundArray != null) {
						for (int i = 0; i < soundArray.length; i++) {
							isSourceCopySucc = FileUtils.copyFile(soundArray[i].getPath(), INI.FILE_PATH.OFFLINE_PUB, FileUtils.getFileName(soundArray[i].getPath()));
						}
					}

					// isSending blocks a second publish while one is in progress; it goes back to
					// false only on an upload or server failure, and success paths leave it true.
					if (!isSending) {
						isSending = true;
						if (dialog == null) {
							dialog = new LoadingDialog(SendNewsActivity.this);
						}

						// 如果没有选择分享到微博和微信朋友圈功能，则离线发布动态信息
						if (!shareToFriend && !shareToWeibo) {
								Feed localFeed = new Feed();
								ArrayList<Image> images = new ArrayList<Image>();
								if (imageArray != null) {
									// Each image gets its own temporary ID, its width and height
									// from index 0 and 1 of getBitmapDimention, and its local path
									// as the URL until it is uploaded.
									for (int i = 0; i < imageArray.length; i++) {
										Image image = new Image();
										image.setId(TEMP_ID_PREX + UUID.randomUUID().toString());
										image.setWidth(ImageUtils.getBitmapDimention(imageArray[i])[0]);
										image.setHeight(ImageUtils.getBitmapDimention(imageArray[i])[1]);
										image.setUrl(imageArray[i]);
										image.setExtName(FileUtils.getFileFormat(imageArray[i]));
										images.add(image);
									}
									localFeed.setImages(images);
								}

								ArrayList<Sound> sounds = new ArrayList<Sound>();
								if (soundArray != null) {
									for (int i = 0; i < soundArray.length; i++) {
										Sound sound = new Sound();
										sound.setId(TEMP_ID_PREX + UUID.randomUUID().toString());
										sound.setUrl(soundArray[i].getPath());
										sound.setLength(soundArray[i].getLength());
										sound.setExtName(FileUtils.getFileFormat(soundArray[i].getPath()));
										sounds.add(sound);
									}
									localFeed.setSounds(sounds);
								}
								// The feed is given the creation time, the stored user, a
								// validation ID and empty like and comment lists, so it can be
								// shown like a server feed before it is uploaded.
								localFeed.setCreatedTime(System.currentTimeMillis());
								localFeed.setUser(SPTool.getUser(SendNewsActivity.this));
								tempId = TEMP_ID_PREX + UUID.randomUUID().toString();
								localFeed.setId(tempId);
								localFeed.setValidationId(WodeUtil.getFeedValidationId(SendNewsActivity.this));
								localFeed.setSource("wode");
								if (mLoc != null) {
									localFeed.setLocation(mLoc);
								}
								// 权限数据
								Permission localPermission = new Permission();
								localPermission.setItem(permissionList);
								localPermission.setType(permissionType);
								localFeed.setPermission(localPermission);
								// Like列表
								ArrayList<Like> likeList = new ArrayList<Like>();
								localFeed.setLike(likeList);
								// Comment列表
								ArrayList<Comment> commentList = new ArrayList<Comment>();
								localFeed.setComments(commentList);
								if (!TextUtils.isEmpty(et_Text.getText().toString().trim())) {
									// 文本列表
									List<String> textList = new ArrayList<String>();
									textList.add(et_Text.getText().toString().trim());
									localFeed.setTexts(textList);
								}
								// Mentions列表
								if (mentionList != null && mentionList.size() > 0) {
									localFeed.setMentions(mentionList);
								}
								localFeed.setSyncWeibo(shareToWeibo);
								localFeed.setSyncWeiXin(shareToFriend);
								// Listeners of the new-feed broadcast receive the local feed at
								// once; the same object is then handed to PoLocalFeedController
								// and the screen closes without waiting for any network call.
								Intent intent = new Intent();
								intent.putExtra("newFeed", localFeed);
								intent.setAction("im.wode.wode.sendnewfeed");
								sendBroadcast(intent);
								
								PoLocalFeedController.getInstance().addFeed(SendNewsActivity.this, localFeed);
								finish();
						} else { // 分享到微博或微信时直接发布
							
							dialog.setDialogText(getString(R.string.feed_publishing));
							dialog.show();
							// Posts with a sound or at least one image upload those files first;
							// text-only or location-only posts skip straight to the feed request.
							if ((soundArray != null && soundArray.length > 0) || (imageArray != null && imageArray.length > 0)) {
								// The uploader stores files under "feeds" and reports through this
								// handler; UPLOAD_SUCCESS carries the List of FileSign in msg.obj,
								// and any other message shows the failure toast and re-enables
								// publishing.
								FileUploader uploader = new FileUploader(imageArray, null, soundArray, "feeds", new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);

										Gson gson = new Gson();
										if (msg.what == FileUploader.UPLOAD_SUCCESS) {
											List<FileSign> fileSignList = (List<FileSign>) msg.obj;
											NetUtils<WDFeed> utils = new NetUtils<WDFeed>(pd, SendNewsActivity.this);
											MyAjaxParams params = new MyAjaxParams();
											if (!TextUtils.isEmpty(et_Text.getText().toString().trim())) {
												List<String> textList = new ArrayList<String>();
												textList.add(et_Text.getText().toString().trim());
												params.put("texts", new Gson().toJson(textList));
											}
											JSONArray sounds = new JSONArray();
											JSONArray images = new JSONArray();
											
											// The loop treats the first imagesLength entries of
											// fileSignList as images and the rest as sounds: with
											// 2 images and 1 sound, indexes 0 and 1 go to "images"
											// and index 2 goes to "sounds".
											int imagesLength = 0;
											if (imageArray != null) {
												imagesLength = imageArray.length;
											}
											for (int i = 0; i < fileSignList.size(); i++) {
												if (i < imagesLength) {
													JSONObject picJason = new JSONObject();
													try {
														// The server ID of an uploaded file is the file-name
														// part of the URL that the uploader returned.
														picJason.put("id", FileUtils.getFileName(fileSignList.get(i).getUrl()));
														images.put(images.length(), picJason);
													} catch (JSONException e) {
														e.printStackTrace();
													}
													// The "images" and "sounds" params are rewritten on
													// every pass with the growing array, so the last
													// write holds every entry.
													params.put("images", images.toString());
												} else {
													JSONObject voiceJason = new JSONObject();
													try {
														voiceJason.put("id", FileUtils.getFileName(fileSignList.get(i).getUrl()));
														sounds.put(sounds.length(), voiceJason);
													} catch (JSONException e) {
														e.printStackTrace();
													}
													params.put("sounds", sounds.toString());
												}
											}
											if (mLoc != null) {
												params.put("location", gson.toJson(mLoc));
											}
											// Mentions数据
											if (mentionList != null && mentionList.size() > 0) {
												JSONArray mentionArray = new JSONArray();
												for (int i = 0; i < mentionList.size(); i++) {
													try {
														Mention mention = mentionList.get(i);
														JSONObject jsonObj = new JSONObject();
														jsonObj.put("id", mention.getId());
														jsonObj.put("nickname", mention.getNickname());
														jsonObj.put("type", mention.getType());
														mentionArray.put(jsonObj);
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
												if (mentionArray.length() > 0) {
													params.put("mentions", mentionArray.toString());
												}
											}
											// 权限数据
											Permission permission = new Permission();
											permission.setItem(permissionList);
											permission.setType(permissionType);
											String permissionStr = gson.toJson(permission);
											params.put("permission", permissionStr);
											params.put("source", "wode");
											// A non-empty stored city code is added as an integer
											// cityId directly on the JSON built from the params,
											// so "21" becomes 21 rather than a string.
											String cityCode = SPTool.getString(SendNewsActivity.this, "city_code", "");
											JSONObject jsonObj = params.getParamsJson();
											
											if (!cityCode.equals("")) {
												try {
													jsonObj.put("cityId", Integer.valueOf(cityCode));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											
											// 发起请求，并跳转页面
											utils.post("/v1/feeds/", jsonObj, new Handler() {
												@Override
												public void handleMessage(Message msg) {
													super.handleMessage(msg);
													dialog.cancel();
													if (msg.what == 0x110) {
														WDFeed wdFeed = (WDFeed) msg.obj;
														
														Intent i = new Intent();
														i.setAction("im.wode.wode.sendnewfeed");
														if (msg.peekData() != null) {
															i.putExtra("tempId", msg.peekData().getString("tempId"));
														}
														i.putExtra("newFeed", wdFeed.getResult());
														sendBroadcast(i);
														sendSuccFeed = wdFeed.getResult();
														// 分享到微博
														if (shareToWeibo) {
															share2Weibo();
														}
														// On this route the activity finishes here only when
														// sharing to WeChat; with a Weibo-only share,
														// mListener finishes it after the Weibo request
														// completes.
														if (shareToFriend) {
															share2Friends(sendSuccFeed);
															finish();
														}
													} else {
														if (dialog != null) {
															dialog.cancel();
														}
														isSending = false;
													}
												}
											}, WDFeed.class, true);
										} else {
											MyToast.showText(getString(R.string.upload_failed));
											dialog.cancel();
											isSending = false;
										}
									}
								});
								uploader.uploadFiles();
							} else {
								// Same request as the upload route minus the images and sounds
								// params; texts are added only when the trimmed text is not blank.
								NetUtils<WDFeed> utils = new NetUtils<WDFeed>(pd, SendNewsActivity.this);
								MyAjaxParams params = new MyAjaxParams();
								List<String> textList = new ArrayList<String>();
								if (!TextUtils.isEmpty(et_Text.getText().toString().trim())) {
									textList.add(et_Text.getText().toString().trim());
									params.put("texts", new Gson().toJson(textList));
								}

								// 权限数据
								Permission permission = new Permission();
								permission.setItem(permissionList);
								permission.setType(permissionType);
								Gson gson = new Gson();
								if (mentionList != null && mentionList.size() > 0) {
									JSONArray mentionArray = new JSONArray();
									for (int i = 0; i < mentionList.size(); i++) {
										try {
											Mention mention = mentionList.get(i);
											JSONObject jsonObj = new JSONObject();
											jsonObj.put("id", mention.getId());
											jsonObj.put("nickname", mention.getNickname());
											jsonObj.put("type", mention.getType());
											mentionArray.put(jsonObj);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if (mentionArray.length() > 0) {
										params.put("mentions", mentionArray.toString());
									}
								}
								String permissionStr = gson.toJson(permission);
								params.put("permission", permissionStr);
								params.put("source", "wode");
								if (mLoc != null) {
									params.put("location", gson.toJson(mLoc));
								}
								
								String cityCode = SPTool.getString(SendNewsActivity.this, "city_code", "");
								JSONObject jsonObj = params.getParamsJson();
								
								if (!cityCode.equals("")) {
									try {
										jsonObj.put("cityId", Integer.valueOf(cityCode));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								// 发起请求，并跳转页面
								utils.post("/v1/feeds/", jsonObj, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										dialog.cancel();
										if (msg.what == 0x110) {
											WDFeed wdFeed = (WDFeed) msg.obj;

											Intent i = new Intent();
											i.setAction("im.wode.wode.sendnewfeed");
											i.putExtra("newFeed", wdFeed.getResult());
											if (msg.peekData() != null) {
												i.putExtra("tempId", msg.peekData().getString("tempId"));
											}
											sendBroadcast(i);
											// share2Weibo's thread reads the posted feed here.
											sendSuccFeed = wdFeed.getResult();
											if (shareToWeibo) {
												share2Weibo();
											}
											if (shareToFriend) {
												share2Friends(wdFeed.getResult());
											}
											// After a successful post the activity finishes
											// whichever share options were chosen, right after
											// starting them.
											finish();
										} else {
											if (dialog != null) {
												dialog.cancel();
											}
											isSending = false;
										}
									}
								}, WDFeed.class, true);
							}
						}
					}
				}
			}
		});

		// 初始化控件
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		iv_sound = (ImageView) findViewById(R.id.iv_sound);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_friends = (ImageView) findViewById(R.id.iv_friends);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_camera.setOnClickListener(this);
		iv_sound.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		iv_friends.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		et_Text = (EmojiconEditText) findViewById(R.id.et_text);

		iv_flag_sound = (ImageView) findViewById(R.id.iv_flag_sound);
		iv_flag_image = (RoundAngleImageView) findViewById(R.id.iv_flag_picture);
		tv_num_flag = (TextView) findViewById(R.id.tv_num_flag);
		mention_tv_layout = (LinearLayout) findViewById(R.id.mention_layout);
		mention_tv_1 = (TextView) findViewById(R.id.mention_tv_1);
		mention_tv_2 = (TextView) findViewById(R.id.mention_tv_2);
		mention_tv_3 = (TextView) findViewById(R.id.mention_tv_3);
		tv_mention_num = (TextView) findViewById(R.id.tv_mention_num);
		layout_location = (LinearLayout) findViewById(R.id.layout_location);

		iv_flag_image.setOnClickListener(this);

		// 获取图片
		ArrayList<ImageItem> temp = ImageItemListContainer.getInstance().getData();
		if (temp != null && temp.size() > 0) {
			imageItemList = temp;

			// 获取滤镜处理后的图片列表
			filterItemList = (ArrayList<FilterItem>) getIntent().getSerializableExtra("filterItems");
			if (filterItemList != null) {
				imageArray = new String[filterItemList.size()];
				for (int i = 0; i < filterItemList.size(); i++) {
					imageArray[i] = filterItemList.get(i).getFilterPath();
				}

				if (filterItemList != null && filterItemList.size() > 0) {
					iv_flag_image.setVisibility(View.VISIBLE);
					// The badge shows the first filtered image decoded at about 100 by 100 and
					// rounded with radius 14, with the image count written beside it.
					Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(filterItemList.get(0).getFilterPath(), 100, 100);
					iv_flag_image.setImageBitmap(ImageUtils.roundBitmap(bitmap, 14));
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_sound_pic);
					tv_num_flag.setVisibility(View.VISIBLE);
					tv_num_flag.setText("" + filterItemList.size());
				} else {
					iv_flag_image.setVisibility(View.GONE);
					tv_num_flag.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwarding every result to the SSO handler first lets a Weibo authorization started by
		// share2Weibo reach AuthListener, whatever the result code.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}

		if (resultCode == RESULT_CODE_PICSELECT) { // 图片选择
			imageItemList = ImageItemListContainer.getInstance().getData();
			filterItemList = (ArrayList<FilterItem>) intent.getSerializableExtra("filterItems");
			// An empty or missing selection hides the image badge, resets the camera icon and
			// clears imageArray.
			if (filterItemList != null && filterItemList.size() > 0) {
				imageArray = new String[filterItemList.size()];
				for (int i = 0; i < filterItemList.size(); i++) {
					imageArray[i] = filterItemList.get(i).getFilterPath();
				}

				iv_flag_image.setVisibility(View.VISIBLE);
				Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(filterItemList.get(0).getFilterPath(), 100, 100);
				iv_flag_image.setImageBitmap(ImageUtils.roundBitmap(bitmap, 14));
				tv_num_flag.setVisibility(View.VISIBLE);
				tv_num_flag.setText("" + filterItemList.size());
			} else {
				imageArray = null;
				iv_flag_image.setVisibility(View.GONE);
				tv_num_flag.setVisibility(View.GONE);
				iv_camera.setImageResource(R.drawable.selector_icon_pub_camera);
			}
		} else if (resultCode == RESULT_DELETE_POI) { // 地理位置选择（删除其他地方选项）
			layout_location.setVisibility(View.INVISIBLE);
			mLoc = null;
			iv_location.setImageResource(R.drawable.selector_icon_pub_loc);
		} else if (resultCode == RESULT_POI_SELECT) { // 地理位置选择（选中其他地点）
			layout_location.setVisibility(View.VISIBLE);
			TextView location_name = (TextView) layout_location.findViewById(R.id.location_name);
			// The chosen Location comes from the "locObj" extra; making the location row clickable
			// lets it reopen the picker through the layout_location case in onClick.
			mLoc = (Location) intent.getSerializableExtra("locObj");
			location_name.setText(mLoc.getName());

			layout_location.setOnClickListener(this);
			iv_location.setImageResource(R.drawable.icon_pub_loc_s2);
		} else if (resultCode == RESULT_NEW_POI) { // 地理位置选择（新创建POI）
			// For a newly created point, the shown name comes from the "newPoiStr" extra rather
			// than from the Location object.
			String locName = intent.getStringExtra("newPoiStr");
			layout_location.setVisibility(View.VISIBLE);
			TextView location_name = (TextView) layout_location.findViewById(R.id.location_name);
			location_name.setText(locName);

			mLoc = (Location) intent.getSerializableExtra("locObj");
			layout_location.setOnClickListener(this);
			iv_location.setImageResource(R.drawable.icon_pub_loc_s2);
		} else if (resultCode == RESULT_CONTACTS_SELECT) { // 联系人选择（提到某人）
			// With mentions, the badge shows the count and the text reads "提到了 " plus the alias of
			// the first one; with 3 mentions, " 等3个好友" is added after the alias.
			mentionList = intent.getParcelableArrayListExtra("mentionList");
			if (mentionList != null && mentionList.size() > 0) {
				tv_mention_num.setVisibility(View.VISIBLE);
				tv_mention_num.setText("" + mentionList.size());
				mention_tv_1.setText("提到了 ");
				mention_tv_layout.setVisibility(View.VISIBLE);
				Mention mention = mentionList.get(0);
				mention_tv_2.setText(WodeApp.getInstance().getAliasByUid(mention.getId(), mention.getNickname()));
				if (mentionList.size() > 1) {
					mention_tv_3.setText(" 等" + mentionList.size() + "个好友");
				}
			} else {
				tv_mention_num.setVisibility(View.INVISIBLE);
				mention_tv_layout.setVisibility(View.INVISIBLE);
			}
			System.out.println();
		} else if (resultCode == RESULT_SELECT_PERMISSION_ALLOW) {
			// The permission screen also returns the share choices, so the share flags change only
			// when a permission result arrives.
			shareToFriend = intent.getBooleanExtra("shareToFriend", false);
			shareToWeibo = intent.getBooleanExtra("shareToWeibo", false);

			permissionType = "allow";
			permissionList = intent.getStringArrayListExtra("permissionList");
			// Each allowed ID is logged; a non-empty list shows the friend icon and an empty one
			// shows the all-visible icon.
			for (int i = 0; i < permissionList.size(); i++) {
				LogWrapper.e("Send", permissionList.get(i));
			}
			if (permissionList.size() > 0) {
				iv_right.setImageResource(R.drawable.icon_pub_friend_s2);
			} else {
				iv_right.setImageResource(R.drawable.icon_pub_all_s2);
			}

		} else if (resultCode == RESULT_SELECT_PERMISSION_DENY) {
			// Deny results set the type to "deny"; a non-empty list shows the restricted icon and
			// an empty one shows the plain all icon.
			shareToFriend = intent.getBooleanExtra("shareToFriend", false);
			shareToWeibo = intent.getBooleanExtra("shareToWeibo", false);

			permissionType = "deny";
			permissionList = intent.getStringArrayListExtra("permissionList");
			for (int i = 0; i < permissionList.size(); i++) {
				LogWrapper.e("Send", permissionList.get(i));
			}
			if (permissionList.size() > 0) {
				iv_right.setImageResource(R.drawable.icon_permission_3_s2);
			} else {
				iv_right.setImageResource(R.drawable.icon_pub_all);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the selected camera icon whenever filtered images exist, including right
		// after the picker returns.
		if (filterItemList != null && filterItemList.size() > 0) {
			iv_camera.setImageResource(R.drawable.icon_pub_camera_s2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared image list so the next compose screen does not start with this post's
		// selection.
		ImageItemListContainer.getInstance().setData(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_camera: // 添加照片
				MobclickAgent.onEvent(this, "postfeed_android", "照片");

				// Opens the image picker with the current picks and filter results so it can show
				// them again; the result comes back as RESULT_CODE_PICSELECT.
				UIHelper.showImageSelectPage(SendNewsActivity.this, 1, imageItemList, filterItemList, 4, 0);
				break;
			case R.id.iv_sound: // 添加语音
				MobclickAgent.onEvent(this, "postfeed_android", "声音");

				// A new dialog is built on each tap; a finished recording replaces any earlier
				// one, and the sound badge replays it by passing the file name without its
				// extension to play.
				recordDialog = new RecordDialog(SendNewsActivity.this, new RecordListener() {
					@Override
					public void recordFinish(final String soundPath, int length) {
						soundArray = new SoundUpload[1];
						soundArray[0] = new SoundUpload(soundPath, length);
						iv_flag_sound.setVisibility(View.VISIBLE);
						iv_flag_sound.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								recordDialog.show();
								recordDialog.play(SendNewsActivity.this, FileUtils.getFileNameNoFormat(soundPath));
							}
						});
						iv_sound.setImageResource(R.drawable.icon_pub_sound_s2);
					}

					@Override
					public void onDeleteRecord() {
						// Deleting the recording hides the badge, clears soundArray and restores
						// the default sound icon.
						iv_flag_sound.setVisibility(View.GONE);
						soundArray = null;
						iv_sound.setImageResource(R.drawable.selector_icon_pub_sound);
					}
				});
				recordDialog.show();
				break;
			case R.id.iv_location: // 添加地理位置
			case R.id.layout_location:
				MobclickAgent.onEvent(this, "postfeed_android", "地理位置");
				// The current location's sourceId is passed only when a location is already set.
				Intent i = new Intent(SendNewsActivity.this, POIActivity.class);
				if (mLoc != null) {
					i.putExtra("sourceId", mLoc.getSourceId());
				}
				startActivityForResult(i, 1);
				break;
			case R.id.iv_friends: // 添加联系人
				MobclickAgent.onEvent(this, "postfeed_android", "提到某人");
				Intent iii = new Intent(this, ContactsActivity.class);
				if (mentionList != null && mentionList.size() > 0) {
					// The IDs of the current mentions go to the contact picker as "mentionIDs", in
					// list order.
					String[] mentionIDs = new String[mentionList.size()];
					for (int j = 0; j < mentionList.size(); j++) {
						mentionIDs[j] = mentionList.get(j).getId();
					}
					iii.putExtra("mentionIDs", mentionIDs);
				}
				startActivityForResult(iii, 2);
				break;
			case R.id.iv_right: // 权限
				MobclickAgent.onEvent(this, "postfeed_android", "权限");
				Intent intent = new Intent();
				intent.setClass(SendNewsActivity.this, PermissionActivity.class);
				startActivityForResult(intent, 3);
				break;
			case R.id.iv_flag_picture:
				UIHelper.showImageSelectPage(SendNewsActivity.this, 1, imageItemList, filterItemList, 4, 0);
				break;
		}
	}

	/**
	 * @Title: getCoorFromPics
	 * @Description: 从媒体库中读取第一张图片的经纬度（乘以1E6）
	 * @return String[]
	 */
	public String[] getCoorFromPics() {
		// Returns null when there are no images; otherwise it returns a two-element array whose
		// entries stay null when no media row matches the first image's display name.
		String[] coorStrs = null;
		if (imageArray != null && imageArray.length > 0) {
			coorStrs = new String[2];
			String[] proj = { Media._ID, Media.DISPLAY_NAME, Media.LATITUDE, Media.LONGITUDE };
			String fileName = CommTool.getFileNameFromPath(imageArray[0]);
			// The display name matched is the result of getFileNameFromPath with its first
			// character removed.
			Cursor cursor = managedQuery(Media.EXTERNAL_CONTENT_URI, proj, Media.DISPLAY_NAME + "=?", new String[] { fileName.substring(1, fileName.length()) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					getContentResolver();
					// 获取经纬度信息
					coorStrs[0] = (cursor.getDouble(cursor.getColumnIndex(Media.LATITUDE)) * 1E6) + "";
					coorStrs[1] = (cursor.getDouble(cursor.getColumnIndex(Media.LONGITUDE)) * 1E6) + "";
				}
			}
		}
		return coorStrs;
	}

	/**
	 * @Title: share2Weibo
	 * @Description: 分享到新浪微博
	 * @return void
	 */
	public void share2Weibo() {
		// 判断是否已经授权了
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		// An empty stored token starts SSO authorization instead, and AuthListener calls this
		// method again once a valid token is saved.
		String token = accessToken.getToken();
		if (!token.equals("")) { // 如果已经授权

			new Thread() {
				public void run() {
					super.run();
					String content = null;
					// The status text is the feed's first text followed by its URL, or a fixed tag
					// followed by the URL when the feed has no text.
					if (sendSuccFeed != null && sendSuccFeed.getTexts() != null && sendSuccFeed.getTexts().size() > 0) {
						content = sendSuccFeed.getTexts().get(0);
					}
					if (content != null) {
						content = content + sendSuccFeed.getUrl();
					} else {
						content = "@我的朋友圈App" + sendSuccFeed.getUrl();
					}

					String[] imgUrls = null;
					if (sendSuccFeed.getImages() != null && sendSuccFeed.getImages().size() > 0) {
						imgUrls = new String[sendSuccFeed.getImages().size()];
						for (int i = 0; i < sendSuccFeed.getImages().size(); i++) {
							imgUrls[i] = sendSuccFeed.getImages().get(i).getUrl();
						}
					}

					StatusesAPI statusesApi = new StatusesAPI(SendNewsActivity.this, "YOUR_WEIBO_APP_KEY", AccessTokenKeeper.readAccessToken(SendNewsActivity.this));
					// 有图片时发送带图片的微博
					if (imgUrls != null && imgUrls.length > 0) {

						String sinaImgIdStr = null;
						// With more than one image, an image ID string for all URLs is requested;
						// the first URL is always sent as the main picture, and on failure the ID
						// string stays null.
						if (imgUrls.length > 1) {
							try {
								sinaImgIdStr = WodeUtil.requestSinaImgIDStr(SendNewsActivity.this, imgUrls);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						statusesApi.uploadUrlText(content, imgUrls[0], sinaImgIdStr, null, null, mListener);
					} else {
						statusesApi.update(content, null, null, mListener);
					}
				}
			}.start();

			// The loading dialog shown here is dismissed by mListener when the Weibo request
			// completes or fails.
			if (pd == null) {
				pd = new LoadingDialog(this);
			}
			pd.show();
		} else {
			/** 新建微博请求授权类 **/
			mSsoHandler.authorize(new AuthListener());
		}
	}

	/**
	 * @Title: share2Friends
	 * @Description: 发送文字链接消息
	 * @param
	 * @return void
	 */
	public void share2Friends(final Feed feed) {
		// 1.判断是否安装了微信客户端和支持分享API
		if (!api.isWXAppInstalled()) {
			MyToast.showText("当前设备未检测到微信，无法分享!");
			return;
		} else if (!api.isWXAppSupportAPI()) {
			MyToast.showText("当前设备不支持微信分享功能!");
			return;
		}
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// 填写网页链接
		webpage.webpageUrl = feed.getUrl();
		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		if (feed.getTexts() != null && feed.getTexts().size() > 0) {
			// 填写网页标题、描述
			msg.title = feed.getTexts().get(0);
			msg.description = feed.getTexts().get(0);
		}

		if (pd != null) {
			pd.show();
		}
		new Thread() {
			public void run() {
				try {

					// The first image is downloaded into a file named "temp" in the image
					// directory, overwriting the previous one, and a thumbnail of about 150 by 150
					// is made from it; posts without images use the bundled icon.
					if (feed.getImages() != null && feed.getImages().size() > 0) {
						URL url = new URL(feed.getImages().get(0).getUrl());
						InputStream is = url.openStream();
						FileOutputStream fos = null;
						try {
						String name = "temp".replace("/", "");
						File f = new File(INI.FILE_PATH.IMAGE);
						if (!f.exists()) {
							f.mkdir();
						}
						File ff = new File(INI.FILE_PATH.IMAGE + name);
						if (!ff.exists()) {
							ff.createNewFile();
						}
						fos = new FileOutputStream(ff);
						byte[] bytes = new byte[1024];
						int len = 0;
						while ((len = is.read(bytes)) > 0) {
							fos.write(bytes, 0, len);
						}
						if (pd != null) {
							pd.dismiss();
						}

						// 以第一张图片生成缩略图
						Bitmap thumb = ImageUtils.loadImgThumbnail(INI.FILE_PATH.IMAGE + name, 150, 150);
						// 设置图片到WXMediaMessage
						msg.setThumbImage(thumb);

						} finally {
							if (fos != null) {
								fos.close();
							}
							is.close();
						}
					} else {
						msg.setThumbImage(BitmapFactory.decodeResource(SendNewsActivity.this.getResources(), R.drawable.weixin_icon));
					}

					// 2.构造一个req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// transaction字段用于唯一标识一个请求
					req.transaction = buildTransaction("webpage");
					// 上面创建了WXMediaMessage对象，这一步直接传进去即可
					req.message = msg;
					// SendMessageToWX.Req.WXSceneTimeline代表朋友圈
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					// 3.调用IWXAPI接口，发送数据到微信
					api.sendReq(req);
				} catch (IOException e) {
					e.printStackTrace();
					// Any IOException from the download or file writing posts -1, which dismisses
					// the dialog and shows the failure toast.
					handler.sendEmptyMessage(-1);
				}
			}

		}.start();
	}

	private String buildTransaction(final String type) {
		// A null type yields just the current millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Runs on the thread that created the activity, so background share threads report through it;
	 * -1 means failure and 1 means success, and the loading dialog is dismissed first for any
	 * message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (msg.what == -1) {
				MyToast.showText("分享失败，请稍后重试");
			} else if (msg.what == 1) {
				MyToast.showText("分享成功!");
			}
		}
	};

	// ----------------------------------------weixin-------------------------------------------------

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp arg0) {
		// A successful WeChat response shows two toasts, the success message posted to the handler
		// and the mapped result string.
		int result = 0;

		switch (arg0.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			handler.sendEmptyMessage(1);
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

	// --------------weibo---------------
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this intent, and both SDKs get a chance to
		// read a response from it.
		setIntent(intent);
		api.handleIntent(intent, this);

		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 接收微博客户端分享后返回的结果。
	 * 
	 * @param baseResp
	 *            微博响应数据对象
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Code 0 means success, 1 cancelled and 2 failed, with the SDK's error message appended;
		// any other code shows nothing.
		switch (baseResp.errCode) {
		case 0: // 分享成功
			MyToast.showText(R.string.weibosdk_demo_toast_share_success);
			break;
		case 1: // 取消分享
			MyToast.showText(R.string.weibosdk_demo_toast_share_canceled);
			break;
		case 2: // 分享失败
			MyToast.showText(getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the result of an SSO authorization that share2Weibo started when no token was
	 * stored.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid session is saved and the share is retried at once; otherwise any returned
			// code is appended to the failure toast.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(SendNewsActivity.this, mAccessToken);
				share2Weibo();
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

	/**
	 * 微博WEB API接口异步调用请求监听器。
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			// A response that starts with {"created_at" is parsed as the posted status and closes
			// the screen; any other non-empty response is shown as a toast and the screen stays
			// open.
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
			// On an exception, the screen closes and the message is parsed into ErrorInfo for the
			// toast.
			pd.dismiss();
			finish();
			LogUtil.e(TAG, e.getMessage());
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			MyToast.showText(info.toString());
		}
	};
}
