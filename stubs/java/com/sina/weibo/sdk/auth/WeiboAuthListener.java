// Stands in for the Weibo SDK's WeiboAuthListener: the answer to a sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values holds access_token, expires_in (seconds), refresh_token and uid. */
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
