/*
 * Shows the usage agreement layout under a fixed title; back closes it.
 */
package net.kk.finddoctor.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;

/**
 * The usage agreement (string use_agreement).
 */
public class UseHelpActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_help);
		BaseApplication.getInstance().addActivity(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("使用协议");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	/**
	 * Only the back arrow is wired here, so every click finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
