/*
 * Lets the user pick start and end times on two 24-hour pickers and returns them to the caller as
 * a slot.
 */
package net.kk.finddoctor.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.utils.ToastUtils;

/**
 * Picks a custom slot; returns result code 100 with "customTime" (HHmmHHmm) and "customText" (HH:mm-HH:mm).
 */
public class TimePickerActivity extends BaseActivity implements View.OnClickListener {
	private TimePicker tp_start, tp_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_picker);
		BaseApplication.getInstance().addActivity(this);
		tp_start = (TimePicker) findViewById(R.id.tp_start);
		tp_start.setIs24HourView(true);
		tp_end = (TimePicker) findViewById(R.id.tp_end);
		tp_end.setIs24HourView(true);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("自定义时间段");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			// Encodes a time as hour*100+minute, e.g. 9:05 gives 905 and 17:30 gives 1730. Minutes
			// stay below 60, so comparing these numbers compares the times.
			int start = tp_start.getCurrentHour() * 100 + tp_start.getCurrentMinute();
			int end = tp_end.getCurrentHour() * 100 + tp_end.getCurrentMinute();
			// Equal times are refused, and so are spans past midnight such as 22:00 to 02:00.
			if (end <= start) {
				ToastUtils.ShowShort(this, "结束时间必须晚于开始时间");
				return;
			}
			Intent intent = new Intent();
			// Each time is zero-padded to four digits: 905 and 1730 give "09051730".
			intent.putExtra("customTime", String.format("%04d%04d", start, end));
			// Splits the same numbers back into hours and minutes: "09:05-17:30".
			intent.putExtra("customText", String.format("%02d:%02d-%02d:%02d", start / 100, start % 100, end / 100, end % 100));
			setResult(100, intent);
			finish();
			break;
		case R.id.iv_back:
			// Leaving without setResult returns RESULT_CANCELED.
			finish();
			break;
		default:
			break;
		}
	}
}
