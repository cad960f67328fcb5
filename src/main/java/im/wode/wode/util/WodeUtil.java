package im.wode.wode.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import im.wode.wode.WodeApp;
import im.wode.wode.abastrct.OnFeedDeletedListener;
import im.wode.wode.abastrct.OnGetDataListener;
import im.wode.wode.bean.Album;
import im.wode.wode.bean.Authorization;
import im.wode.wode.bean.CollectItem;
import im.wode.wode.bean.Contact;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.Friend;
import im.wode.wode.bean.Image;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.Mention;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WDAlbumList;
import im.wode.wode.bean.WDAliasList;
import im.wode.wode.bean.WDCalendarList;
import im.wode.wode.bean.WDContact;
import im.wode.wode.bean.WDFunnyPeople;
import im.wode.wode.bean.WD_RS_Collect;
import im.wode.wode.bean.WD_User;
import im.wode.wode.bean.preference.PreferenceAttr;
import im.wode.wode.bean.preference.PreferenceLib;
import im.wode.wode.bean.preference.PreferenceLibResult;
import im.wode.wode.conf.INI;
import im.wode.wode.service.TipService;
import im.wode.wode.widget.CalendarViewNew;

import io.rong.imkit.RongIM;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-level helpers: request headers and error reports, the login bookkeeping, the requests
 * several screens share, avatars, mentions, sorting by first letter.
 */
public class WodeUtil {

	private static final String TAG = "WodeUtil";

	public interface OnTextviewClickListener {
		void clickTextView();

		void setStyle(TextPaint ds);
	}

	/** The answer of INI.U.RONGYUN_TOKEN: the IM token of the logged-in user. */
	static class RongyunToken extends JsonBase {
		@SerializedName("result")
		Result result;

		static class Result {
			String token;
		}
	}

	/** "wode/<versionName> (Android <release>; <model>)" */
	public static String getUserAgent(Context c) {
		return "wode/" + CommTool.getAppVersion(c) + " (Android " + CommTool.getSDKVersion(c)
				+ "; " + CommTool.getDeviceModel(c) + ")";
	}

	/** What a server code (INI.CODE) means, for the log. */
	public static String getErrorMsg(String code) {
		if (INI.CODE.NotFriend.equals(code))
			return "不是好友";
		if (INI.CODE.ObjectNotFound.equals(code))
			return "对象不存在";
		if (INI.CODE.InvalidInputFormat.equals(code))
			return "输入格式错误";
		if (INI.CODE.RequiredParameterMissing.equals(code))
			return "缺少必要参数";
		if (INI.CODE.InvalidValueType.equals(code))
			return "参数类型错误";
		if (INI.CODE.DataConflict.equals(code))
			return "数据冲突";
		if (INI.CODE.ThirdPlatformServiceError.equals(code))
			return "第三方平台服务错误";
		if (INI.CODE.HasBanWord.equals(code))
			return "含有敏感词";
		if (INI.CODE.InvalidRequestMethod.equals(code))
			return "请求方法错误";
		if ("InvalidToken".equals(code))
			return "验证信息失效";
		return "未知错误";
	}

	/** Reports a request that failed in transport (called on a worker thread). */
	public static void reportErrorRequst(Context c, String url, String method, String params,
			String response, String requestId) {
		reportErrorRequst(c, url, method, params, response, null, requestId);
	}

	/**
	 * Reports a request the server answered with another code than OK, as a JSON POST to
	 * INI.U.REPORT_HTTP_ERROR (called on a worker thread; a failing report is dropped).
	 */
	public static void reportErrorRequst(Context c, String url, String method, String params,
			String response, String code, String requestId) {
		HttpURLConnection conn = null;
		try {
			JSONObject report = new JSONObject();
			report.put("url", url);
			report.put("method", method);
			report.put("params", params);
			report.put("response", response);
			report.put("code", code);
			report.put("requestId", requestId);
			report.put("uid", SPTool.getUid(c));
			report.put("deviceType", "Android");
			report.put("deviceModel", CommTool.getDeviceModel(c));
			report.put("osVersion", CommTool.getSDKVersion(c));
			report.put("appVersion", CommTool.getAppVersion(c));
			conn = (HttpURLConnection) new URL(INI.U.REPORT_HTTP_ERROR)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("User-Agent", getUserAgent(c));
			OutputStream out = conn.getOutputStream();
			try {
				out.write(report.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			LogWrapper.e(TAG, "error report: " + conn.getResponseCode());
		} catch (Exception e) {
			LogWrapper.e(TAG, "error report failed: " + e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** The channel the app was published through (manifest meta-data UMENG_CHANNEL), or null. */
	public static String getChannelName(Context c) {
		try {
			ApplicationInfo info = c.getPackageManager().getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object channel = info.metaData.get("UMENG_CHANNEL");
				return channel == null ? null : channel.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Keeps the login's uid, token and secret: they sign every later request. */
	public static void saveAfterGetToken(Context c, Authorization auth) {
		SPTool.putString(c, "uid", auth.getUid());
		SPTool.putString(c, "token", auth.getToken());
		SPTool.putString(c, "secret", auth.getSecret());
	}

	/** Fetches the user's IM token, keeps it as "rongyunToken" and connects the IM with it. */
	public static void initRongYun(final Context c) {
		new NetUtils<RongyunToken>(null, c).get(INI.U.RONGYUN_TOKEN, null, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what != INI.MSG.SUCCESS_CODE)
					return;
				RongyunToken answer = (RongyunToken) msg.obj;
				if (answer.result == null || answer.result.token == null)
					return;
				SPTool.putString(c, "rongyunToken", answer.result.token);
				if (INI.OPEN_IM) {
					RongIM.connect(answer.result.token);
				}
			}
		}, RongyunToken.class);
	}

	/**
	 * Forgets the logged-in user (token, ids, profile, bindings of this account) and returns to
	 * the login page, closing the app's other pages.
	 */
	public static void logOut(Context c) {
		String[] userKeys = { "uid", "token", "secret", "rongyunToken", "nickname", "avatarUrl",
				"avatarId", "sex", "sign", "city", "dicstrict", "commpany", "prefession", "email",
				"astro", "constellation", "relation", "phone", "password" };
		for (String key : userKeys) {
			SPTool.putString(c, key, "");
		}
		String[] flags = { "isSinaWeiboLogin", "weibo_binded", "getui_binded", "contacts_updated" };
		for (String key : flags) {
			SPTool.putBoolean(c, key, false);
		}
		AccessTokenKeeper.clear(c);
		WodeApp.clearActivity();
		Intent i = new Intent(c, im.wode.wode.ui.LoginActivity.class);
		// The login page is then the only page: Back there asks whether to quit the app.
		i.putExtra("canBack", false);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		c.startActivity(i);
	}

	/**
	 * Opens the profile of the user whose avatar was tapped. flag 0: from a list, fromName names
	 * it; flag 1: on a profile page, fromName is that page's uid, and a tap on that same user
	 * stays.
	 */
	public static void onAvatarClick(Context c, User user, int flag, String fromName) {
		if (user == null || user.getId() == null)
			return;
		if (flag == 1) {
			if (!user.getId().equals(fromName)) {
				UIHelper.showUserInfoPage(c, user.getId(), 0, "个人主页");
			}
		} else {
			UIHelper.showUserInfoPage(c, user.getId(), 0, fromName);
		}
	}

	/** Opens the profile of a user who turned out not to be a friend. */
	public static void onStrangerAvatarClick(Context c, User user) {
		if (user == null || user.getId() == null)
			return;
		UIHelper.showUserInfoPage(c, user.getId(), 0, "陌生人");
	}

	public static void displayCircleAvatar(Context c, ImageView iv, String url) {
		ImageUtils.displayAdapterPicasso(c, iv, url);
	}

	/**
	 * Shows "@a @b ..." for the mentioned people in tv; a mentioned wode user opens that user's
	 * profile when tapped.
	 */
	public static void processMetionTV(final Context c, List<Mention> mentions, TextView tv) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (final Mention mention : mentions) {
			if (text.length() > 0)
				text.append(' ');
			int start = text.length();
			text.append("@").append(mention.getNickname() == null ? "" : mention.getNickname());
			text.setSpan(new MyClickSpan(new OnTextviewClickListener() {
				@Override
				public void clickTextView() {
					if (INI.MENTION_WODE.equals(mention.getType())) {
						UIHelper.showUserInfoPage(c, mention.getId(), 0, "提到");
					}
				}

				@Override
				public void setStyle(TextPaint ds) {
					ds.setColor(0xFF4A90E2);
					ds.setUnderlineText(false);
				}
			}), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(text);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** Thumbnail urls of a feed's pictures: "!640" for a single picture, "!320" for several. */
	public static String[] getFeedPicThumbArray(List<Image> images) {
		String suffix = images.size() == 1 ? "!640" : "!320";
		String[] urls = new String[images.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = images.get(i).getUrl() + suffix;
		}
		return urls;
	}

	/** The full pictures of thumbnail urls: each without its "!" version. */
	public static String[] getBigPicArray(String[] urls) {
		String[] big = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			int mark = urls[i] == null ? -1 : urls[i].lastIndexOf('!');
			big[i] = mark > urls[i].lastIndexOf('/') ? urls[i].substring(0, mark) : urls[i];
		}
		return big;
	}

	/** The version of url ratio times width pixels wide ("<url>!<pixels>"). */
	public static String picURL(String url, float ratio, int width) {
		return url + "!" + Math.round(width * ratio);
	}

	/** The feeds of list still being sent (ids starting with "TEMP_"), in their order. */
	public static List<Feed> extractSendingFeedList(ArrayList<Feed> list) {
		List<Feed> sending = new ArrayList<Feed>();
		for (Feed feed : list) {
			if (feed.getId() != null && feed.getId().startsWith("TEMP_")) {
				sending.add(feed);
			}
		}
		return sending;
	}

	/** Puts the feeds being sent back at the top of list. */
	public static void mergeSendingFeedList(List<Feed> sending, ArrayList<Feed> list) {
		if (sending != null) {
			list.addAll(0, sending);
		}
	}

	/** A new id for a feed being posted, by which the server recognises it sent twice. */
	public static String getFeedValidationId(Context c) {
		return MD5Coder.getMd5Value(SPTool.getUid(c) + "_" + UUID.randomUUID());
	}

	/** Deletes one's own feed (DELETE /v1/feeds/{id}); l hears of it once the server agrees. */
	public static void deleteFeed(Dialog pd, Context c, final Feed feed,
			final OnFeedDeletedListener l) {
		new NetUtils<JsonBase>(pd, c).delete(INI.U.FEED_BASE + feed.getId(), null, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == INI.MSG.SUCCESS_CODE && l != null) {
					l.onDelete(feed);
				}
			}
		}, JsonBase.class);
	}

	/** Reports a feed to the service (POST /v1/feeds/{id}/reports). */
	public static void reportFeed(Dialog pd, Context c, Feed feed) {
		try {
			JSONObject body = new JSONObject();
			body.put(INI.P.TEXT, "举报");
			new NetUtils<JsonBase>(pd, c).post(INI.U.FEED_BASE + feed.getId() + "/reports", body,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == INI.MSG.SUCCESS_CODE) {
								MyToast.showText("举报成功");
							}
						}
					}, JsonBase.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when uid is in the kept friend list. Otherwise false, and the user is fetched: h
	 * gets the WD_User (whose relation tells) once it arrives.
	 */
	public static boolean isFriend(Context c, String uid, Handler h) {
		WDContact friends = WodeApp.getInstance().readFriendList();
		if (friends != null && friends.getResult() != null) {
			for (Contact contact : friends.getResult()) {
				if (uid.equals(contact.getId()))
					return true;
			}
		}
		new NetUtils<WD_User>(null, c).get(INI.U.USER_BASE + uid, null, h, WD_User.class);
		return false;
	}

	/** Searches users by the text of et and opens the result list. */
	public static void searchFriendOnLine(final Context c, Dialog pd, EditText et) {
		final String key = et.getText().toString().trim();
		if (key.length() == 0) {
			MyToast.showText("请输入搜索内容");
			return;
		}
		new NetUtils<WDFunnyPeople>(pd, c).get(INI.U.SEARCH_BASE + "?" + INI.P.SEARCH_KEY + "="
				+ Uri.encode(key) + "&" + INI.P.LIMIT + "=" + INI.SEARCH_PAGE_SIZE, null, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what != INI.MSG.SUCCESS_CODE)
					return;
				WDFunnyPeople result = (WDFunnyPeople) msg.obj;
				if (result.getResult() == null || result.getResult().isEmpty()) {
					MyToast.showText("没有找到相关的人");
				} else {
					UIHelper.showFriendSearchListPage(c, result.getResult(), key);
				}
			}
		}, WDFunnyPeople.class);
	}

	/** Gives friend uid the alias, then keeps the new alias list and tells the pages. */
	public static void setFriendAlias(final Context c, String uid, String alias) {
		try {
			JSONObject body = new JSONObject();
			body.put("friendUid", uid);
			body.put(INI.P.alias, alias);
			final String path = String.format(INI.U.ALIAS_LIST, SPTool.getUid(c));
			new NetUtils<JsonBase>(null, c).put(path, body, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == INI.MSG.SUCCESS_CODE) {
						requestAliasList(c, path);
					}
				}
			}, JsonBase.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void requestAliasList(final Context c, String path) {
		new NetUtils<WDAliasList>(null, c).get(path, null, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what != INI.MSG.SUCCESS_CODE)
					return;
				WDAliasList list = (WDAliasList) msg.obj;
				if (list.getResult() != null) {
					WodeApp.getInstance().saveAliasList(new ArrayList<>(list.getResult()));
				}
				c.sendBroadcast(new Intent(INI.BROADCAST.UPDATEALIAS));
			}
		}, WDAliasList.class);
	}

	public static void startRYPrivateChat(Context c, String uid, String displayName) {
		RongIM.getInstance().startPrivateChat(c, uid, displayName);
	}

	/**
	 * Sends the phone's address book (name and number of each contact) to the service, once:
	 * "contacts_updated" is set when it is accepted.
	 */
	public static void updateContactsToServer(final Context c, Dialog pd) {
		JSONArray contacts = new JSONArray();
		Cursor cursor = c.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				JSONObject contact = new JSONObject();
				contact.put("contactName", cursor.getString(0));
				contact.put("contact", cursor.getString(1).replaceAll("[^0-9+]", ""));
				contacts.put(contact);
			}
			JSONObject body = new JSONObject();
			body.put(INI.P.TYPE, INI.MENTION_PHONE);
			body.put("contacts", contacts);
			new NetUtils<JsonBase>(pd, c).post(INI.U.FRIEND_BASE + SPTool.getUid(c) + "/contacts",
					body, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == INI.MSG.SUCCESS_CODE) {
								SPTool.putBoolean(c, "contacts_updated", true);
							}
						}
					}, JsonBase.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** Sorts address-book contacts by the initial of their contact name. */
	public static void sortContactListByFristChar(List<Contact> list) {
		for (Contact contact : list) {
			contact.setFirstChar(firstChar(contact.getContactName()));
		}
		Collections.sort(list, new ContactComparator());
	}

	/** Sorts contacts by the initial of their nickname. */
	public static void sortContactListByFristChar_nickname(List<Contact> list) {
		for (Contact contact : list) {
			contact.setFirstChar(firstChar(contact.getNickname()));
		}
		Collections.sort(list, new ContactComparator());
	}

	/** Sorts friends by the initial of the name shown for them (alias, else nickname). */
	public static void sortFriendListByFristChar(Context c, List<Friend> list) {
		for (Friend friend : list) {
			friend.setFirstChar(firstChar(WodeApp.getInstance().getAliasByUid(friend.getId(),
					friend.getNickname())));
		}
		Collections.sort(list, new FriendComparator());
	}

	/** A name's initial in capitals ("张三" gives 'Z'); '★' for other first characters. */
	private static char firstChar(String name) {
		char[] head = PinYinUtil.getHeadByChar(name);
		return head == null || head.length == 0 ? (char) 9733 : head[0];
	}

	public static void sortPreferenceAttrByRank(List<PreferenceAttr> list) {
		Collections.sort(list, new PreferenceAttrComparator());
	}

	/**
	 * Opens the crop screen on f; it answers requestCode with the cropped picture's path in the
	 * "image-path" extra.
	 */
	public static void startCropImage(Activity a, File f, int requestCode) {
		Intent intent = new Intent(a, im.wode.wode.ui.CropImageActivity.class);
		intent.putExtra("image-path", f.getPath());
		a.startActivityForResult(intent, requestCode);
	}

	/**
	 * The photo dragged in the album grid from from to to, which the grid has moved there already.
	 * The sort values stay with the places, so the moved photos take the sort of the place they
	 * land on.
	 */
	public static void albumExchange(List<CollectItem> list, int from, int to) {
		if (from == to)
			return;
		int lo = Math.min(from, to);
		int hi = Math.max(from, to);
		list.add(from, list.remove(to));
		int[] sorts = new int[hi - lo + 1];
		for (int i = lo; i <= hi; i++) {
			sorts[i - lo] = list.get(i).getSort();
		}
		list.add(to, list.remove(from));
		for (int i = lo; i <= hi; i++) {
			list.get(i).setSort(sorts[i - lo]);
		}
	}

	/**
	 * Adds the photos ids (sequence) to album groupId (POST /v1/favorites/); h gets the
	 * WD_RS_Collect of the new album photos.
	 */
	public static void collect(Context c, Dialog pd, String uid, String groupId, String type,
			List<String> sequence, String from, Object extra, Handler h) {
		try {
			JSONObject body = new JSONObject();
			body.put(INI.P.UID, uid);
			body.put("gid", groupId);
			body.put(INI.P.TYPE, type);
			body.put(INI.P.IDS, new JSONArray(sequence));
			body.put(INI.P.SOURCE, from);
			if (extra != null)
				body.put(INI.P.SOURCE_ID, extra.toString());
			new NetUtils<WD_RS_Collect>(pd, c).post(INI.U.FAVORITY_BASE, body, h,
					WD_RS_Collect.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the pictures after the first to Weibo (as the logged-in Weibo user) and gives their
	 * picture ids, comma-separated, for a status with several pictures. Runs on the calling
	 * (worker) thread.
	 */
	public static String requestSinaImgIDStr(Context c, String[] paths) throws Exception {
		String token = AccessTokenKeeper.readAccessToken(c).getToken();
		StringBuilder ids = new StringBuilder();
		for (int i = 1; i < paths.length; i++) {
			String boundary = "----wode" + UUID.randomUUID();
			HttpURLConnection conn = (HttpURLConnection) new URL(
					"https://api.weibo.com/2/statuses/upload_pic.json").openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			try {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				try {
					out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"access_token\"\r\n\r\n"
							+ token + "\r\n");
					out.writeBytes("--" + boundary
							+ "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\"\r\n"
							+ "Content-Type: image/jpeg\r\n\r\n");
					out.write(readAll(new URL(paths[i]).openStream()));
					out.writeBytes("\r\n--" + boundary + "--\r\n");
				} finally {
					out.close();
				}
				String answer = new String(readAll(conn.getInputStream()), "UTF-8");
				String picId = new JSONObject(answer).getString("pic_id");
				if (ids.length() > 0)
					ids.append(',');
				ids.append(picId);
			} finally {
				conn.disconnect();
			}
		}
		return ids.length() == 0 ? null : ids.toString();
	}

	/** Posts content (and the picture at imgUrl) to Douban with token; h gets 1, or -1 on failure. */
	public static void shareToDouban(Context c, Handler h, String imgUrl, String content,
			String token) {
		HttpURLConnection conn = null;
		try {
			String form = "text=" + URLEncoder.encode(content, "UTF-8");
			if (imgUrl != null)
				form += "&image=" + URLEncoder.encode(imgUrl, "UTF-8");
			conn = (HttpURLConnection) new URL(
					"https://api.douban.com/shuo/v2/statuses/").openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Authorization", "Bearer " + token);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			h.sendEmptyMessage(conn.getResponseCode() / 100 == 2 ? 1 : -1);
		} catch (Exception e) {
			e.printStackTrace();
			h.sendEmptyMessage(-1);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			CommTool.copyStream(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** Starts the tips service, which fetches the splash tips when they are due. */
	public static void requestTip(Context c) {
		c.startService(new Intent(c, TipService.class));
	}

	/**
	 * The days of year that have feeds on the timeline or the user's line (type "timeline" or
	 * "userline"), kept and shown by v; the kept days show at once.
	 */
	public static void requestCalendarListNew(final Context c, final String year,
			final String type, final CalendarViewNew v) {
		ArrayList<Long> saved = WodeApp.getInstance().readCalendarList(year, type);
		if (saved != null) {
			putCalendar(year, type, saved);
			v.notifyDataChanged();
		}
		MyAjaxParams params = new MyAjaxParams();
		params.put(INI.P.TYPE, type);
		params.put(INI.P.UID, SPTool.getUid(c));
		new NetUtils<WDCalendarList>(null, c).get(String.format(INI.U.CALENDER_NEW, year), params,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what != INI.MSG.SUCCESS_CODE)
							return;
						WDCalendarList list = (WDCalendarList) msg.obj;
						if (list.getResult() == null || list.getResult().getCalendar() == null)
							return;
						ArrayList<Long> days = list.getResult().getCalendar();
						putCalendar(year, type, days);
						WodeApp.getInstance().saveCalendarList(c, year, type, days);
						v.notifyDataChanged();
					}
				}, WDCalendarList.class);
	}

	private static void putCalendar(String year, String type, List<Long> days) {
		if ("timeline".equals(type)) {
			CalendarViewNew.timelineCalendarMap.put(Integer.valueOf(year), days);
		} else {
			CalendarViewNew.userlineCalendarMap.put(Integer.valueOf(year), days);
		}
	}

	/**
	 * Fetches the preference library, keeps it with its attributes by id (the preference map) and
	 * hands it to l.
	 */
	public void requestPreferenceLib(Context c, final OnGetDataListener l) {
		new NetUtils<PreferenceLibResult>(null, c).get(INI.U.PREFERENCE, null, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what != INI.MSG.SUCCESS_CODE)
					return;
				PreferenceLibResult result = (PreferenceLibResult) msg.obj;
				PreferenceLib lib = result.getpLib();
				Map<String, PreferenceAttr> map = new HashMap<String, PreferenceAttr>();
				for (List<PreferenceAttr> attrs : Arrays.asList(lib.getPlace().getPreferenceAttrs(),
						lib.getHobby().getPreferenceAttrs(), lib.getBrand().getCarAttrs(),
						lib.getBrand().getDailyAttrs(), lib.getBrand().getDigitalAttrs(),
						lib.getBrand().getDressAttrs())) {
					for (int i = 0; attrs != null && i < attrs.size(); i++) {
						map.put(attrs.get(i).getPid(), attrs.get(i));
					}
				}
				result.setPreferenceMap(map);
				WodeApp.getInstance().SavePreference(result);
				if (l != null)
					l.onDataLoaded(result);
			}
		}, PreferenceLibResult.class);
	}

	/**
	 * Lets the user pick one of their albums and adds the picture imageId to it (from: "feed" or
	 * "favorite", where the picture comes from).
	 */
	public void showCollectDialog(final Activity a, final String from, final Dialog pd,
			final String imageId) {
		final String uid = SPTool.getUid(a);
		new NetUtils<WDAlbumList>(pd, a).get(INI.U.FAVORITY_ALBUMS + uid, null, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what != INI.MSG.SUCCESS_CODE)
					return;
				final List<Album> albums = ((WDAlbumList) msg.obj).getResult();
				if (albums == null || albums.isEmpty() || a.isFinishing())
					return;
				String[] names = new String[albums.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = albums.get(i).getName();
				}
				new AlertDialog.Builder(a).setTitle("添加到相册")
						.setItems(names, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								List<String> ids = new ArrayList<String>();
								ids.add(imageId);
								collect(a, pd, uid, albums.get(which).getId(), "image", ids, from,
										null, new Handler() {
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												if (msg.what == INI.MSG.SUCCESS_CODE)
													MyToast.showText("已添加到相册");
											}
										});
							}
						}).show();
			}
		}, WDAlbumList.class);
	}
}
