// Stands in for the Weibo SDK's Oauth2AccessToken: the token a Weibo sign-in returns, with its
// refresh token, user id and expiry time (epoch ms). It can be rebuilt from stored values.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private String token = "";
    private String refreshToken = "";
    private String uid = "";
    private long expiresTime;

    /** Reads access_token, refresh_token, uid and expires_in (seconds from now). */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.setToken(values.getString("access_token"));
            t.setRefreshToken(values.getString("refresh_token"));
            t.setUid(values.getString("uid"));
            Object expiresIn = values.get("expires_in");
            if (expiresIn != null) {
                try {
                    t.setExpiresTime(System.currentTimeMillis()
                            + Long.parseLong(String.valueOf(expiresIn)) * 1000);
                } catch (NumberFormatException e) {
                    t.setExpiresTime(0);
                }
            }
        }
        return t;
    }

    /** A token is there and has not expired. */
    public boolean isSessionValid() {
        return token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken == null ? "" : refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid == null ? "" : uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
