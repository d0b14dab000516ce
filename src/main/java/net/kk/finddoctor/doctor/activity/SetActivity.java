/*
 * Settings screen with a back arrow and a log-out row.
 */
package net.kk.finddoctor.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.utils.ShowLoginUtils;

/**
 * Settings: log out clears the session, finishes every screen and opens the login screen.
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		BaseApplication.getInstance().addActivity(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_logout).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("设置");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_logout:
			// The order matters: the login is cleared and the registered screens are finished
			// before the login screen starts, so it does not end up beneath them. startActivity
			// still works although this screen is finishing.
			ShowLoginUtils.clearLogin(this);
			BaseApplication.getInstance().exit();
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
