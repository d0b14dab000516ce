/*
 * Reports the type of the active network from ConnectivityManager, or -1 when none is active.
 */
package net.kk.finddoctor.doctor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetUtils {
	/**
	 * @return -1 没有网络，否则为网络类型(ConnectivityManager.TYPE_MOBILE, TYPE_WIFI ...)
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			return -1;
		}
		return networkInfo.getType();
	}
}
