/*
 * Forwards error, info, debug and warning messages to android.util.Log only while INI.DEBUG is
 * true; otherwise every call does nothing.
 */
package im.wode.wode.util;

import android.util.Log;

import im.wode.wode.conf.INI;

public class LogWrapper {
	public static void e(String tag,String msg){
		if(INI.DEBUG)
			Log.e(tag, msg);
	}
	
	public static void i(String tag,String msg){
		if(INI.DEBUG)
			Log.i(tag, msg);
	}
	
	public static void d(String tag,String msg){
		if(INI.DEBUG)
			Log.d(tag, msg);
	}
	
	public static void w(String tag,String msg){
		if(INI.DEBUG)
			Log.w(tag, msg);
	}
}
