/*
 * Read-only screen that parses the order JSON and fills the name, department, visit date, visit
 * time and reason labels; the back arrow is its only control.
 */
package net.kk.finddoctor.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.bean.OrderBean;

/**
 * Shows a cancelled order, passed as JSON in the extra "json", with its cancel reason.
 */
public class CancelOrderActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_order);
		BaseApplication.getInstance().addActivity(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("取消原因");
		// Gson fills OrderBean fields by JSON key, and keys absent from the JSON leave their
		// fields at null or 0, so a missing cancelreason is shown as the other reason.
		OrderBean bean = new Gson().fromJson(getIntent().getStringExtra("json"), OrderBean.class);
		((TextView) findViewById(R.id.tv_name)).setText(bean.username);
		((TextView) findViewById(R.id.tv_dept)).setText(bean.deptname);
		((TextView) findViewById(R.id.tv_date)).setText(bean.visitdate);
		((TextView) findViewById(R.id.tv_time)).setText(bean.visittime);
		// The reasons MainActivity's cancel sheet sends: 1 and 10
		((TextView) findViewById(R.id.tv_reason)).setText(bean.cancelreason == 1 ? "和患者协商" : "其他原因");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	/**
	 * Only the back arrow has this listener, so any click closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
