/*
 * Opens a progress dialog, shows it and returns it, so the caller can later pass it to Close.
 */
package net.kk.finddoctor.doctor.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {
	public static Dialog showDialog(Context context, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public static void Close(Dialog dialog) {
		// Accepts null and already-closed dialogs, so callers need not track state.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
