/*
 * Forwards messages to android.util.Log at five levels, each only while the shared isDebug flag is
 * true.
 */
package net.kk.finddoctor.doctor.utils;

import android.util.Log;

public class LogUtils {

	/**
	 * The flag is public and mutable, so setting it false at runtime silences every method here.
	 */
	public static boolean isDebug = true;
	
	public static void logErro(String tag,String msg){
		if(isDebug){
			Log.e(tag, msg);
		}
	}
	
	public static void logWarn(String tag,String msg){
		if(isDebug){
			Log.w(tag, msg);
		}
	}
	
	public static void logInfo(String tag,String msg){
		if(isDebug){
			Log.i(tag, msg);
		}
	}
	
	public static void logDebug(String tag,String msg){
		if(isDebug){
			Log.d(tag, msg);
		}
	}
	
	public static void logVerbose(String tag,String msg){
		if(isDebug){
			Log.v(tag, msg);
		}
	}
}
