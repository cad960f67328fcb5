package im.wode.wode.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import im.wode.wode.bean.Setting;
import im.wode.wode.bean.Setting_Privacy;
import im.wode.wode.bean.Setting_Push;
import im.wode.wode.bean.User;

/**
 * The app's "wode" shared preferences (INI.SHARE_PRE_NAME). The keys are those of INI.SP, written
 * out here because INI compiles only together with the whole app.
 */
public class SPTool {

	private static final String NAME = "wode";
	/** The application context of the last call with one, for getLocation(). */
	private static Context appContext;

	/** The user's own fields: the key each is kept under and the name the User bean gives it. */
	private static final String[][] USER_KEYS = { { "nickname", "nickname" },
			{ "avatarUrl", "avatarUrl" }, { "avatarId", "avatarId" }, { "sex", "sex" },
			{ "sign", "sign" }, { "city", "city" }, { "dicstrict", "district" },
			{ "commpany", "company" }, { "prefession", "prefession" }, { "email", "email" },
			{ "astro", "astro" }, { "constellation", "constellation" },
			{ "relation", "relation" } };

	private static SharedPreferences sp(Context c) {
		appContext = c.getApplicationContext();
		return c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context c, String key, String def) {
		return sp(c).getString(key, def);
	}

	public static void putString(Context c, String key, String value) {
		sp(c).edit().putString(key, value).apply();
	}

	public static int getInt(Context c, String key, int def) {
		return sp(c).getInt(key, def);
	}

	public static void putInt(Context c, String key, int value) {
		sp(c).edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(Context c, String key, boolean def) {
		return sp(c).getBoolean(key, def);
	}

	public static void putBoolean(Context c, String key, boolean value) {
		sp(c).edit().putBoolean(key, value).apply();
	}

	public static long getLong(Context c, String key, long def) {
		return sp(c).getLong(key, def);
	}

	public static void putLong(Context c, String key, long value) {
		sp(c).edit().putLong(key, value).apply();
	}

	/** The logged-in user's id; "" before login. */
	public static String getUid(Context c) {
		return getString(c, "uid", "");
	}

	/** The logged-in user as saveUser kept it, with the id of getUid. */
	public static User getUser(Context c) {
		SharedPreferences sp = sp(c);
		JsonObject json = new JsonObject();
		json.addProperty("id", getUid(c));
		for (String[] k : USER_KEYS) {
			json.addProperty(k[1], sp.getString(k[0], ""));
		}
		json.addProperty("birthday", sp.getLong("birthday", 0));
		return new Gson().fromJson(json, User.class);
	}

	/** Keeps the logged-in user's profile (an absent field is kept as ""). */
	public static void saveUser(Context c, User u) {
		JsonObject json = new Gson().toJsonTree(u).getAsJsonObject();
		SharedPreferences.Editor editor = sp(c).edit();
		for (String[] k : USER_KEYS) {
			editor.putString(k[0], json.has(k[1]) ? json.get(k[1]).getAsString() : "");
		}
		editor.putLong("birthday", u.getBirthday());
		editor.apply();
	}

	/** Keeps the phone number and the password's hash of the last login. */
	public static void saveLoginInfo(Context c, String phone, String password) {
		sp(c).edit().putString("phone", phone)
				.putString("password", MD5Coder.getMd5Value(password)).apply();
	}

	/** The push and privacy switches as last saved; each is 1 (on) until saved. */
	public static Setting readSetting(Context c) {
		SharedPreferences sp = sp(c);
		Setting_Push push = new Setting_Push(sp.getInt("reply", 1), sp.getInt("friend", 1),
				sp.getInt("system", 1));
		Setting_Privacy privacy = new Setting_Privacy(sp.getInt("favorites", 1),
				sp.getInt("preferences", 1), sp.getInt("apps", 1), sp.getInt("feeds", 1),
				sp.getInt("friendship", 1));
		return new Setting(push, privacy);
	}

	public static void saveSetting(Context c, Setting s) {
		SharedPreferences.Editor editor = sp(c).edit();
		if (s.getPush() != null) {
			editor.putInt("reply", s.getPush().getReply())
					.putInt("friend", s.getPush().getFriend())
					.putInt("system", s.getPush().getSystem());
		}
		if (s.getPrivacy() != null) {
			Setting_Privacy p = s.getPrivacy();
			editor.putInt("favorites", p.getFavorites())
					.putInt("preferences", p.getPreferences()).putInt("apps", p.getApps())
					.putInt("feeds", p.getFeeds()).putInt("friendship", p.getFriendship());
		}
		editor.apply();
	}

	/** {latitude, longitude} last stored under "lat" and "lon"; {0, 0} when unknown. */
	public static double[] getLocation() {
		double[] location = new double[2];
		if (appContext == null)
			return location;
		try {
			location[0] = Double.parseDouble(getString(appContext, "lat", "0"));
			location[1] = Double.parseDouble(getString(appContext, "lon", "0"));
		} catch (NumberFormatException e) {
			location[0] = 0;
			location[1] = 0;
		}
		return location;
	}
}
