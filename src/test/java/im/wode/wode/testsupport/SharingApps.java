package im.wode.wode.testsupport;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The sharing SDKs' stand-ins as the tests set them (their static test hooks outlive a test in the
 * test JVM, so a test that sets one calls none() after it).
 */
public final class SharingApps {
    private SharingApps() {
    }

    /** Weibo signs the user in (the Weibo SDK's SSO) and takes the status the app posts. */
    public static void weiboAnswers() {
        Bundle signIn = new Bundle();
        signIn.putString("access_token", "weibo-token");
        signIn.putString("expires_in", "3600");
        SsoHandler.testAnswer = signIn;
        StatusesAPI.testResponse = "{\"created_at\":\"Wed Dec 16 17:00:00 +0800 2026\",\"id\":1}";
    }

    /** No sharing app answers, and ShareSDK keeps no account. */
    public static void none() {
        WXAPIFactory.testAnswer = null;
        ShareSDK.testAnswers.clear();
        cn.sharesdk.framework.Platform.testLastShare = null;
        SsoHandler.testAnswer = null;
        StatusesAPI.testResponse = null;
        for (String name : new String[]{Douban.NAME, SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME}) {
            ShareSDK.getPlatform(name).removeAccount();
        }
    }
}
