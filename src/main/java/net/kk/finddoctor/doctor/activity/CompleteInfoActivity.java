/*
 * Collects three required fields and passes them on as intent extras. onClick checks them in order
 * and starts the next step only when all are filled. This screen is not finished, so it stays
 * beneath the next step and can be reached through the static getInstance.
 */
package net.kk.finddoctor.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;

/**
 * First step of verification: name, hospital and department, handed on to VerificationIdentityActivity, which
 * finishes this screen through getInstance() once the documents are submitted.
 */
public class CompleteInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate to the most recently created instance; null until the first one is created.
	 */
	private static CompleteInfoActivity instance;
	private EditText et_name, et_hospital, et_dept;

	public static CompleteInfoActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);
		instance = this;
		BaseApplication.getInstance().addActivity(this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_hospital = (EditText) findViewById(R.id.et_hospital);
		et_dept = (EditText) findViewById(R.id.et_dept);
		findViewById(R.id.tv_next).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("完善信息");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			// Trimmed, so values of only spaces count as empty, and the trimmed text is what goes
			// into the extras.
			String username = et_name.getText().toString().trim();
			String hospitalname = et_hospital.getText().toString().trim();
			String deptname = et_dept.getText().toString().trim();
			// Checked in field order, and only the first empty field gets an error: an empty name
			// and an empty hospital mark just the name.
			if (username.equals("")) {
				et_name.setError(LoginActivity.makeErrorMsg("姓名不能为空"));
			} else if (hospitalname.equals("")) {
				et_hospital.setError(LoginActivity.makeErrorMsg("医院不能为空"));
			} else if (deptname.equals("")) {
				et_dept.setError(LoginActivity.makeErrorMsg("科室不能为空"));
			} else {
				Intent intent = new Intent(this, VerificationIdentityActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("hospitalname", hospitalname);
				intent.putExtra("deptname", deptname);
				startActivity(intent);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
