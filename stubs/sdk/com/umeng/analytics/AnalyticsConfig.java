package com.umeng.analytics;

/**
 * Stand-in for Umeng analytics' settings (the SDK cannot be had here): keeps the flag it is given.
 */
public class AnalyticsConfig {
	public static boolean encrypt;

	public static void enableEncrypt(boolean enable) {
		encrypt = enable;
	}
}
