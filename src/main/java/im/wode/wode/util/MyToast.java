/*
 * Shows toasts with a custom layout and suppresses a repeat of the same text within five seconds
 * of the last attempt. lastTime and lastText are static, so suppression spans all callers. The
 * variants without a context use the application context, and showTextW shows only in debug
 * builds.
 */
package im.wode.wode.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.conf.INI;

public class MyToast extends Toast{

	public MyToast(Context context) {
		super(context);
	}
	private static long lastTime;
	private static String lastText;
	public static void showText(String text){
		Context c = WodeApp.getInstance().getApplicationContext();
		makeCustomToast(c,text,400);
	}

	public static void showText(int textres){
		Context c = WodeApp.getInstance().getApplicationContext();
		makeCustomToast(c,c.getString(textres),400);
	}
	
	/**
	 * 创建一个自定义的toast，5秒内重复的相同文字不再显示
	 * @param c
	 * @param text
	 * @param duration 传给Toast.setDuration的显示时长
	 */
	public static void makeCustomToast(Context c,String text,int duration){
		if(!TextUtils.isEmpty(lastText)
				&&lastText.equals(text)
				&&System.currentTimeMillis()-lastTime<5000){
			
			// The timestamp is refreshed even when suppressed, so repeating one text keeps it
			// hidden: calls at 0s, 4s and 8s show only the first, since each gap is 4000 ms.
			lastTime = System.currentTimeMillis();
			return;
		}
		lastTime = System.currentTimeMillis();
		lastText = text;
		//加载视图
		View layout = LayoutInflater.from(c).inflate(R.layout.toast_custom, null);
		//设置文字
		TextView toastText = (TextView)layout.findViewById(R.id.toasttext);
		toastText.setText(text);
		//设置显示参数
		Toast toast = new Toast(c);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();
	}
	
	public static void showText(Context c,String text){
		makeCustomToast(c,text,400);
	}

	public static void showTextW(String text){
		if(INI.DEBUG){
			Context c = WodeApp.getInstance().getApplicationContext();
			makeCustomToast(c,text,10);
		}
	}
}
