// Stands in for ShareSDK's entry point: hands out the platforms (Douban, Sina Weibo, Instagram,
// WeChat, WeChat Moments), one instance each, which keep their signed-in account while the app
// runs. No platform can be reached here, so every sign-in and share answers onCancel.
// Test hook: a test that puts, under a platform's NAME in ShareSDK.testAnswers, the values that
// platform would return (e.g. "token", "refresh_token") gets onComplete with them instead, and a
// sign-in keeps them as the platform's account.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    /** Test hook: platform NAME to the values it answers with; no entry means cancelled. */
    public static final Map<String, HashMap<String, Object>> testAnswers =
            new HashMap<String, HashMap<String, Object>>();

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context, String appKey) {
    }

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    /** null for a platform this app does not use. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (Douban.NAME.equals(name)) {
                p = new Douban();
            } else if (SinaWeibo.NAME.equals(name)) {
                p = new SinaWeibo();
            } else if (Instagram.NAME.equals(name)) {
                p = new Instagram();
            } else if (Wechat.NAME.equals(name)) {
                p = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                p = new WechatMoments();
            } else {
                return null;
            }
            platforms.put(name, p);
        }
        return p;
    }

    static synchronized HashMap<String, Object> testAnswer(String name) {
        HashMap<String, Object> answer = testAnswers.get(name);
        return answer == null ? null : new HashMap<String, Object>(answer);
    }
}
