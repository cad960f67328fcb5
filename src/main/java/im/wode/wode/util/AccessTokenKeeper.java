package im.wode.wode.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token of the last Weibo login or binding in its own preferences.
 */
public class AccessTokenKeeper {

	private static final String NAME = "weibo_access_token";

	public static void writeAccessToken(Context c, Oauth2AccessToken t) {
		if (t == null)
			return;
		c.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", t.getUid())
				.putString("access_token", t.getToken())
				.putString("refresh_token", t.getRefreshToken())
				.putLong("expires_in", t.getExpiresTime()).apply();
	}

	/** The kept token; one with an empty token when none is kept (never null). */
	public static Oauth2AccessToken readAccessToken(Context c) {
		SharedPreferences sp = c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.setUid(sp.getString("uid", ""));
		t.setToken(sp.getString("access_token", ""));
		t.setRefreshToken(sp.getString("refresh_token", ""));
		t.setExpiresTime(sp.getLong("expires_in", 0));
		return t;
	}

	public static void clear(Context c) {
		c.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
