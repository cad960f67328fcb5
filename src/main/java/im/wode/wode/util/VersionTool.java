/*
 * Records each successful version check and offers an update when the server has a newer build.
 * check() sends the request; when it succeeds, it stores the current time under
 * INI.SP.UPDATE_ALERT and compares the server's versionCode with the installed one. A higher
 * server code opens the offer dialog. Otherwise a toast appears, but only when flag is 1.
 * Accepting the offer starts DownloadService with the download url and update message as extras.
 */
package im.wode.wode.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import im.wode.wode.bean.VersionInfo;
import im.wode.wode.bean.WD_RS_VersionInfo;
import im.wode.wode.conf.INI;

/**
 * Asks the server for the newest version (INI.U.VERSION_CHECK); when it is newer than this app,
 * offers it and, once accepted, lets util/DownloadService fetch it.
 */
public class VersionTool {

	private final Context mContext;
	private final Dialog pd;
	/** 1: a check the user asked for, which also says when the app is up to date. */
	private final int flag;

	private VersionTool(Context c, Dialog pd, int flag) {
		this.mContext = c;
		this.pd = pd;
		this.flag = flag;
	}

	public static VersionTool getInstance(Context c, Dialog pd, int flag) {
		return new VersionTool(c, pd, flag);
	}

	public void check() {
		new NetUtils<WD_RS_VersionInfo>(pd, mContext).get(INI.U.VERSION_CHECK, null, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what != INI.MSG.SUCCESS_CODE)
					return;
				// Stored on every successful answer, whether or not a newer version turns out to
				// exist.
				SPTool.putLong(mContext, INI.SP.UPDATE_ALERT, System.currentTimeMillis());
				VersionInfo info = ((WD_RS_VersionInfo) msg.obj).getResult();
				// A null result, or a code equal to or below the installed one, counts as up to
				// date: server 12 against installed 12 offers nothing.
				if (info != null && info.getVersionCode() > currentVersionCode()) {
					offer(info);
				} else if (flag == 1) {
					MyToast.showText("已是最新版本");
				}
			}
		}, WD_RS_VersionInfo.class);
	}

	private int currentVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falling back to 0 means any positive server code is offered when the package lookup
			// fails.
			return 0;
		}
	}

	private void offer(final VersionInfo info) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本 " + info.getVersionName())
				.setMessage(info.getUpdatemsg())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext, DownloadService.class);
						intent.putExtra("downurl", info.getDownurl());
						intent.putExtra("updatemsg", info.getUpdatemsg());
						mContext.startService(intent);
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
