/*
 * Builder-style wrapper around a Dialog inflated from view_alertdialog. builder() creates the
 * views and must run before any setter or show().
 */
package net.kk.finddoctor.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import net.kk.finddoctor.doctor.R;

/**
 * Confirm dialog: each button runs its listener and closes the dialog; a title or button that is not set stays hidden.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title, txt_msg;
	private Button btn_neg, btn_pos;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		dialog = new Dialog(context);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		// Unlike the title and buttons, the message view's visibility is left untouched.
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	/**
	 * Shared by both buttons: it sets the label, makes the button visible and wraps the listener.
	 */
	private void setButton(Button button, String text, final OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs first and receives the clicked button, then the
				// dialog closes.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
