package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng analytics (the SDK cannot be had here): there is no online configuration to fetch.
 */
public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
		Log.i("MobclickAgent", "analytics stand-in: updateOnlineConfig");
	}
}
