/*
 * Shows the launch screen and, when its text animation ends, opens either the welcome page or the
 * main page based on saved preferences, then closes itself. onCreate builds the screen on top of
 * the inflated layout: two tip text lines, a save-to-gallery button and a logo image, all sized as
 * fractions of the screen. setTipsText picks today's tip from the app's cached result and starts
 * the shared animation, so the animation and both text views must exist before it runs. While the
 * animation plays, onCreate starts a network location request, prepares working directories,
 * configures analytics and saves the IP-based city to preferences. Location results arrive in
 * onLocationChanged(AMapLocation), which stores latitude and longitude or restarts the request up
 * to four times.
 */
package im.wode.wode.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.umeng.analytics.MobclickAgent;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.IP;
import im.wode.wode.bean.IpResult;
import im.wode.wode.bean.RS_Tips;
import im.wode.wode.bean.TipContent;
import im.wode.wode.bean.Tips;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * App欢迎启动页
 * 
 */
public class SplashActivity extends Activity implements AMapLocationListener {
    @IdRes
    int ID_SPLASH_TV1 = 1192994;
    private RelativeLayout mainLayout;
    private TextView splashTv1;
    private TextView splashTv2;
    private Animation splashAni;

    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Counts restarts after failed location callbacks; onLocationChanged stops restarting once it
     * reaches 4.
     */
    private int locationReqTime;
    /**
     * Screen height and width in pixels, read in onCreate before any margin, padding or size below
     * is derived from them.
     */
    private int scH;
    private int scW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	/**
	 * 去掉标题栏
	 * */
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Kept in a field so later code can add views to it, and so the save button can render the
	// whole screen into one bitmap.
	mainLayout = (RelativeLayout) inflater.inflate(R.layout.activity_splash, null);
	// The no-title feature is requested before this call, because window features have to be set
	// before content is added.
	setContentView(mainLayout);

	// 初始化定位
	initLocation();
	// 初始化ShareSDK
	ShareSDK.initSDK(this, INI.SHARDSDK_APPKEY);
	scH = CommTool.getScreenHeight(this);
	scW = CommTool.getScreenWidth(this);
	splashTv1 = new TextView(this);
	// 设置字体大小
	splashTv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
	splashTv1.setTextColor(Color.WHITE);
	splashTv1.setId(ID_SPLASH_TV1);
	RelativeLayout.LayoutParams tv1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	// 设置距离顶部的高度和居左边的距离
	tv1Params.topMargin = (int) (scH * 0.18f);
	// Ten percent of the screen width on each side; for example, a 1080 px screen gives 108 px of
	// padding left and right.
	splashTv1.setPadding((int) (scW * 0.1), 0, (int) (scW * 0.1), 0);

	splashTv1.setGravity(Gravity.LEFT);

	mainLayout.addView(splashTv1, tv1Params);

	splashTv2 = new TextView(this);
	splashTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
	splashTv2.setTextColor(Color.WHITE);
	splashTv2.setGravity(Gravity.LEFT);
	splashTv2.setPadding((int) (scW * 0.1), 0, (int) (scW * 0.1), 0);
	RelativeLayout.LayoutParams tv2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	tv2Params.addRule(RelativeLayout.BELOW, ID_SPLASH_TV1);
	mainLayout.addView(splashTv2, tv2Params);

	// 保存到相册的按钮
	final ImageButton saveBtn = new ImageButton(this);
	saveBtn.setBackgroundResource(R.drawable.save_splash);
	// A square that is 8% of the screen width; on a 1080 px screen it is 86 px, with a left margin
	// of 889 px from the next line.
	RelativeLayout.LayoutParams saveBtnParams = new RelativeLayout.LayoutParams((int) (scW * 0.08), (int) (scW * 0.08));
	saveBtnParams.leftMargin = (int) (scW * 0.824);
	// The bottom margin is 17.6% minus 8% of the width, so the button's top edge sits 17.6% above
	// the bottom; at 1080 px that is 190 − 86 = 104 px.
	saveBtnParams.bottomMargin = (int) (scW * 0.176) - (int) (scW * 0.08);
	saveBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	mainLayout.addView(saveBtn, saveBtnParams);
	saveBtn.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		MobclickAgent.onEvent(SplashActivity.this, "defaultSave_android");
		// The button is hidden before the capture so it does not appear in the saved image; this
		// code does not make it visible again.
		saveBtn.setVisibility(View.GONE);
		Bitmap splashBitmap = CommTool.convertViewToBitmap(mainLayout);
		if (splashBitmap != null) {
		    CommTool.saveBmpToDCIM(SplashActivity.this, splashBitmap);
		    MyToast.showText("图片保存成功！");
		} else {
		    MyToast.showText("图片保存失败！");
		}
	    }
	});
	// 我得日志图标文字
	ImageView splashIv = new ImageView(this);
	splashIv.setImageResource(R.drawable.splash_wode_img);
	// The width is one third of the screen and the height is that width times the fixed factor; at
	// 1080 px this gives 359 × 217 px.
	RelativeLayout.LayoutParams splashIvParams = new RelativeLayout.LayoutParams((int) (0.333 * scW), (int) (0.333 * scW * 0.6057692170143127));
	splashIvParams.topMargin = (int) (scH * 0.60f);
	splashIvParams.leftMargin = (int) (scW * 0.1f);
	mainLayout.addView(splashIv, splashIvParams);

	splashAni = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_set);
	splashAni.setFillAfter(true);// 控件停留在动画结束的时候的状态；
	splashAni.setAnimationListener(new AnimationListener() {

	    @Override
	    public void onAnimationStart(Animation animation) {

	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
		SPTool.getString(SplashActivity.this, "nickname", "");
		// Routing rule: an empty nickname goes to the welcome page, a nickname with an empty token
		// shows a toast and then goes to the welcome page, and both present opens the main page.
		if (SPTool.getString(SplashActivity.this, "nickname", "").equals("")) {
		    UIHelper.showWelcomePage(SplashActivity.this);
		} else {
		    if (SPTool.getString(SplashActivity.this, "rongyunToken", "").equals("")) {
			MyToast.showText("验证信息失效，请重新登录");
			UIHelper.showWelcomePage(SplashActivity.this);
		    } else {
			UIHelper.showMainPage(SplashActivity.this);
		    }
		}
		// The splash activity ends after the next page starts, so going back does not return to
		// it.
		finish();// 结束当前Activity
	    }
	});
	// 测定TextView内容一行可以写多少汉字
	measureLineNumber();
	// This must run after splashAni and both text views are created, because it sets their text
	// and starts the animation on them.
	setTipsText();

	File audioFileDir = new File(INI.FILE_PATH.AUDIO);
	if (!audioFileDir.exists()) {
	    LogWrapper.e("--初始化--", "语音文件夹目录不存在，开始创建目录");
	    audioFileDir.mkdirs();
	    LogWrapper.e("--初始化--", "语音文件夹目录创建成功!");
	}
	File collectFileDir = new File(INI.FILE_PATH.COLLECT);
	if (!collectFileDir.exists()) {
	    LogWrapper.e("--初始化--", "收藏文件夹目录不存在，开始创建目录");
	    collectFileDir.mkdirs();
	    LogWrapper.e("--初始化--", "收藏文件夹目录创建成功!");
	}

	File picFilterFileDir = new File(INI.FILE_PATH.PIC_FILTER);
	if (!picFilterFileDir.exists()) {
	    LogWrapper.e("--初始化--", "滤镜临时图片文件夹目录不存在，开始创建目录");
	    picFilterFileDir.mkdirs();
	    LogWrapper.e("--初始化--", "滤镜临时图片目录创建成功!");
	} else {
	    LogWrapper.e("--初始化--", "开始清除缓存文件");
	    // An existing filter directory is emptied through FileUtils.deleteDirectory on every
	    // launch, so temporary filter images do not pile up.
	    FileUtils.deleteDirectory(INI.FILE_PATH.PIC_FILTER);
	    LogWrapper.e("--初始化--", "完成清除缓存文件");
	}
	// The marker path is the directory path joined with ".nomedia" and is created with mkdirs, so
	// it exists as a directory.
	File PicFilterNoMediaFileDir = new File(INI.FILE_PATH.PIC_FILTER + ".nomedia");
	if (!PicFilterNoMediaFileDir.exists()) {
	    LogWrapper.e("--初始化--", "为Filter目录添加.nomedia文件，开始创建文件");
	    PicFilterNoMediaFileDir.mkdirs();
	    LogWrapper.e("--初始化--", "滤镜临时图片目录中的.nomedia文件创建成功!");
	}

	File picUploadFileDir = new File(INI.FILE_PATH.PIC_UPLOAD);
	if (!picUploadFileDir.exists()) {
	    LogWrapper.e("--初始化--", "上传图片临时图片文件夹目录不存在，开始创建目录");
	    picUploadFileDir.mkdirs();
	    LogWrapper.e("--初始化--", "上传图片临时图片目录创建成功!");
	}
	File picUploadNoMediaFileDir = new File(INI.FILE_PATH.PIC_UPLOAD + ".nomedia");
	if (!picUploadNoMediaFileDir.exists()) {
	    LogWrapper.e("--初始化--", "为PIC_UPLOAD目录添加.nomedia文件，开始创建文件");
	    picUploadNoMediaFileDir.mkdirs();
	    LogWrapper.e("--初始化--", "PIC_UPLOAD临时图片目录中的.nomedia文件创建成功!");
	}

	File offLinePubFileDir = new File(INI.FILE_PATH.OFFLINE_PUB);
	if (!offLinePubFileDir.exists()) {
	    LogWrapper.e("--初始化--", "离线发布文件文件夹目录不存在，开始创建目录");
	    offLinePubFileDir.mkdirs();
	    LogWrapper.e("--初始化--", "离线发布文件文件夹目录创建成功!");
	}
	File offLinePubNoMediaFileDir = new File(INI.FILE_PATH.OFFLINE_PUB + ".nomedia");
	if (!offLinePubNoMediaFileDir.exists()) {
	    LogWrapper.e("--初始化--", "为OFFLINE_PUB目录添加.nomedia文件，开始创建文件");
	    offLinePubNoMediaFileDir.mkdirs();
	    LogWrapper.e("--初始化--", "OFFLINE_PUB临时图片目录中的.nomedia文件创建成功!");
	}
	// 友盟统计
	if (!INI.DEBUG) {
	    MobclickAgent.updateOnlineConfig(this);
	    MobclickAgent.setDebugMode(true);
	    MobclickAgent.openActivityDurationTrack(false);
	} else {
	    LogWrapper.e("SPPP", "关闭友盟异常捕获");
	    MobclickAgent.setCatchUncaughtExceptions(false);
	}
	// 将当前Activity添加到Application栈中
	WodeApp.getInstance().add(this);
	// 请求提示内容
	WodeUtil.requestTip(this);
	// 请求定位城市
	new NetUtils<IpResult>(null, this).get(INI.U.CLIENT_IP, null, new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only a success message updates the stored city id and name; any other message code
		// leaves the previous values as they are.
		if (msg.what == INI.MSG.SUCCESS_CODE) {
		    IP ip = ((IpResult) msg.obj).getResult();
		    SPTool.putString(SplashActivity.this, INI.SP.CITY_CODE, ip.getCityId());
		    SPTool.putString(SplashActivity.this, INI.SP.CITY_NAME, ip.getCityName());
		}
	    }
	}, IpResult.class);
    }

    /**
     * 测定一个文字框一行可以放置多少个汉字
     */
    private void measureLineNumber() {
	// Measures only while INI.LINE_NUMBER is still 0, so once a count has been stored, later calls
	// skip the test view.
	if (INI.LINE_NUMBER == 0) {
	    final TextView tv_content_test = new TextView(this);
	    tv_content_test.setMaxLines(1);
	    tv_content_test.setTextColor(0xFFF76D08);
	    // The sample text is longer than one line; with maxLines set to 1 and the content margins
	    // of 15.6% and 3%, the first line's end index gives the number of characters that fit.
	    tv_content_test.setText("看看我一行可以写多少个汉字，看看我一行可以写多少个汉字");
	    RelativeLayout.LayoutParams contentTestParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    contentTestParams.leftMargin = (int) (scW * 0.156);
	    contentTestParams.rightMargin = (int) (scW * 0.030);
	    mainLayout.addView(tv_content_test, contentTestParams);
	    tv_content_test.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

	    ViewTreeObserver observer = tv_content_test.getViewTreeObserver();
	    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
		    ViewTreeObserver obs = tv_content_test.getViewTreeObserver();
		    // Removed on the first layout pass so the count is written only once.
		    obs.removeGlobalOnLayoutListener(this);
		    if (tv_content_test.getLineCount() >= 1) {
			// getLineEnd(0) is the offset just past the first line's last character, which equals
			// the number of characters on that line.
			INI.LINE_NUMBER = tv_content_test.getLayout().getLineEnd(0);
		    }
		}
	    });
	}
    }

    private void initLocation() {
	mLocationManagerProxy = LocationManagerProxy.getInstance(this);
	// Uses the network ("lbs") provider with this activity as listener; GPS is switched off right
	// after, so only network positioning is used.
	mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
	mLocationManagerProxy.setGpsEnable(false);
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Location is stopped on pause, and onResume does not restart it.
	deactivate();
	MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
    }

    /**
     * 停止定位
     */
    private void deactivate() {
	// The null check lets deactivate run more than once, for example from a retry in
	// onLocationChanged and again from onPause.
	if (mLocationManagerProxy != null) {
	    mLocationManagerProxy.removeUpdates(this);
	    mLocationManagerProxy.destroy();
	}
	mLocationManagerProxy = null;
    }

    /**
     * The platform LocationListener callbacks do nothing; only the AMapLocation callback below
     * handles results.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
	// Error code 0 counts as success, and the coordinates are saved as strings. Otherwise the
	// proxy is torn down and rebuilt; with counts 0, 1, 2 and 3 it restarts, so there are at most
	// four retries.
	if (location.getAMapException().getErrorCode() == 0) {
	    String lat = String.valueOf(location.getLatitude());
	    String lon = String.valueOf(location.getLongitude());
	    SPTool.putString(SplashActivity.this, "lat", lat);
	    SPTool.putString(SplashActivity.this, "lon", lon);
	} else {
	    if (locationReqTime < 4) {
		deactivate();
		initLocation();
		locationReqTime++;
	    }
	}
    }

    private void setAlign(String align, TextView tv) {
	// Any value other than exactly "left" gives right alignment.
	if (align.equals("left"))
	    tv.setGravity(Gravity.LEFT);
	else
	    tv.setGravity(Gravity.RIGHT);
    }

    /**
     * 设置显示文字
     */
    private void setTipsText() {
	// Tips are matched to today by calendar day in "yy-MM-dd" form, using the default time zone;
	// the first matching tip wins.
	SimpleDateFormat dataFormat = new SimpleDateFormat("yy-MM-dd");
	String currentDate = dataFormat.format(new Date());
	RS_Tips tipRes = WodeApp.getInstance().getTipResult();
	String tv1 = getString(R.string.splash_up);
	// These resource strings stay on screen when there is no cached result, no tip dated today, or
	// the tip has no contents.
	String tv2 = getString(R.string.splash_up_slogo);
	if (tipRes != null) {
	    // 有派发的日期展示
	    List<Tips> tips = tipRes.getTips();
	    if (tips != null && tips.size() > 0) {
		String tempDate = "";
		// 查找和当前日期相同的提示
		List<TipContent> tipContent = null;
		for (int i = 0; i < tips.size(); i++) {
		    tempDate = dataFormat.format(new Date(tips.get(i).getCreatedTime()));
		    if (currentDate.equals(tempDate)) {
			tipContent = tips.get(i).getTipContents();
			break;
		    }
		}

		if (tipContent != null && tipContent.size() > 0) {
		    tv1 = tipContent.get(0).getText();
		    String align1 = tipContent.get(0).getAlign();
		    // With only one content item, the second line copies the first line's alignment and
		    // its text is cleared.
		    String align2 = align1;

		    if (tipContent.size() > 1) {
			tv2 = tipContent.get(1).getText();
			align2 = tipContent.get(1).getAlign();
		    } else {
			tv2 = "";
		    }
		    // 设置整体对齐方式
		    setAlign(align1, splashTv1);
		    setAlign(align2, splashTv2);
		    // 右对齐有特殊处理
		    if (align1.equals("right") && align2.equals("right")) {
			// When both lines are right-aligned and the second contains "。", four spaces are added
			// to the first line, which shifts it slightly away from the right edge.
			if (tv2.contains("。"))
			    tv1 = tv1 + "    ";
		    }
		}
	    }
	}
	splashTv1.setText(tv1);
	splashTv2.setText(tv2);
	// 启动动画
	splashTv1.startAnimation(splashAni);
	// One Animation object drives both views, and its end listener routes the user to the next
	// page.
	splashTv2.startAnimation(splashAni);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// 将当前Activity从Application的栈中移除
	WodeApp.getInstance().remove(this);
    }

}
