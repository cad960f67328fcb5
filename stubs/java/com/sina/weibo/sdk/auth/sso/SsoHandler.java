// Stands in for the Weibo SDK's SsoHandler (sign-in through the Weibo client). There is no
// Weibo client here, so a sign-in answers onCancel, as when the person closes the login.
// Test hook: a test that sets SsoHandler.testAnswer to the values Weibo would return
// (access_token, expires_in, refresh_token, uid) gets onComplete with a copy of them instead.
// Either answer comes on the main thread after authorize returns.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    /** Test hook: the sign-in answer; null means the person cancels. */
    public static Bundle testAnswer;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle answer = testAnswer == null ? null : new Bundle(testAnswer);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer != null) {
                listener.onComplete(answer);
            } else {
                listener.onCancel();
            }
        });
    }

    /** The Weibo client is never started here, so no activity result belongs to it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
