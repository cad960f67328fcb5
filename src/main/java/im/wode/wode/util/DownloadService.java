/*
 * Downloads a file from the "downurl" intent extra on a background thread into a chosen directory,
 * showing a progress notification along the way. If external storage is mounted, the file goes to
 * the INI base path; otherwise it goes to a private app directory that is made readable with
 * chmod. The worker thread reports to the main-thread handler with message codes. Code 1 updates
 * progress. Code 0 launches the package installer and finishes the app. Codes 3 and 4 cancel the
 * notification after a read or URL error. If the server reports no content length, the URL opens
 * in a browser instead.
 */
package im.wode.wode.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.conf.INI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service{
	
	//file store path
	private String fileSavePath = "";
	//context
	private Context mContext;
	//status flag
	private boolean isInterceptDownload = false;
	//progress
	private int progress = 0;
	/**
	 * Last percentage seen by the loop; a progress message is sent only when the percentage rises
	 * above it, so there is at most one update per whole percent.
	 */
	private int lastprogress = 0;
	//handle flag
	private static final int  MALFORMED_URL_EXCEPTION = 4;
	private static final int  READ_EXCEPTION = 3;
	//notification
	private Notification notification = null;
	private NotificationManager manager = null;
	
	private Bundle bundle = null;
	private String downurl = null;
	private String updatemsg = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogWrapper.e("--Down--", "onStartCommand");
		mContext = this;
		//get bundle
		if(bundle == null){
			bundle = intent.getExtras();
		}
		if(downurl == null){
			downurl = bundle.getString("downurl");
		}
		if(updatemsg == null){
			updatemsg = bundle.getString("updatemsg");
		}
		//notification
		notification = new Notification(R.drawable.ic_launcher, "开始更新版本...", System.currentTimeMillis());
		notification.contentView = new RemoteViews(CommTool.getPackageName(mContext),R.layout.notification_download);//定义该对象布局
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 0, false);//定义进度条
		notification.contentView.setTextViewText(R.id.textView1, "进度"+progress+"%");
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			fileSavePath = INI.FILE_PATH.BASE;
		} else {
			File storeFile = mContext.getDir("WODE", Context.MODE_WORLD_READABLE);
			if(!storeFile.exists()){
				storeFile.mkdirs();
			}
			fileSavePath = storeFile.getPath();
			// Runs chmod 755 on the private directory; if the process cannot start, the error is
			// only printed.
			String cmd[] = {"chmod", "755", fileSavePath};
			ProcessBuilder pb = new ProcessBuilder(cmd );
			try { 
				pb.start();
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}
		LogWrapper.e("--SavePath--", fileSavePath);
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns at once because the download runs on a new thread; the install intent below is
		// therefore built before the file exists and is only attached as the notification's click
		// action.
		downloadApk();
		File apkfile = new File(fileSavePath + File.separator + getFileNameFromPath(downurl));
		LogWrapper.e("--installApk--", apkfile.toString());
		Intent i = new Intent(Intent.ACTION_VIEW);
		LogWrapper.e("----", "开始安装程序,安装文件地址=" + apkfile.getAbsolutePath());
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tapping the notification opens the installer for the target file.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, 0);
		notification.contentIntent = pi;
		return Service.START_NOT_STICKY; 
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogWrapper.e("--DownloadService--", "onDestory()");
	}
	
	//when progress is down load
	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0://安装
            	installApk();
            	break;
            case READ_EXCEPTION:
                MyToast.showText("文件读取失败");
                manager.cancel(INI.NOTIFICATION_DOWNLOAD);
                break;
            case MALFORMED_URL_EXCEPTION:
            	MyToast.showText("更新地址错误");
            	manager.cancel(INI.NOTIFICATION_DOWNLOAD);
            	break;
            case 1://下载进度
            	LogWrapper.e("handle", "收到信息"+progress);
            	// At 100 percent the text switches to a completion label.
            	if(progress > 99){
                	notification.contentView.setProgressBar(R.id.progressBar1, 100, progress, false);
                	notification.contentView.setTextViewText(R.id.textView1, "下载完成");
                }else{
                	notification.contentView.setProgressBar(R.id.progressBar1, 100, progress, false);
                	notification.contentView.setTextViewText(R.id.textView1, "下载进度"+progress+"%");
                }
                manager.notify(INI.NOTIFICATION_DOWNLOAD, notification);
            	break;
            }
        }
    };
    
  //Downloads the apk on a worker thread
  	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			manager.notify(INI.NOTIFICATION_DOWNLOAD, notification);//先发出一次更新
			notification.contentView.setProgressBar(R.id.progressBar1, 100, progress, false);
        	notification.contentView.setTextViewText(R.id.textView1,"数据初始化中..");
            manager.notify(INI.NOTIFICATION_DOWNLOAD, notification);//并修改进度
			try{
				URL url = new URL(downurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Requests an uncompressed body so the reported content length matches the bytes
				// actually read.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.connect();
				// getContentLength returns -1 when the server sends no length; progress cannot be
				// computed in that case.
				int count = conn.getContentLength(); //Can't get contentlength
				
				if(count == -1){//如果不能获取文件长度就直接打开浏览器
					// The return still passes through finally, which closes nothing here because
					// no streams have been opened yet.
					involvBrowser();
					return;
				}else {
					is = conn.getInputStream();
					String apkFile = fileSavePath + File.separator + getFileNameFromPath(downurl);
					LogWrapper.e("--apkFile--", apkFile);
					File ApkFile = new File(apkFile);
					if (!ApkFile.exists()) {
						ApkFile.createNewFile();
					}
					// 新建文件目录的读取和写入权限
					String cmd[] = { "chmod", "644", apkFile };
					ProcessBuilder pb = new ProcessBuilder(cmd);
					try {
						pb.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// false truncates any earlier file of the same name.
					fos = new FileOutputStream(ApkFile, false);
					int duration = 0;
					byte[] buffer = new byte[1024];
					int len;
					// the end of the stream is handled inside the loop
					while (true) {
						len = is.read(buffer);
						duration += len;
						// Float division with ceil rounds any partial percent up.
						progress = (int) Math.ceil(duration / (float) count * 100);
						if (progress > lastprogress) {
							handler.sendEmptyMessage(1);
						}
						lastprogress = progress;
						if (len <= 0) {
							// Only an exact 100 counts as success; a short body ends below 100 and
							// shows the failure toast instead.
							if (progress == 100) {
								handler.sendEmptyMessage(0);
							} else {
								MyToast.showText("下载失败!");
							}
							break;
						}
						fos.write(buffer, 0, len); 
						if (isInterceptDownload){
							break;
						}
					}// end while
					fos.flush();
					is.close();
					fos.close();
				}
			} catch(MalformedURLException e) { 
			    handler.sendEmptyMessage(MALFORMED_URL_EXCEPTION); 
			    e.printStackTrace(); 
			} catch(Exception e) { 
				e.printStackTrace(); 
				handler.sendEmptyMessage(READ_EXCEPTION); 
			} finally{
				// Streams may already be closed by the normal path; they are closed again here for
				// the early-return and exception paths.
				try {
		            if (is != null)
		                is.close();
		            if (fos != null)
		                fos.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
			}//finally
		}
  	};
  	
	private void downloadApk() { 
	    Thread downLoadThread = new Thread(downApkRunnable);           
	    downLoadThread.start(); 
	} 
	
	/**
	 * Rebuilds the same path used by the download and returns silently if the file is missing;
	 * otherwise it starts the installer in a new task and then ends the app.
	 */
	private void installApk() {
		File apkfile = new File(fileSavePath + File.separator + getFileNameFromPath(downurl));
		LogWrapper.e("--installApk--", apkfile.toString());
		if (!apkfile.exists()){
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		LogWrapper.e("----", "开始安装程序,安装文件地址=" + apkfile.getAbsolutePath());
		i.setDataAndType(
				Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
		WodeApp.finishProgram();
	}
	
	/**
	 * Returns the text after the last "/", for example "/files/app.apk" gives "app.apk". With no
	 * slash, the index is -1 and the whole string is returned; with a trailing slash, the result
	 * is empty.
	 */
	public static String getFileNameFromPath(String path) {
		int index = path.lastIndexOf("/");
		return path.substring(index + 1);
	}
	
	/**
	 * Called from the worker thread; opens downurl with a VIEW intent, which needs a new task
	 * because it is started from a service.
	 */
	public void involvBrowser() {
		Intent intent = new Intent();   
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(downurl);   
		intent.setData(content_url);  
		// started from a service, so a new task is required
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
