/*
 * Builds the welcome and login screen in code on top of activity_welcome. It has an icon, a Weibo
 * login button, a phone login button and a register label with an arrow, each sized and placed as
 * a fraction of the screen size. The Weibo button runs SSO through AuthListener, which saves a
 * valid token and passes it to wiboLoginHandler. That handler posts the token to /v1/users/oauth.
 * On success it stores the returned authorization, fetches the user, saves it, opens the main page
 * and finishes. The phone button and the arrow open the login and captcha pages through UIHelper,
 * and MobclickAgent is told of resume and pause.
 */
package im.wode.wode.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.analytics.MobclickAgent;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Authorization;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WDAuthorization;
import im.wode.wode.bean.WD_User;
import im.wode.wode.conf.INI;
import im.wode.wode.util.AccessTokenKeeper;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    /**
     * These fixed ids are given to views made in code. onClick switches on them, and RIGHT_OF uses
     * ID_REGISTER_TEXT to place the arrow. The three used as switch cases must differ from each
     * other, or the switch won't compile.
     */
    @IdRes
    final int ID_WEIBO  = 74514;
    @IdRes
    final int ID_PHONE  = 8515;
    @IdRes
    final int ID_REGIST = 74821;
    @IdRes
    final int ID_REGISTER_TEXT = 19087651;

    private String                TAG            = "--WelcomeActivity--";
    private Oauth2AccessToken     mAccessToken;
    private AuthInfo              mAuthInfo;
    private SsoHandler            mSsoHandler;
    /**
     * Passed to NetUtils for both the oauth and the user request.
     */
    LoadingDialog dialog;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogWrapper.e("--WelcomeActivity", "onCreate():" + System.currentTimeMillis());

        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.activity_welcome, null);
        setContentView(layout);
        // Every size and margin below is a fraction of these two values, cut down to an int.
        int scH = CommTool.getScreenHeight(this);
        int scW = CommTool.getScreenWidth(this);
        /** 新浪微博初始化 */
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://api.app.example/weibo/callback.php",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, mAuthInfo);

        // 1 icon
        ImageView iv_icon = new ImageView(this);
        iv_icon.setBackgroundResource(R.drawable.welcome_icon);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                (int) (0.3638889f * scW), (int) (0.24444444f * scW));
        p1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // On a 1920-high screen, 0.154 * 1920 = 295.68, which becomes 295 px from the top.
        p1.topMargin = (int) (0.154 * scH);
        layout.addView(iv_icon, p1);
        // 2微博登陆
        Button weiboLoginBtn = new Button(this);
        weiboLoginBtn.setText(getString(R.string.login_weibo));
        weiboLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        weiboLoginBtn.setTextColor(getResources().getColor(R.color.orange_text));
        weiboLoginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_login));
        weiboLoginBtn.setId(ID_WEIBO);
        weiboLoginBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_weibo), null, null, null);
        // At 1080 wide the left padding is (int)137.7 = 137 and the right is (int)97.2 = 97 plus 5
        // dp.
        weiboLoginBtn.setPadding( (int) (0.25500000000000006 * scW / 2.0), 0, (int) (0.18000000000000005 * scW / 2.0) + CommTool.dpToPx(this, 5), 0);
        // At 1080x1920 the button is (int)712.8 = 712 by (int)122.88 = 122. Its top sits at
        // (int)1244.16 = 1244, and the phone button's at (int)1407.36 = 1407. The 163 px gap is
        // larger than the 122 px height, so they don't overlap.
        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams((int)(0.66 * scW), (int) (0.064 * scH));
        p3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p3.topMargin = (int) (0.648 * scH);
        layout.addView(weiboLoginBtn, p3);

        // 3 手机登陆
        Button phoneLoginBtn = new Button(this);
        phoneLoginBtn.setId(ID_PHONE);
        phoneLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        phoneLoginBtn.setText(getString(R.string.login_phone));
        phoneLoginBtn.setTextColor(getResources().getColor(R.color.orange_text));
        phoneLoginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_login));
        phoneLoginBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_phone), null, null, null);
        phoneLoginBtn.setPadding( (int) (0.25500000000000006 * scW / 2.0), 0, (int) (0.18000000000000005 * scW / 2.0) + CommTool.dpToPx(this, 5), 0);
        RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams((int)(0.66 * scW), (int) (0.064 * scH));
        p4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p4.topMargin = (int) (0.733 * scH);
        layout.addView(phoneLoginBtn, p4);

        // 手机注册
        RelativeLayout registLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        p5.topMargin = (int) (0.847 * scH);
        p5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(registLayout, p5);
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.register));
        tv.setId(ID_REGISTER_TEXT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p6.addRule(RelativeLayout.CENTER_VERTICAL);
        registLayout.addView(tv, p6);

        ImageView iv_arrow = new ImageView(this);
        iv_arrow.setId(ID_REGIST);
        iv_arrow.setBackgroundResource(R.drawable.selector_arrow_right);
        RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        p7.addRule(RelativeLayout.CENTER_VERTICAL);
        p7.leftMargin = CommTool.dpToPx(this, 10);
        // The arrow sits 10 dp to the right of the label; this needs the label's id to be set
        // before the rule is resolved.
        p7.addRule(RelativeLayout.RIGHT_OF, ID_REGISTER_TEXT);
        registLayout.addView(iv_arrow, p7);

        weiboLoginBtn.setOnClickListener(this);
        phoneLoginBtn.setOnClickListener(this);
        // The register label has no listener, so only the arrow, through ID_REGIST, opens the
        // captcha page.
        iv_arrow.setOnClickListener(this);

        // Registered with the application instance here and removed again in onDestroy.
        WodeApp.getInstance().add(this);
        dialog = new LoadingDialog(this);
        dialog.setDialogText("正在登录");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogWrapper.e("--WelcomeActivity", "onResume():" + System.currentTimeMillis());
        // MobclickAgent.onResume here is paired with onPause below for each visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WodeApp.getInstance().remove(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with other ids are ignored.
        switch (v.getId()) {
            case ID_WEIBO:
                // A new AuthListener is made for every tap, and the result comes back through
                // onActivityResult.
                mSsoHandler.authorize(new AuthListener());
                break;
            case ID_PHONE:
                UIHelper.showLoginPage(this, null);
                break;
            case ID_REGIST:
                UIHelper.showSendCaptchaPage(this, null);
                break;
        }
    }

    /**
     * 将结果转交给 SSO 授权回调。
     * 
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            // The SSO result comes back here, and authorizeCallBack passes it on so AuthListener
            // can receive it.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 将当前 Token 信息输出到日志。
     * 
     * @param hasExisted
     *            是否已存在 token 信息
     */
    private void updateTokenView(boolean hasExisted) {
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                .format(new Date(mAccessToken.getExpiresTime()));
        String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
        // Token 本身不写入日志
        LogWrapper.e(TAG, String.format(format, "***", date));
        String message = String.format(format, "***", date);
        if (hasExisted) {
            message = getString(R.string.weibosdk_demo_token_has_existed)
                    + "\n" + message;
        }
        LogWrapper.e(TAG, message);
    }

    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 從 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 输出 Token 信息
                updateTokenView(false);

                // 保存 Token
                AccessTokenKeeper.writeAccessToken(WelcomeActivity.this,
                        mAccessToken);
                // The message keeps the default what of 0 and carries the token string in obj;
                // wiboLoginHandler does not check what.
                Message msg = new Message();
                msg.obj = mAccessToken.getToken();
                wiboLoginHandler.sendMessage(msg);
            } else {
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                // The "code" value, when present, is added to the failure toast.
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
     * Builds the oauth body from the type "weibo", the Weibo token from msg.obj and the channel
     * name from WodeUtil. It posts the body as JSON with the dialog and parses the reply as a
     * WDAuthorization.
     */
    Handler wiboLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NetUtils<WDAuthorization> util = new NetUtils<WDAuthorization>(dialog, WelcomeActivity.this);
            MyAjaxParams params = new MyAjaxParams();
            params.put("type", "weibo");
            params.put("accessToken", msg.obj.toString());
            params.put("sourceName", WodeUtil.getChannelName(WelcomeActivity.this));
            util.post("/v1/users/oauth", params.getParamsJson(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Only SUCCESS_CODE goes on; every other code leaves the screen as it is.
                        case INI.MSG.SUCCESS_CODE:
                            WDAuthorization result = (WDAuthorization) msg.obj;
                            final Authorization authorization = result.getResult();
                            // A success reply with a null result stops here, and nothing is saved.
                            if (authorization != null) {
                                // The authorization is saved, WodeUtil.initRongYun runs and
                                // isSinaWeiboLogin is set. Only then is the user request sent.
                                WodeUtil.saveAfterGetToken(WelcomeActivity.this, authorization);
                                WodeUtil.initRongYun(WelcomeActivity.this);
                                NetUtils<WD_User> util = new NetUtils<WD_User>(dialog, WelcomeActivity.this);
                                SPTool.putBoolean(WelcomeActivity.this,"isSinaWeiboLogin",true);
                                // For a uid of 42 the path is "/v1/users/42".
                                util.get("/v1/users/" + authorization.getUid(), null, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        // This response handler does not check msg.what. It goes on
                                        // only when msg.obj is a WD_User.
                                        if (!(msg.obj instanceof WD_User)) {
                                            return;
                                        }
                                        WD_User wd_User = (WD_User) msg.obj;
                                        User result = wd_User.getResult();
                                        // The main page is started before the user is saved, and
                                        // finish() then removes the welcome screen from the back
                                        // stack.
                                        UIHelper.showMainPage(WelcomeActivity.this);
                                        SPTool.saveUser(WelcomeActivity.this, result);
                                        finish();
                                    }
                                }, WD_User.class);
                                // login_type is set to 1 as soon as the user request is sent,
                                // without waiting for its reply.
                                SPTool.putInt(WelcomeActivity.this, "login_type", 1);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }, WDAuthorization.class);
        }
    };
}
