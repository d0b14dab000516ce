package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu's push service (the SDK cannot be had here): startWork only logs that push was asked to start.
 */
public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "push stand-in: startWork(" + loginType + ")");
	}
}
