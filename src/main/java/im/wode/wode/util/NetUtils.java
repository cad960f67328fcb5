/*
 * Sends signed JSON requests to the server at INI.getBaseUrl() through FinalHttp and hands the
 * outcome to a caller's Handler as Messages. Each verb method builds headers (a fresh requestId
 * UUID, user agent, and an Authorization value from getAuthorizationStr), sends the request, then
 * in the callback cancels the optional dialog and branches on the reply's code: "OK" sends
 * SUCCESS_CODE with the parsed bean, "InvalidToken" prompts login and clears the stored token, and
 * other codes show the server's message. Non-OK replies and transport failures are reported on
 * background threads. PUT, POST and DELETE share a static throttle map. GET can also serve and
 * store cached replies.
 */
package im.wode.wode.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.conf.INI;
import im.wode.wode.service.TipService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils<T extends JsonBase> {
	private static String TAG = "--NetUtil--";
	private Context mContext;
	private Dialog mDialog;
	/**
	 * Shared by all instances: maps base URL + shortUrl + "put"/"post"/"delete" to the millisecond
	 * time that request was last sent. Entries are only overwritten, never removed. GET does not
	 * use it.
	 */
	private static HashMap<String, Long> requestmap = new HashMap<String, Long>();
	/**
	 * Throttle window in milliseconds for repeated PUT/POST/DELETE calls to the same URL.
	 */
	private int REQUEST_T = 1200;
	String cacheKey;

	/**
	 * 
	 * @param mDialog
	 *            是否弹出Diglog
	 *            当传入的参数为null的时候，表示不弹
	 * @param context
	 */
	public NetUtils(Dialog mDialog, Context context) {
		// The dialog may be null, in which case no dialog is shown or cancelled. The context
		// drives the connectivity checks, toasts, cache access and user agent.
		this.mDialog = mDialog;
		this.mContext = context;
	}

	/**
	 * Callbacks read mDialog when they run, not when the request starts, so replacing it here also
	 * affects requests already in flight.
	 */
	public void setDialog(Dialog dialog) {
		this.mDialog = dialog;
	}

	/**
	 * 向服务器传递数据
	 * 
	 * @param shortUrl
	 *            网络接口的请求地址部分
	 * @param jsonObj
	 *            向服务器传递的json参数
	 * @param handler
	 *            接受本地数据的handler对象
	 */
	public void put(final String shortUrl, JSONObject jsonObj,
			final Handler handler, final Class<T> clazz) {
		// When offline it only shows a toast and cancels the dialog; the handler gets no message.
		if (CommTool.isNetworkConnected(mContext)) {

			// The rewrite below unescapes quotes and drops the quotes around embedded objects, so
			// a string-valued object is sent as a nested object. For example, {"a":"{\"b\":1}"}
			// becomes {"a":{"b":1}}.
			String jsonStr = jsonObj != null ? jsonObj.toString() : "";

			if (jsonObj != null)
				jsonStr = jsonObj.toString()
						.replaceAll("\\\\\"", "\"")
						.replaceAll("\\}\"", "\\}")
						.replaceAll("\"\\{", "\\{")
						.replaceAll("\\\\n", "\\n")
						.replaceAll("\\\\u", "\\u");

			// The conversion happens before signing, so the Authorization signature covers the
			// exact body that is sent.
			jsonStr = StringUtils.GBK2Unicode(jsonStr);
			// This copy is final so the anonymous callbacks and report threads can include the
			// sent body in error reports.
			final String reportParam = jsonStr;
			FinalHttp fHttp = new FinalHttp();
			fHttp.configCharset("utf-8");
			fHttp.addHeader("Content-type", "application/json");
			// The same id goes into the header and into every error report for this call, which
			// lets the two be matched up.
			final String requestId = UUID.randomUUID().toString();
			fHttp.addHeader("requestId", requestId);
			fHttp.addHeader("User-Agent", WodeUtil.getUserAgent(mContext));
			fHttp.addHeader(
					"Authorization",
					getAuthorizationStr(
							WodeApp.getInstance().getApplicationContext(),
							shortUrl, jsonStr, "PUT",
							System.currentTimeMillis()));
			LogWrapper.e("--Header--", fHttp.getHeaderstr());

			LogWrapper.e("--Params--", jsonStr);
			LogWrapper.e("--URL--", INI.getBaseUrl() + shortUrl);
			StringEntity entity = null;
			try {
				// If the entity cannot be built, the method returns without sending, messaging the
				// handler, or touching the dialog.
				entity = new StringEntity(jsonStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				LogWrapper.e("--ERRRRRRRRRRRRRR--", "解析Entity出错");
				return;
			}
			// A call is dropped only when the last send to the same URL and verb was strictly
			// between 0 and REQUEST_T ms ago. For example, a send at t=1000 makes a call at t=1800
			// (800 ms) be dropped and only logged, while one at t=2300 (1300 ms) goes out. A
			// dropped call gets no callback.
			if (requestmap.get(INI.getBaseUrl() + shortUrl + "put") != null
					&& System.currentTimeMillis()
							- requestmap.get(INI.getBaseUrl() + shortUrl
									+ "put") < REQUEST_T
					&& System.currentTimeMillis()
							- requestmap.get(INI.getBaseUrl() + shortUrl
									+ "put") > 0) {
				LogWrapper.e(TAG, "拦截时间间隔太短的相同请求.put");

			} else {
				// The stamp is recorded at send time, not when the reply arrives, so the window is
				// counted from the last send.
				requestmap.put(INI.getBaseUrl() + shortUrl + "put",
						System.currentTimeMillis());
				fHttp.put(INI.getBaseUrl() + shortUrl, entity,
						"application/json", new AjaxCallBack<String>() {

							// Both progress overrides just defer to AjaxCallBack and add no
							// behaviour.
							@Override
							public AjaxCallBack<String> progress(
									boolean progress, int rate) {
								return super.progress(progress, rate);
							}

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(final String t) {
								super.onSuccess(t);
								LogWrapper.e("--SUCCESS.t--", t);
								if (mDialog != null)
									mDialog.cancel();

								try {
									final JsonBase base = JsonUtils
											.parseJsonBean(t, clazz);
									// Any code other than "OK" is reported to the server on a new
									// thread, which keeps that extra network call off the callback
									// thread.
									if (!base.getCode().equals("OK")) {
										new Thread() {
											public void run() {
												super.run();
												WodeUtil.reportErrorRequst(
														mContext,
														INI.getBaseUrl()
																+ shortUrl,
														"PUT", reportParam, t,
														base.getCode(),
														requestId);
											}
										}.start();
									}
									// On success, the handler receives SUCCESS_CODE with the
									// parsed bean as obj.
									if (base.getCode().equals("OK")) {
										Message msg = new Message();
										msg.what = INI.MSG.SUCCESS_CODE;
										msg.obj = base;
										handler.sendMessage(msg);
									} else if (base.getCode().equals(
											"InvalidToken")) {
										UIHelper.showInvalidTokenLogin(
												mContext, null);
										SPTool.putString(mContext, "token", "");
									} else {
										// This shows the server's result.default text. A reply
										// with no result object throws here, and the generic catch
										// then swallows it, so no toast appears.
										MyToast.showText(new JSONObject(t)
												.optJSONObject("result")
												.optString("default"));
										LogWrapper.e("--POST--", WodeUtil
												.getErrorMsg(base.getCode()));
									}
								} catch (JSONException e) {
									// A parse failure is only logged; PUT never sends the handler
									// a failure message.
									e.printStackTrace();
									LogWrapper.e("--NetUtil.Get--",
											"解析Json数据格式异常!");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									final String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (mDialog != null)
									mDialog.cancel();
								// Toasts and the error report happen only when a Throwable is
								// present. With a null Throwable, the dialog is cancelled and
								// nothing else happens.
								if (t != null) {
									MyToast.showTextW(strMsg);
									LogWrapper.e("--N_FAILED--", t.toString());
									MyToast.showText(R.string.error_timeout);
									new Thread() {
										public void run() {
											super.run();
											WodeUtil.reportErrorRequst(
													mContext, INI.getBaseUrl()
															+ shortUrl, "PUT",
													reportParam, strMsg,
													requestId);
										}
									}.start();
								}
							}
						});
			}
		} else {
			MyToast.showText(R.string.error_network);
			if (mDialog != null)
				mDialog.cancel();
		}
	}

	/**
	 * 
	 * @param shortUrl
	 *            网络接口的请求地址部分（固定项）
	 * @param handler
	 *            handler与http服务器进行交互是一个耗时的操作 网络耗时的操作需要异步进行
	 * @param clazz
	 *            需要得到的Json数据的转换类型
	 */
	public void get(final String shortUrl, MyAjaxParams params,
			final Handler handler, final Class<T> clazz) {
		get(shortUrl, params, handler, clazz, false, false);
	}

	/**
	 * 在请求失败时刻是否需要发送一条消息
	 */
	public void get(final String shortUrl, MyAjaxParams params,
			final Handler handler, final Class<T> clazz, final boolean send) {
		get(shortUrl, params, handler, clazz, send, false);
	}

	/**
	 * @param cache
	 *            是否将请求回来的数据缓存起来.
	 */
	public void get(final String shortUrl, MyAjaxParams params,
			final Handler handler, final Class<T> clazz, final boolean send,
			boolean cache) {
		get(shortUrl, params, handler, clazz, send, cache, cache, false);
	}

	/**
	 * The four-argument form passes send=false and cache=false, and the five-argument form passes
	 * cache=false. The six-argument form reuses cache as isReadCache. None of the shorter forms
	 * turn on isReportException.
	 */
	public void get(final String shortUrl, MyAjaxParams params,
			final Handler handler, final Class<T> clazz, final boolean send,
			boolean cache, boolean isReadCache) {
		get(shortUrl, params, handler, clazz, send, cache, isReadCache, false);
	}

	/**
	 * 
	 * @param shortUrl
	 * @param params
	 * @param handler
	 * @param clazz
	 * @param send
	 * @param cache
	 *            是否将请求回来的数据缓存起来.
	 * @param isReadCache
	 *            是否优先从缓存里拿数据,如果填true并且该接口之前有缓存那么dialog将不会弹出
	 * @param isReportException
	 */
	public void get(final String shortUrl, MyAjaxParams params,
			final Handler handler, final Class<T> clazz, final boolean send,
			final boolean cache, final boolean isReadCache,
			final boolean isReportException) {
		// Unlike the other verbs, GET builds its headers and handles the cache before checking
		// connectivity, and it has no duplicate-request throttle.
		LogWrapper.e("--URL--", INI.getBaseUrl() + shortUrl);
		FinalHttp fHttp = new FinalHttp();
		fHttp.addHeader("Content-type", "application/json");
		fHttp.addHeader("Accept-Encoding", "utf-8");
		fHttp.configCharset("utf-8");
		final String requestId = UUID.randomUUID().toString();
		fHttp.addHeader("requestId", requestId);
		fHttp.addHeader("User-Agent", WodeUtil.getUserAgent(mContext));
		// With params, the signed path is shortUrl + "?" + params.toString() and the body is
		// empty, so the query string is covered by the signature.
		if (params != null) {

			fHttp.addHeader(
					"Authorization",
					getAuthorizationStr(
							WodeApp.getInstance().getApplicationContext(),
							shortUrl + "?" + params.toString(), "", "GET",
							System.currentTimeMillis()));

			LogWrapper.e("--Params--", params.getParamString());
		} else {
			fHttp.addHeader(
					"Authorization",
					getAuthorizationStr(
							WodeApp.getInstance().getApplicationContext(),
							shortUrl, "", "GET", System.currentTimeMillis()));
		}

		LogWrapper.e("--Header--", fHttp.getHeaderstr());
		LogWrapper.e("URL", INI.getBaseUrl() + shortUrl);

		// The cache key joins shortUrl and params.toString() with no "?", and the same key is used
		// for both reading and writing.
		final String cacheKey;
		if (params != null) {
			cacheKey = shortUrl + params.toString();
		} else {
			cacheKey = shortUrl;
		}
		
		// A cached reply is delivered at once as SUCCESS_CODE and the dialog stays hidden, but the
		// network request still runs. The handler can therefore receive SUCCESS_CODE twice: first
		// cached, then fresh.
		if (isReadCache) {
			String cacheStr = ACache.get(mContext).getAsString(cacheKey);
			if (cacheStr != null) {
				JsonBase base;
				try {
					base = (JsonBase) JsonUtils.parseJsonBean(cacheStr,
							clazz);
					Message msg = new Message();
					msg.what = INI.MSG.SUCCESS_CODE;
					msg.obj = base;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// A cached entry that fails to parse is skipped silently, and the dialog is
					// still not shown for it.
					e.printStackTrace();
				}
				
				
			} else {
				if (mDialog != null)
					mDialog.show();
			}
		} else {
			if (mDialog != null)
				mDialog.show();
		}

		// When offline, a cached reply may already have been delivered above; the branch at the
		// end then adds FAILED_CODE if send is set.
		if(CommTool.isNetworkConnected(mContext)){
		fHttp.get(INI.getBaseUrl() + shortUrl, params,
				new AjaxCallBack<String>() {

					@Override
					public AjaxCallBack<String> progress(boolean progress,
							int rate) {
						return super.progress(progress, rate);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(final String t) {
						super.onSuccess(t);
						LogWrapper.e("--SUCCESS.t--", t);
						if (mDialog != null)
							mDialog.cancel();

						try {
							// The code is read from the raw JSON with optString, which gives ""
							// when it is absent. A reply without a code therefore falls through to
							// the final else branch.
							final JSONObject jsonObj = new JSONObject(t);
							final JsonBase base = JsonUtils.parseJsonBean(t,
									clazz);
							if (!jsonObj.optString("code").equals("OK")) {
								new Thread() {
									public void run() {
										super.run();
										WodeUtil.reportErrorRequst(mContext,
												INI.getBaseUrl() + shortUrl,
												"GET", null, t,
												jsonObj.optString("code"),
												requestId);
									}
								}.start();
							}
							if (jsonObj.optString("code").equals("OK")) {
								Message msg = new Message();
								msg.what = INI.MSG.SUCCESS_CODE;
								msg.obj = base;
								handler.sendMessage(msg);
								// Only replies with code "OK" are written to the cache, as raw
								// text, so isReadCache never serves an error reply.
								if (cache) {
									ACache.get(mContext).put(cacheKey, t);
								}
							} else if (jsonObj.optString("code").equals(
									"InvalidToken")) {

								// For an invalid token on a tips URL, a running TipService is
								// stopped before the token is cleared.
								if (shortUrl.contains("/v1/tips/user/")
										&& CommTool
												.isServiceWorked(
														mContext,
														"im.wode.wode.service.TipService")) {
									Intent intent = new Intent(mContext,
											TipService.class);
									mContext.stopService(intent);
								}
								// The login prompt appears only while the app is in the
								// foreground, but the token is cleared either way.
								if(CommTool.isRunningForeground(mContext)){
								UIHelper.showInvalidTokenLogin(mContext, null);
								}
								SPTool.putString(mContext, "token", "");
							} else {
								MyToast.showText(jsonObj
										.optJSONObject("result").optString(
												"default"));
								LogWrapper
										.e("--POST--", WodeUtil
												.getErrorMsg(jsonObj
														.optString("code")));
								// With send set, the handler receives FAILED_CODE with the parsed
								// bean, so the caller can inspect the code.
								if (send) {
									Message msg = new Message();
									msg.what = INI.MSG.FAILED_CODE;
									msg.obj = base;
									handler.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogWrapper.e("--NetUtil.Get--", "解析Json数据格式异常!");
						} catch (Exception e) {
							e.printStackTrace();
							if (isReportException) {
								Message msg = new Message();
								msg.what = INI.MSG.FAILED_CODE;
								handler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							final String strMsg) {

						super.onFailure(t, errorNo, strMsg);
						if (mDialog != null)
							mDialog.cancel();
						// With send set, a transport failure sends ERROR_SERVER, which lets
						// callers tell it apart from a server-side FAILED_CODE.
						if (t != null) {
							LogWrapper.e("--N_FAILED--", "----------" + shortUrl
									+ "--------" + t.toString());
							MyToast.showText(R.string.error_timeout);
							if (send)
								handler.sendEmptyMessage(INI.MSG.ERROR_SERVER);
							new Thread() {
								public void run() {
									super.run();
									WodeUtil.reportErrorRequst(mContext,
											INI.getBaseUrl() + shortUrl, "GET",
											null, strMsg, requestId);
								}
							}.start();

						}
					}
				});
		}else{
			if (send) {
				Message msg = new Message();
				msg.what = INI.MSG.FAILED_CODE;
				handler.sendMessage(msg);
			}
			// The toast is posted through the caller's handler, so it runs on that handler's
			// thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					MyToast.showText(R.string.error_network);
				}
			});
			if (mDialog != null)
				mDialog.cancel();
		}
	}

	/**
	 * 
	 * @param shortUrl
	 *            固定的Url
	 * @param jsonObj
	 *            上传到服务器的JSONObject数据
	 * @param clazz
	 */
	public void post(final String shortUrl, final JSONObject jsonObj,
			final Handler handler, final Class<T> clazz) {
		// Defaults send to false; the next overload defaults tempId to null.
		post(shortUrl, jsonObj, handler, clazz, false);
	}

	/**
	 * if send是true; 请求失败的时候给handler发送一条Failed;
	 */
	public void post(final String shortUrl, final JSONObject jsonObj,
			final Handler handler, final Class<T> clazz, final boolean send) {
		post(shortUrl, jsonObj, handler, clazz, send, null);
	}

	public void post(final String shortUrl, final JSONObject jsonObj,
			final Handler handler, final Class<T> clazz, final boolean send,
			final String tempId) {

		LogWrapper.e("--URL--", INI.getBaseUrl() + shortUrl);
		if (CommTool.isNetworkConnected(mContext)) {
			String jsonStr = jsonObj != null ? jsonObj.toString() : "";
			// When an array was stored as a string, the quotes around the brackets are also
			// removed. For example, {"ids":"[1,2]"} becomes {"ids":[1,2]}.
			if (jsonObj != null)
				if (jsonStr.contains("\"[")) {
					jsonStr = jsonStr.replaceAll("\\\\\"", "\"")
							.replaceAll("\\}\"", "\\}")
							.replaceAll("\"\\{", "\\{")
							.replaceAll("\"\\[", "\\[")
							.replaceAll("\\]\"", "\\]")
							.replaceAll("\\\\n", "\\n")
							.replaceAll("\\\\u", "\\u");
				} else {
					jsonStr = jsonStr.replaceAll("\\\\\"", "\"")
							.replaceAll("\\}\"", "\\}")
							.replaceAll("\"\\{", "\\{")
							.replaceAll("\\\\n", "\\n")
							.replaceAll("\\\\u", "\\u");
				}

			FinalHttp fHttp = new FinalHttp();
			fHttp.configCharset("utf-8");
			fHttp.addHeader("Content-type", "application/json");
			// As in PUT, conversion comes before signing, so the signature matches the body that
			// is sent.
			jsonStr = StringUtils.GBK2Unicode(jsonStr);
			final String reportParam = jsonStr;
			final String requestId = UUID.randomUUID().toString();
			fHttp.addHeader("requestId", requestId);
			fHttp.addHeader(
					"Authorization",
					getAuthorizationStr(
							WodeApp.getInstance().getApplicationContext(),
							shortUrl, jsonStr, "POST",
							System.currentTimeMillis()));
			fHttp.addHeader("User-Agent", WodeUtil.getUserAgent(mContext));
			LogWrapper.e("--Header--", fHttp.getHeaderstr());
			LogWrapper.e("--Params--", jsonStr);
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonStr);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				LogWrapper.e("--ERRRRRRRRRRRRRR--", "解析Entity出错");

			}
			// This is the same throttle as in PUT, keyed with the "post" suffix.
			if (requestmap.get(INI.getBaseUrl() + shortUrl + "post") != null
					&& System.currentTimeMillis()
							- requestmap.get(INI.getBaseUrl() + shortUrl
									+ "post") < REQUEST_T
					&& System.currentTimeMillis()
							- requestmap.get(INI.getBaseUrl() + shortUrl
									+ "post") > 0) {
				LogWrapper.e(TAG, "拦截时间间隔太短的相同请求.post");

			} else {
				requestmap.put(INI.getBaseUrl() + shortUrl + "post",
						System.currentTimeMillis());
				// The dialog is shown only for requests that pass the throttle, so a dropped call
				// never leaves a dialog open.
				if (mDialog != null)
					mDialog.show();
				fHttp.post(INI.getBaseUrl() + shortUrl, entity,
						"application/json", new AjaxCallBack<String>() {

							@Override
							public AjaxCallBack<String> progress(
									boolean progress, int rate) {
								return super.progress(progress, rate);
							}

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(final String t) {
								super.onSuccess(t);
								LogWrapper.e("--SUCCESS.t--", t);

								if (mDialog != null) {
									if (mDialog.isShowing()) {

										mDialog.cancel();
									}
								}

								try {
									final JsonBase base = JsonUtils
											.parseJsonBean(t, clazz);
									if (!base.getCode().equals("OK")) {

										new Thread() {
											public void run() {
												super.run();

												WodeUtil.reportErrorRequst(
														mContext,
														INI.getBaseUrl()
																+ shortUrl,
														"POST", reportParam, t,
														base.getCode(),
														requestId);
											}
										}.start();
									}
									if (base.getCode().equals("OK")) {
										Message msg = new Message();
										msg.what = INI.MSG.SUCCESS_CODE;
										msg.obj = base;
										LogWrapper.e(TAG, handler.toString());
										// A non-null tempId comes back in the message's data
										// bundle under "tempId", which lets the caller tie the
										// reply to its own pending item.
										if (tempId != null) {
											Bundle bundle = new Bundle();
											bundle.putString("tempId", tempId);
											msg.setData(bundle);
										}
										handler.sendMessage(msg);

									} else if (base.getCode().equals(
											"InvalidToken")) {
										UIHelper.showInvalidTokenLogin(
												mContext, null);
										SPTool.putString(mContext, "token", "");
									} else {
										JSONObject resultObj = new JSONObject(t)
												.optJSONObject("result");
										// A "NotFriend" code is not shown as a toast, but it is
										// still logged and, with send, passed on.
										if (!base.getCode().equals("NotFriend"))
											MyToast.showText(resultObj
													.optString("default"));
										LogWrapper.e("--POST--", WodeUtil
												.getErrorMsg(base.getCode()));
										if (mDialog != null)
											mDialog.cancel();
										// This message keeps the default what of 0 and carries the
										// code string as obj. Callers must therefore check obj,
										// not what, to recognise it.
										if (send) {
											Message msg = new Message();
											msg.obj = base.getCode();
											handler.sendMessage(msg);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									LogWrapper.e("--NetUtil.Get--",
											"解析Json数据格式异常!");
									// Both catch blocks send FAILED_CODE when send is set, so a
									// caller that asked for failures always hears about a reply it
									// could not parse.
									if (send)
										handler.sendEmptyMessage(INI.MSG.FAILED_CODE);
								} catch (Exception e) {
									e.printStackTrace();
									if (send)
										handler.sendEmptyMessage(INI.MSG.FAILED_CODE);
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									final String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (mDialog != null)
									mDialog.cancel();
								if (t != null) {
									MyToast.showTextW(strMsg);
									LogWrapper.e("--N_FAILED--", t.toString());
									MyToast.showText(R.string.error_timeout);
									if (send)
										handler.sendEmptyMessage(INI.MSG.ERROR_SERVER);
									new Thread() {
										public void run() {
											super.run();
											// A null error message is reported as an empty string.
											if (strMsg != null) {
												WodeUtil.reportErrorRequst(
														mContext,
														INI.getBaseUrl()
																+ shortUrl,
														"POST", reportParam,
														strMsg.toString(),
														requestId);
											} else {
												WodeUtil.reportErrorRequst(
														mContext,
														INI.getBaseUrl()
																+ shortUrl,
														"POST", reportParam,
														"", requestId);
											}
										}
									}.start();

								}
							}
						});
			}
		} else {
			MyToast.showText(R.string.error_network);
			if (mDialog != null)
				mDialog.cancel();
		}
	}

	public void delete(final String shortUrl, JSONObject jsonObj,
			final Handler handler, final Class<T> clazz) {
		LogWrapper.e("--URL--", INI.getBaseUrl() + shortUrl);
		// When offline it only shows a toast and cancels the dialog, as PUT does.
		if (CommTool.isNetworkConnected(mContext)) {
			String jsonStr = "";
			if (jsonObj != null)
				jsonStr = jsonObj.toString().replaceAll("\\\\\"", "\"")
						.replaceAll("\\}\"", "\\}").replaceAll("\"\\{", "\\{")
						.replaceAll("\\\\n", "\\n").replaceAll("\\\\u", "\\u");

			FinalHttp fHttp = new FinalHttp();
			fHttp.addHeader("Content-type", "application/json");
			final String requestId = UUID.randomUUID().toString();
			fHttp.addHeader("requestId", requestId);
			// Here the signature is computed from the body before the GBK2Unicode step, whereas
			// PUT and POST sign after it.
			fHttp.addHeader(
					"Authorization",
					getAuthorizationStr(
							WodeApp.getInstance().getApplicationContext(),
							shortUrl, jsonStr, "DELETE",
							System.currentTimeMillis()));
			fHttp.addHeader("User-Agent", WodeUtil.getUserAgent(mContext));
			LogWrapper.e("--Header--", fHttp.getHeaderstr());
			LogWrapper.e("--Params--", jsonStr);
			jsonStr = StringUtils.GBK2Unicode(jsonStr);
			final String reportParam = jsonStr;
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				LogWrapper.e("--ERRRRRRRRRRRRRR--", "解析Entity出错");
				return;
			}
			// This is the same throttle as in PUT and POST, keyed with the "delete" suffix.
			if (requestmap.get(INI.getBaseUrl() + shortUrl + "delete") != null
					&& System.currentTimeMillis()
							- requestmap.get(INI.getBaseUrl() + shortUrl
									+ "delete") < REQUEST_T
					&& System.currentTimeMillis()
							- requestmap.get(INI.getBaseUrl() + shortUrl
									+ "delete") > 0) {
				LogWrapper.e(TAG, "拦截时间间隔太短的相同请求.delete");

			} else {
				requestmap.put(INI.getBaseUrl() + shortUrl + "delete",
						System.currentTimeMillis());
				if (mDialog != null)
					mDialog.show();
				fHttp.delete(INI.getBaseUrl() + shortUrl, null,
						new AjaxCallBack<String>() {

							@Override
							public AjaxCallBack<String> progress(
									boolean progress, int rate) {
								return super.progress(progress, rate);
							}

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(final String t) {
								super.onSuccess(t);
								LogWrapper.e("--SUCCESS.t--", t);
								if (mDialog != null)
									mDialog.cancel();

								try {
									final JsonBase base = JsonUtils
											.parseJsonBean(t, clazz);
									// Reply handling mirrors PUT: only "OK" reaches the handler,
									// and failures produce toasts and reports but no handler
									// message.
									if (!base.getCode().equals("OK")) {
										new Thread() {
											public void run() {
												super.run();
												WodeUtil.reportErrorRequst(
														mContext,
														INI.getBaseUrl()
																+ shortUrl,
														"DELETE",
														reportParam, t,
														base.getCode(),
														requestId);
											}
										}.start();
									}
									if (base.getCode().equals("OK")) {
										Message msg = new Message();
										msg.what = INI.MSG.SUCCESS_CODE;
										msg.obj = base;
										handler.sendMessage(msg);
									} else if (base.getCode().equals(
											"InvalidToken")) {
										UIHelper.showInvalidTokenLogin(
												mContext, null);
										SPTool.putString(mContext, "token", "");
									} else {
										MyToast.showText(new JSONObject(t)
												.optJSONObject("result")
												.optString("default"));
										LogWrapper.e("--POST--", WodeUtil
												.getErrorMsg(base.getCode()));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									LogWrapper.e("--NetUtil.Get--",
											"解析Json数据格式异常!");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									final String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (mDialog != null)
									mDialog.cancel();
								if (t != null) {
									MyToast.showTextW(strMsg);
									LogWrapper.e("--N_FAILED--", t.toString());
									MyToast.showText(R.string.error_timeout);
									new Thread() {
										public void run() {
											super.run();
											WodeUtil.reportErrorRequst(
													mContext, INI.getBaseUrl()
															+ shortUrl,
													"DELETE", reportParam,
													strMsg, requestId);
										}
									}.start();
								}
							}
						});
			}
		} else {
			MyToast.showText(R.string.error_network);
			if (mDialog != null)
				mDialog.cancel();
		}
	}

	/**
	 * Builds the Authorization header value "oauth2=<token>;signature=<md5>;timestamp=<seconds>".
	 * The MD5 input is urlSuffix&content=body&request_method=verb&timestamp=seconds&secret=stored
	 * secret. The timestamp is cut to whole seconds, so 1234567 ms becomes 1234. A missing token
	 * or secret becomes an empty string in the header.
	 */
	public static String getAuthorizationStr(Context c, String urlSuffix,
			String jsonStr, String reqMethod, long timestamp) {
		String signature = MD5Coder.getMd5Value(urlSuffix + "&content="
				+ jsonStr + "&request_method=" + reqMethod + "&timestamp="
				+ timestamp / 1000 + "&secret="
				+ SPTool.getString(c, "secret", ""));
		// The logged form leaves out the secret part of the signed string.
		LogWrapper.e(
				"MD5STR",
				urlSuffix + "&content=" + jsonStr + "&request_method="
						+ reqMethod + "&timestamp=" + timestamp / 1000);
		return "oauth2=" + SPTool.getString(c, "token", "") + ";" + "signature="
				+ signature + ";" + "timestamp=" + timestamp / 1000;
	}

	/**
	 * Wraps the map in a JSONObject; the verb methods then serialize it with toString and rewrite
	 * the result.
	 */
	public JSONObject map2JSON(HashMap<String, Object> map) {
		return new JSONObject(map);
	}

	/**
	 * Fires a GET with no dialog and a handler that ignores every message, so the reply only goes
	 * through the shared handling: toasts, token clearing and error reports. The query string is
	 * already inside shortUrl, so it is covered by the signature. The new Handler() must be
	 * created on a thread that has a Looper.
	 */
	public static void requestRongyunToken(final Context context) {
		NetUtils<JsonBase> util = new NetUtils<JsonBase>(null, context);
		util.get("/v1/users/oauth?from=rongcloud", null, new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		}, JsonBase.class);
	}
}
