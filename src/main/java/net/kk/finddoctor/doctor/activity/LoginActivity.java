/*
 * Logs a doctor in with a mobile number and an SMS code. onCreate first calls goDoSth, which jumps
 * to MainActivity when the application already records a login. Otherwise, tapping get_code posts
 * a signed request to account/getlogincode, and on success a one-second timer counts the shared
 * field second down through handler message 1. Tapping login posts to account/login; on success
 * the session goes into BaseApplication and the "user" preferences, push ids are bound through
 * push/bind, and MainActivity opens. The agreement toggle sends handler message 2 to enable or
 * disable the login button.
 */
package net.kk.finddoctor.doctor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.bean.BaseItem;
import net.kk.finddoctor.doctor.bean.LoginBean;
import net.kk.finddoctor.doctor.http.GsonRequestPost;
import net.kk.finddoctor.doctor.http.SignUtil;
import net.kk.finddoctor.doctor.http.UrlBuilder;
import net.kk.finddoctor.doctor.utils.CheckNetUtils;
import net.kk.finddoctor.doctor.utils.LogUtils;
import net.kk.finddoctor.doctor.utils.ProgressDialogUtils;
import net.kk.finddoctor.doctor.utils.ToastUtils;
import net.kk.finddoctor.doctor.utils.Utils;

public class LoginActivity extends Activity implements View.OnClickListener {
	EditText et_mobile;
	EditText et_code;
	Button btn_get_code_again;
	Button btn_login;
	private RequestQueue mRequestQueue;
	private ImageView iv_checked;
	/**
	 * Agreement checkbox state, starting checked; handler message 2 lets the login button be
	 * clicked only while this is true.
	 */
	private boolean isChecked = true;
	/**
	 * Countdown seconds, written by the timer thread and read by the handler; it is reset to 60 on
	 * each valid get-code tap.
	 */
	private int second = 60;
	/**
	 * Latest progress dialog; each request replaces it, and the listeners close whichever dialog
	 * is current.
	 */
	private Dialog dialog;
	public SharedPreferences mSharedPreferences;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and exits the whole application through BaseApplication instead of just
		// popping this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseApplication myapp = (BaseApplication) getApplication();

			myapp.exit();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() inside goDoSth does not return from onCreate, so the layout, registration and
		// request queue are still set up before the activity closes.
		goDoSth();
		setContentView(R.layout.activity_login);
		BaseApplication.getInstance().addActivity(this); // 把Activity 绑定到Application中，以便于管理
		mRequestQueue = Volley.newRequestQueue(this);
		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this); // Activity 销毁时，从Application中移除
		// Stops the queue's dispatchers, so requests still queued are not delivered to this
		// activity's listeners.
		mRequestQueue.stop();
	}

	public void initView() {

		findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
		btn_get_code_again = (Button) findViewById(R.id.get_code);
		btn_get_code_again.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("登录");
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		// Prefills the number stored in the application, which the login listener sets after a
		// successful login.
		String mobile = BaseApplication.getInstance().mobile;
		et_mobile.setText(mobile);
		et_code = (EditText) findViewById(R.id.et_code);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		iv_checked = (ImageView) findViewById(R.id.iv_is_checked);
		iv_checked.setOnClickListener(this);
		findViewById(R.id.more_xieyi).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code: {
			String mobile_number = et_mobile.getText().toString();
			// This only checks for empty input and a length of 11; the stricter pattern applies
			// only when logging in.
			if (mobile_number.equals("")) {
				et_mobile.setError(makeErrorMsg("手机号不能为空"));
			} else if (mobile_number.length() != 11) {
				et_mobile.setError(makeErrorMsg("请输入正确的手机号"));
			} else {
				getConfirmCode();
				// The request is asynchronous, so this reset happens before the response starts
				// the countdown from 60.
				second = 60;
			}
		}
			break;
		case R.id.btn_login: {
			String mobile_numbers = et_mobile.getText().toString();
			if (mobile_numbers.equals("")) {
				et_mobile.setError(makeErrorMsg("手机号不能为空"));
			} else if (!mobile_numbers
					.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$")) {
				et_mobile.setError(makeErrorMsg("请输入正确的手机号"));
			} else if (et_code.getText().toString().equals("")) {
				et_code.setError(makeErrorMsg("请输入验证码"));
			} else {
				goLogin();
			}

		}
			break;

		case R.id.iv_is_checked: {
			// Flips both the icon and the flag; the button state itself is updated afterwards
			// through the handler.
			if (isChecked) {
				iv_checked.setImageResource(R.drawable.unchecked);
				isChecked = false;
			} else {
				iv_checked.setImageResource(R.drawable.checked);
				isChecked = true;

			}
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Message 2 makes the handler enable or disable the login button to match the
					// agreement checkbox. It is sent once per tap, then the timer's thread ends.
					handler.sendEmptyMessage(2);
					timer.cancel();
				}
			};
			timer.schedule(task, 0);
		}

			break;
		case R.id.more_xieyi:
			Intent intent = new Intent(this, UseHelpActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Created on the main thread as a field initializer, so handleMessage runs on the UI thread
	 * even though the timer threads send the messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// With second at 59 the label reads "(59秒后）重新获取". At 0 it becomes "重新获取" and the
				// button is usable again.
				btn_get_code_again.setText("(" + second + "秒后）重新获取");

				if (second == 0) {
					btn_get_code_again.setText("重新获取");
					btn_get_code_again.setClickable(true);
					btn_get_code_again.setBackgroundResource(R.drawable.press_befores);

				}
			} else if (msg.what == 2) {
				if (isChecked) {
					btn_login.setBackgroundResource(R.drawable.press_befores);
					btn_login.setClickable(true);
				} else {
					btn_login.setBackgroundResource(R.drawable.press_afters);
					btn_login.setClickable(false);
				}
			}
		};

	};

	/***************** 获取验证码 **********************/

	public void getConfirmCode() {
		// Default params are added after mobile, so they replace any key with the same name. The
		// sign is added last so it is computed over every other entry.
		Map<String, String> params = new HashMap<String, String>();

		params.put("mobile", et_mobile.getText().toString());
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		params.put("sign",SignUtil.getFialSign(params));
		String url = UrlBuilder.getInstance().makeRequest(params,"account/getlogincode");
		System.out.println("=====url======" + url);
		// The params travel with GsonRequestPost to the URL built without them; the URL from the
		// line above is only printed.
		GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(
				UrlBuilder.getInstance().makeRequest("account/getlogincode"),
				BaseItem.class, null, getConfirmCodeListener(),
				DataErrorListener(), params);
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);

	}

	/*************************** 请求登录 *************************/

	public void goLogin() {

		// The manifest meta-data value UMENG_CHANNEL is sent as apptag.
		int channelId = Utils.getMetaValue(this, "UMENG_CHANNEL");

		// An APN type of -1 is treated as no network, and nothing is sent.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
		} else {
			Map<String, String> params = new HashMap<String, String>();

			params.put("apptag", String.valueOf(channelId));
			params.put("mobile", et_mobile.getText().toString());
			params.put("code", et_code.getText().toString());
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("sign",SignUtil.getFialSign(params));
			GsonRequestPost<LoginBean> gsonRequest = new GsonRequestPost<LoginBean>(
					UrlBuilder.getInstance().makeRequest("account/login"),
					LoginBean.class, null, getLoginListener(),
					DataErrorListener(), params);
			mRequestQueue.add(gsonRequest);
			dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
		}
	}

	private Response.Listener<LoginBean> getLoginListener() {
		return new Response.Listener<LoginBean>() {

			@Override
			public void onResponse(LoginBean response) {

				ProgressDialogUtils.Close(dialog);
				// The server message is shown whatever the code; navigation happens only when the
				// code is 0.
				Toast.makeText(LoginActivity.this, response.message,
						Toast.LENGTH_LONG).show();
				if (response.code == 0) { // 登录成功

					// If the code is 0 but data is null, MainActivity still opens, but no session
					// is stored and no push binding is sent.
					if (response.data != null) { // 登录成功
						LogUtils.logErro("kktest",response.data.userinfo.toString());
						BaseApplication.getInstance().setLogin_info(response.data);
						BaseApplication.getInstance().loginState = 1;
						BaseApplication.getInstance().mobile = response.data.userinfo.mobile;
						
						
						// The session is saved as JSON with loginState 1 under "logininfo" in the
						// "user" preferences.
						LoginBean bean=new LoginBean();
						bean.loginState=1;
						bean.data=response.data;
						String user_json = new Gson().toJson(bean);

						mSharedPreferences = getSharedPreferences("user",
								MODE_PRIVATE);

						// 实例化 SharedPreferences.Editor 对象
						SharedPreferences.Editor editor = mSharedPreferences.edit();

						editor.putString("logininfo", user_json);

						// commit writes synchronously, so the data is on disk before this activity
						// finishes.
						editor.commit();

						
						
						// Push ids come from the "Push" preferences and default to empty strings,
						// which are sent as they are.
						SharedPreferences sp = getSharedPreferences("Push",
								MODE_PRIVATE);
						String appid = sp.getString("appid", "");
						String userId = sp.getString("userId", "");
						String channelId = sp.getString("channelId", "");
						notifyServer(appid, userId, channelId);
					}
					

					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();

				}

			}

		};

	}

	protected void notifyServer(String appid, String userId, String channelId) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("baid", appid);
		params.put("buid", userId);
		params.put("bcid", channelId);
		// The token comes from the login info stored just before, so this method must only run
		// after setLogin_info.
		params.put("accesstoken",BaseApplication.getInstance().getLogin_info().token.accesstoken);
		params.put("code", et_code.getText().toString());
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		params.put("sign",SignUtil.getFialSign(params));
		GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(
				UrlBuilder.getInstance().makeRequest("push/bind"),
				BaseItem.class, null, notifyDataListener(), DataErrorListener(),
				params);
		mRequestQueue.add(gsonRequest);
	}

	private Response.Listener<BaseItem> notifyDataListener() {
		return new Response.Listener<BaseItem>() {

			@Override
			public void onResponse(BaseItem response) {
				// The bind result is only logged; failures go to the shared error listener, which
				// shows a network toast.
				LogUtils.logErro("kktest",response.message);
			}

		};

	}

	// 验证码数据响应
	private Response.Listener<BaseItem> getConfirmCodeListener() {
		return new Response.Listener<BaseItem>() {

			@Override
			public void onResponse(BaseItem response) {

				ProgressDialogUtils.Close(dialog);

				// On success the button is locked and the timer fires at once and then every
				// second. The first tick takes second from 60 to 59.
				if (response.code == 0) // 发送成功 ，开启计时
				{

					btn_get_code_again.setClickable(false);
					btn_get_code_again.setBackgroundResource(R.drawable.press_afters);
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							// When second reaches 0, the timer is cancelled on the following tick,
							// which ends its thread.
							if (second > 0) {
								second--;
								handler.sendEmptyMessage(1);
							} else {
								timer.cancel();
							}
						}
					};
					timer.schedule(task, 0, 1000);

				}
				Toast.makeText(LoginActivity.this, response.message,
						Toast.LENGTH_LONG).show();

			}

		};

	}

	/************************************** 错误信息处理 **************************************/

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The same error handling is used for all three requests.
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
			}

		};
	}

	/**************************************** 输入框错误提示 ************************************/

	public static CharSequence makeErrorMsg(String msg) {
		// The whole message is coloured red and shown as an EditText error.
		SpannableString ss = new SpannableString(msg);
		ss.setSpan(new ForegroundColorSpan(Color.RED), 0, msg.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public void goDoSth() {
		// Skipping the login screen requires both loginState 1 and status 2.
		if (BaseApplication.getInstance().loginState == 1
				&& BaseApplication.getInstance().status == 2) {
			// 跳转到主页面

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
