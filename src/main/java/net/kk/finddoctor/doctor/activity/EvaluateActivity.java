/*
 * Lets a doctor rate an order and posts the rating. onClick reads the rating bar, refuses zero and
 * calls evaluate, which signs and queues the POST. evaluateListener handles the answer on the main
 * thread: it closes the progress dialog, shows the server message, and either finishes with
 * RESULT_OK on code 0 or sends the user to log in on a token error.
 */
package net.kk.finddoctor.doctor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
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
import net.kk.finddoctor.doctor.bean.BaseItem;
import net.kk.finddoctor.doctor.http.ContantsParms;
import net.kk.finddoctor.doctor.http.GsonRequestPost;
import net.kk.finddoctor.doctor.http.SignUtil;
import net.kk.finddoctor.doctor.http.UrlBuilder;
import net.kk.finddoctor.doctor.utils.ProgressDialogUtils;
import net.kk.finddoctor.doctor.utils.ShowLoginUtils;
import net.kk.finddoctor.doctor.utils.ToastUtils;

/**
 * Rates an order (extra "id") with stars; on success the caller gets RESULT_OK.
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener {
	private RatingBar rb_star;
	private RequestQueue mRequestQueue;
	/**
	 * Null until the first submit.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		mRequestQueue = Volley.newRequestQueue(this);
		BaseApplication.getInstance().addActivity(this);
		rb_star = (RatingBar) findViewById(R.id.rb_star);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("评价");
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
			// The cast drops fractions, so 3.5 stars send 3 and 0.5 stars become 0 and are
			// refused.
			int star = (int) rb_star.getRating();
			if (star == 0) {
				ToastUtils.ShowShort(this, "请选择评价星级");
			} else {
				evaluate(star);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void evaluate(int star) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
		// Without the extra, the order id defaults to 0 and is still sent.
		params.put("id", getIntent().getLongExtra("id", 0) + "");
		params.put("star", star + "");
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		// Computed over all parameters, default fields included, and added last so "sign" is not
		// part of its own input.
		params.put("sign", SignUtil.getFialSign(params));
		GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(UrlBuilder.getInstance()
				.makeRequest("order/evaluate"), BaseItem.class, null, evaluateListener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtils.Close(dialog);
						ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
					}
				}, params);
		mRequestQueue.add(gsonRequest);
		// Shown after add: answers arrive on the main thread only after this method returns, so
		// the listeners always find this dialog set.
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}

	private Response.Listener<BaseItem> evaluateListener() {
		return new Response.Listener<BaseItem>() {
			@Override
			public void onResponse(BaseItem response) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), response.message);
				// Other non-zero codes only show the message and keep the screen open for another
				// try.
				if (response.code == 0) {
					// The returned intent carries no extras; only the result code reports success.
					setResult(RESULT_OK, new Intent());
					finish();
				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					ShowLoginUtils.showLogin(EvaluateActivity.this);
					finish();
				}
			}
		};
	}
}
