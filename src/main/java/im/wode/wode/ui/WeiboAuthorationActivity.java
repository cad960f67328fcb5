/*
 * Starts Weibo SSO authorization as soon as the activity is created, and registers the Weibo share
 * API, without setting any layout. A valid token is saved through AccessTokenKeeper and then
 * posted, with its refresh token, to the bind URL for "weibo". onActivityResult passes the SSO
 * result on and then finishes the activity. paListener and handler form a second bind path for
 * ShareSDK platforms. The listener packs platform name, token and refresh token into a message,
 * and the handler then calls the same requestBindApp.
 */
package im.wode.wode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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

import im.wode.wode.R;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.conf.INI;
import im.wode.wode.util.AccessTokenKeeper;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboAuthorationActivity extends Activity implements IWeiboHandler.Response {
/** 微博分享接口实例 */
private IWeiboShareAPI  mWeiboShareAPI = null;
public final static String KEY_SHARE_TYPE = "key_share_type";
public static final int SHARE_CLIENT = 1;
public static final int SHARE_ALL_IN_ONE = 2;
/**
 * mShareType starts at SHARE_ALL_IN_ONE.
 */
private int mShareType = SHARE_ALL_IN_ONE;

private AuthInfo mAuthInfo;

/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
private Oauth2AccessToken mAccessToken;

private SsoHandler mSsoHandler;
/**
 * The message code that the handler below acts on; paListener tags its bind messages with it.
 */
private int MSG_REQUEST_BIND=1;
private String shortUrl = null;
private String TAG = "weiboauthorationActivity";

protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
   
	// AuthInfo takes the app key, a redirect URL and a comma-separated scope list. The SsoHandler
	// built from it does both the authorize call and the callback.
	mAuthInfo = new AuthInfo(WeiboAuthorationActivity.this, "YOUR_WEIBO_APP_KEY", "http://api.app.example/weibo/callback.php", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	 mSsoHandler = new SsoHandler(WeiboAuthorationActivity.this, mAuthInfo);
   mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
   mWeiboShareAPI.registerApp(); 
	// A saved Weibo response is handled only when the activity is being recreated. It is delivered
	// to onResponse, because this activity implements IWeiboHandler.Response.
	if (savedInstanceState != null) {
	    mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
	}
	// Authorization starts straight away on every create, with no user action.
	mSsoHandler.authorize(new AuthListener());
}

@Override
public void onResponse(BaseResponse baseResp) {
    // errCode 0 shows the success toast and 1 the cancel toast; any other code shows nothing.
    switch (baseResp.errCode) {
    case 0:
    	MyToast.showText(R.string.weibosdk_demo_toast_share_success);
        break;
    case 1:
    	MyToast.showText(R.string.weibosdk_demo_toast_share_canceled);
        break;
    }
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	super.onActivityResult(requestCode, resultCode, intent);
	 // SSO 授权回调
    if (mSsoHandler != null) {
        mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
    }
    // finish() runs right after the result is passed on, whatever the request code or result code.
    finish();
}

/**
 * 微博认证授权回调类。授权成功后保存 Token 并请求绑定接口。
 */
class AuthListener implements WeiboAuthListener {
    
    @Override
    public void onComplete(Bundle values) {
        // 从 Bundle 中解析 Token
        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        // Only a valid session is saved and bound. The token and refresh token are read back from
        // AccessTokenKeeper, so the bind sends exactly what was stored.
        if (mAccessToken.isSessionValid()) {
            // 保存 Token
            AccessTokenKeeper.writeAccessToken(WeiboAuthorationActivity.this, mAccessToken);
            requestBindApp("weibo", AccessTokenKeeper.readAccessToken(WeiboAuthorationActivity.this).getToken(),AccessTokenKeeper.readAccessToken(WeiboAuthorationActivity.this).getRefreshToken());
        } else {
            // An invalid session may still carry a "code" value, and it is added to the failure
            // toast when not empty.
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
     * ShareSDK's platform names are mapped to "weibo" or "douban"; any other name is sent as it
     * is. A bind is queued only when the token is not empty, and the refresh token may be null.
     * The activity finishes in every case, while onError and onCancel do nothing.
     */
    PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {

        }

        @Override
        public void onComplete(Platform platform, int action,
                HashMap<String, Object> res) {
        	 String token = platform.getDb().getToken();
             String appName = platform.getName();
             String refreshToken = platform.getDb().get("refresh_token");
             if (appName.equals(SinaWeibo.NAME)) {  //判断是否是微博绑定
                 appName = "weibo";
             } else if(appName.equals(Douban.NAME)) {
                 appName = "douban";
             }
             if (!TextUtils.isEmpty(token)) {
                 String[] bindContent = new String[]{appName,token,refreshToken};
                 // Sending the bind through the handler runs requestBindApp on the thread that
                 // created the handler, not on the callback's thread.
                 Message msg = handler.obtainMessage();
                 msg.what = MSG_REQUEST_BIND;
                 msg.obj = bindContent;
                 handler.sendMessage(msg);
             }
             WeiboAuthorationActivity.this.finish();
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {

        }
    };
    
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REQUEST_BIND) {
                // The array is read in the order paListener filled it: platform name, token,
                // refresh token.
                String[] content = (String[]) msg.obj;
                String platformName = content[0];
                String token = content[1];
                String refreshToken = content[2];
               requestBindApp(platformName, token, refreshToken);
            }
        }
    };
    
    /**
     * 请求绑定接口
     * @param accessToken
     */
    private void requestBindApp(String platformName, String accessToken,
            String refreshToken) {
        // null is passed here, where other NetUtils call sites pass a loading dialog.
        NetUtils<JsonBase> util = new NetUtils<JsonBase>(null, this);
        JSONObject json = new JSONObject();
        try {
            json.put("accessToken", accessToken);
            // TextUtils.isEmpty covers both null and "", so the "refreshToken" key is left out in
            // either case.
            if (!TextUtils.isEmpty(refreshToken)) {
                json.put("refreshToken", refreshToken);
            }
            // The response handler logs the same line for every message, without looking at
            // msg.what or msg.obj.
            util.post(INI.U.getAPPBindURL(platformName), json, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                      LogWrapper.e(TAG, "绑定成功");
                  }
              }, JsonBase.class);
        } catch (JSONException e) {
            // A JSONException can only come from put, and when it happens the post is never sent.
            e.printStackTrace();
        }
    }

}
