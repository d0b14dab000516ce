/*
 * Thin wrappers that build a Toast and show it at once, from a string resource id or literal text,
 * short or long.
 */
package net.kk.finddoctor.doctor.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void ShowShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ShowShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void ShowLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
