/*
 * Sends a change request for one profile field of the logged-in doctor and handles the server's
 * answer. onCreate reads the extra "tag", sets the title and pre-fills the input from the cached
 * user info. The submit button checks the input and calls submit, which signs the form and queues
 * a POST. submitListener gets the answer on the main thread: it closes the progress dialog, shows
 * the server message and finishes the screen on success or on a token error.
 */
package net.kk.finddoctor.doctor.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.bean.ApprovalBean;
import net.kk.finddoctor.doctor.bean.UserInfoBean;
import net.kk.finddoctor.doctor.http.ContantsParms;
import net.kk.finddoctor.doctor.http.GsonRequestPost;
import net.kk.finddoctor.doctor.http.SignUtil;
import net.kk.finddoctor.doctor.http.UrlBuilder;
import net.kk.finddoctor.doctor.utils.ProgressDialogUtils;
import net.kk.finddoctor.doctor.utils.ShowLoginUtils;
import net.kk.finddoctor.doctor.utils.ToastUtils;

/**
 * Asks for a change of the title, department or hospital (extra "tag": jobtitle, department, hospital), which the
 * server records for review.
 */
public class ApprovalActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_value;
	/**
	 * Sent unchanged as the "field" parameter, so it also decides which field the server changes.
	 */
	private String tag;
	private RequestQueue mRequestQueue;
	/**
	 * Null until the first submit; ProgressDialogUtils.Close accepts null.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval);
		mRequestQueue = Volley.newRequestQueue(this);
		BaseApplication.getInstance().addActivity(this);
		tag = getIntent().getStringExtra("tag");
		et_value = (EditText) findViewById(R.id.et_value);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// The cached login supplies the current values here and the access token in submit.
		UserInfoBean userinfo = BaseApplication.getInstance().getLogin_info().userinfo;
		// Any tag other than jobtitle or department, null included, falls through to the hospital
		// branch.
		if ("jobtitle".equals(tag)) {
			tv_title.setText("修改职称");
			et_value.setText(userinfo.title);
		} else if ("department".equals(tag)) {
			tv_title.setText("修改科室");
			et_value.setText(userinfo.deptname);
		} else {
			tv_title.setText("修改医院");
			et_value.setText(userinfo.hospitalname);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// Trimmed, so input of only spaces counts as empty and is refused without a request.
			String value = et_value.getText().toString().trim();
			if (value.equals("")) {
				et_value.setError(LoginActivity.makeErrorMsg("内容不能为空"));
			} else {
				submit(value);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void submit(String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
		params.put("field", tag);
		params.put("value", value);
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		// Signed last, after the default fields are merged, so the signature covers every
		// parameter sent and leaves out "sign" itself.
		params.put("sign", SignUtil.getFialSign(params));
		GsonRequestPost<ApprovalBean> gsonRequest = new GsonRequestPost<ApprovalBean>(UrlBuilder.getInstance()
				.makeRequest("doctor/approval"), ApprovalBean.class, null, submitListener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtils.Close(dialog);
						ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
					}
				}, params);
		mRequestQueue.add(gsonRequest);
		// Shown after add. Volley delivers on the main thread, which stays busy until this method
		// returns, so dialog is set before either listener can close it.
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}

	private Response.Listener<ApprovalBean> submitListener() {
		return new Response.Listener<ApprovalBean>() {
			@Override
			public void onResponse(ApprovalBean response) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), response.message);
				// Code 0 is success. A code not matched here only shows the message and keeps the
				// screen open, so the user can edit and submit again.
				if (response.code == 0) {
					finish();
				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					// An invalid or overdue token sends the user to log in again and closes this
					// screen.
					ShowLoginUtils.showLogin(ApprovalActivity.this);
					finish();
				}
			}
		};
	}
}
