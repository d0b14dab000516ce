/*
 * Shows the guide layout, whose start button is the only control.
 */
package net.kk.finddoctor.doctor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;

/**
 * First-launch guide: its button records that the guide was seen (what LogoActivity reads) and opens the login screen.
 */
public class GuideViewActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		BaseApplication.getInstance().addActivity(this);
		findViewById(R.id.btn_start).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Writes "isfirst" = "no" to the private preferences file "isFirstIn". commit writes
		// synchronously, so the flag is stored before the login screen opens.
		SharedPreferences.Editor editor = getSharedPreferences("isFirstIn", MODE_PRIVATE).edit();
		editor.putString("isfirst", "no");
		editor.commit();
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes the guide from the back stack, so Back on the login screen does not
		// return here.
		finish();
	}
}
