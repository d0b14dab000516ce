/*
 * Shows the splash layout, starts Baidu push work and configures Umeng analytics with encryption
 * enabled. After a one-second pause on a background thread, it opens GuideViewActivity if the
 * "isfirst" preference is unset, otherwise LoginActivity, and closes itself.
 */
package net.kk.finddoctor.doctor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;

public class LogoActivity extends BaseActivity {
	public SharedPreferences mSharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		BaseApplication.getInstance().addActivity(this); // 把Activity 绑定到Application中，以便于管理
		PushManager.startWork(this,
				0,
				"YOUR_BAIDU_PUSH_API_KEY");

		
		/********************** 友盟 ***********************/
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true); 
		
		
		
		// Sleeping keeps the splash visible for about a second. If the sleep is interrupted, the
		// stack trace is printed and navigation goes ahead.
		new Thread(){
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				/******************第一次是否进入引导页************************/
				
				mSharedPreferences = getSharedPreferences("isFirstIn",
						MODE_PRIVATE);
				
				// The empty default means "isfirst" has never been written, which is treated as a
				// first launch.
				if (mSharedPreferences.getString("isfirst", "").equals("")) {
					Intent intent = new Intent(LogoActivity.this,
							GuideViewActivity.class);
					startActivity(intent);
					finish();
				}else {
					
				
				Intent intent = new Intent(LogoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the activity so the application's exit no longer handles it.
		BaseApplication.getInstance().removeActivity(this); // Activity
															// 销毁时，从Application中移除
	}
}
