/*
 * Periodically fetches tips for the user's saved location and stores the result in the app object.
 * onStartCommand loads lat/lon from preferences, marks the service active and posts mTasks on
 * objHandler. requestTip sends a request only when the persisted last-request time is over two
 * hours old, then reposts itself two hours later while isActive stays true. Responses arrive at
 * handler: a success code saves the tips, and an "InvalidToken" payload stops the service and ends
 * the loop.
 */
package im.wode.wode.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import im.wode.wode.WodeApp;
import im.wode.wode.bean.RS_Tips;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;

/**
 * 定期请求tips的Service
 *
 */
public class TipService extends Service {
	/**
	 * Reloaded from preferences on every requestTip, so the interval survives a restart of the
	 * service.
	 */
	private long lastReqTime = 0;
	// 2个小时请求一次
	private  static final long time = 1000 * 60 * 60 *2 ;

	/**
	 * Read in onStartCommand with the current value as the default, so a missing preference keeps
	 * the previous value (null on the first start).
	 */
	private String lat, lon;
	private String TAG = "TipService";
	/**
	 * Gates rescheduling in requestTip; cleared on stop, destroy or an invalid token, so the chain
	 * ends after the run in progress.
	 */
	private boolean isActive = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INI.MSG.SUCCESS_CODE) {// Tips请求数据成功的返回码
				RS_Tips result = (RS_Tips) msg.obj;
				if (result != null) {
					WodeApp.getInstance().saveTipResult(result);
				}
			} else if (msg != null && msg.obj != null && msg.obj.equals("InvalidToken")) {
				// The service is stopped only if it is still running, and isActive is cleared
				// either way so no further run is posted.
				LogWrapper.e(TAG,"停止TipService的运行");
				if (CommTool.isServiceWorked(
						getApplicationContext(),
						"im.wode.wode.service.TipService")) {
					Intent intent = new Intent(getApplicationContext(),
							TipService.class);
					getApplicationContext().stopService(intent);
				}
				isActive = false;
			}
		}
	};

	private Handler objHandler = new Handler();
	private Runnable mTasks = new Runnable() {
		@Override
		public void run() {
			requestTip();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lat = SPTool.getString(this, "lat", lat);
		lon = SPTool.getString(this, "lon", lon);
		isActive = true ;
		LogWrapper.e(TAG , "-----------onStartCommand----");
		// Runs the first check at once on the main looper; each start command posts one more run.
		objHandler.post(mTasks);
		return super.onStartCommand(intent, flags, startId);
	}

	private void requestTip() {
		lastReqTime = SPTool.getLong(getApplicationContext(),
				"last_request_tips", 0);
		// Sends when more than two hours have passed, or when the stored time lies in the future
		// (clock set back). Example: stored 10:00, now 12:00:01 sends; now 11:59 does not.
		if (System.currentTimeMillis() > lastReqTime + time
				|| System.currentTimeMillis() < lastReqTime) {
			LogWrapper.d("service", "请求开始");
			String uid = SPTool.getString(this, "uid", "");
			if (!TextUtils.isEmpty(uid)) {
				// The timestamp is saved before the request goes out, so even a failed request
				// waits the full interval.
				SPTool.putLong(getApplicationContext(),"last_request_tips", System.currentTimeMillis());
				NetUtils<RS_Tips> util = new NetUtils<RS_Tips>(null ,this );
				MyAjaxParams params = new MyAjaxParams();
				params.put("longitude", lon);
				params.put("latitude", lat);
				params.put("limit", "" + INI.TIPS_SIZE);
				util.get("/v1/tips/user/" + uid, params, handler, RS_Tips.class, true);
			}else{
				LogWrapper.e(TAG , "-------Uid为空，拦截请求");
			}
		}
		// Reposts every two hours whether or not a request was sent this time.
		if(isActive){
			objHandler.postDelayed(mTasks, time);
		}
	}

	@Override
	public boolean stopService(Intent name) {
		isActive = false;
		LogWrapper.e(TAG,"stopService");
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isActive = false;
		LogWrapper.e(TAG, "停止运行TipService");
	}

}
