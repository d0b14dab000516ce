/*
 * Reads integer meta-data from the manifest and briefly disables a view after a click.
 */
package net.kk.finddoctor.doctor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

public class Utils {
	/**
	 * @return 应用的整数 meta-data，没有时为0
	 */
	public static int getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application declares none, and Bundle.getInt gives 0 for a
			// missing key.
			return info.metaData == null ? 0 : info.metaData.getInt(name);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 防止重复点击：点击后短暂禁用该控件 */
	public static void PreventRepeat(final View view) {
		view.setEnabled(false);
		// Re-enabled 500 ms later on the view's thread, so taps in that window are ignored.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 500);
	}
}
