// Stands in for the Weibo SDK's StatusesAPI (posting a status through Weibo's open API). Weibo's
// service is not reachable here, so a post answers onWeiboException with an error JSON saying so.
// Test hook: a test that sets StatusesAPI.testResponse to the text Weibo would answer gets
// onComplete with it instead. Either answer comes on the main thread after the call returns.
// The text of the last status posted is kept in lastStatus.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

    /** Test hook: Weibo's answer to a post; null means the service is not reachable. */
    public static String testResponse;

    /** Test hook: the text of the last status posted. */
    public static String lastStatus;

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        lastStatus = content;
        answer(listener);
    }

    public void uploadUrlText(String status, String imageUrl, String picIds, String lat, String lon,
            RequestListener listener) {
        lastStatus = status;
        answer(listener);
    }

    private static void answer(final RequestListener listener) {
        final String response = testResponse;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response != null) {
                listener.onComplete(response);
            } else {
                listener.onWeiboException(new WeiboException(
                        "{\"error\":\"Weibo is not reachable\",\"error_code\":\"unavailable\"}"));
            }
        });
    }
}
