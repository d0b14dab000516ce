/*
 * Builder-style wrapper around a Dialog inflated from view_actionsheet. builder() must run first,
 * because every other method uses the dialog and views it creates. Items are then appended to the
 * content list in call order, and show() displays the sheet.
 */
package net.kk.finddoctor.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.kk.finddoctor.doctor.R;

/**
 * Sheet of choices: a tapped item runs its listener with its 1-based position and closes the sheet; the cancel row
 * closes it.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout ll_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		// Setters, addSheetItem and show() need builder() to have run, since the dialog is created
		// here and not in the constructor.
		dialog = new Dialog(context);
		dialog.setContentView(view);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Only items are added to ll_content, so positions run 1, 2, 3 in call order. The value is
		// captured now, not at click time.
		final int which = ll_content.getChildCount() + 1;
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextColor(color.color);
		item.setGravity(Gravity.CENTER);
		// Padding is given in pixels, not dp.
		item.setPadding(0, 30, 0, 30);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the sheet closes.
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		ll_content.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		/**
		 * Each constant carries the text color given to items created with it.
		 */
		Black(Color.BLACK), Red(Color.RED);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}
}
