/*
 * Runs the doctor's home screen: a sliding left menu with the signed-in doctor's profile and
 * verification status, and a pull-to-refresh list of orders split into today and history tabs.
 * loadTodayOrderInfo fetches order pages of ten through signed Volley POST requests. Its listener
 * appends each page to orderList, which the adapter shares, while pageIndex, iscontinue and
 * isRefresh track paging and whether the next page-one answer replaces the list. Adapter button
 * callbacks either cancel an order in place or open other screens, and a returned evaluation
 * removes its row. An update check runs once, from onCreate.
 */
package net.kk.finddoctor.doctor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.adapter.OrderListAdapter;
import net.kk.finddoctor.doctor.adapter.OrderListAdapter.BtnClickListener;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.bean.BaseItem;
import net.kk.finddoctor.doctor.bean.CheckUpdateBean;
import net.kk.finddoctor.doctor.bean.OrderBean;
import net.kk.finddoctor.doctor.bean.OrderListBean;
import net.kk.finddoctor.doctor.http.ContantsParms;
import net.kk.finddoctor.doctor.http.GsonRequestPost;
import net.kk.finddoctor.doctor.http.SignUtil;
import net.kk.finddoctor.doctor.http.UrlBuilder;
import net.kk.finddoctor.doctor.utils.CheckNetUtils;
import net.kk.finddoctor.doctor.utils.DataFormatUtils;
import net.kk.finddoctor.doctor.utils.DisplayOptions;
import net.kk.finddoctor.doctor.utils.ProgressDialogUtils;
import net.kk.finddoctor.doctor.utils.ShowLoginUtils;
import net.kk.finddoctor.doctor.utils.ToastUtils;
import net.kk.finddoctor.doctor.utils.Utils;
import net.kk.finddoctor.doctor.utils.ViewUtils;
import net.kk.finddoctor.doctor.view.ActionSheetDialog;
import net.kk.finddoctor.doctor.view.ActionSheetDialog.OnSheetItemClickListener;
import net.kk.finddoctor.doctor.view.ActionSheetDialog.SheetItemColor;
import net.kk.finddoctor.doctor.view.AlertDialog;

/**
 * Acts as its own view click listener, adapter button listener and pull-to-refresh listener, so
 * all three kinds of events arrive in the overridden methods below.
 */
public class MainActivity extends SlidingFragmentActivity implements OnClickListener, BtnClickListener, OnRefreshListener2<ListView> {

	private ImageView iv_icon;
	private TextView tv_title, tv_department, tv_name, tv_status, tv_verify, tv_order_count, tv_order;
	private LinearLayout ll_setting, ll_scheduling, ll_main;
	private RelativeLayout rl_person;
	private RadioGroup rg_order;
	private PullToRefreshListView lv_order;
	private View bg_view;
	private ImageView iv_my;
	/**
	 * Row indexes saved when a cancel request is sent or the evaluation screen is opened, and read
	 * back when the answer or result arrives to know which row to remove.
	 */
	private int delPosition, evaluatePosition;
	private TextView refresh_Textview_buttom, refresh_Textview;
	private SlidingMenu slidingMenu;
	private RequestQueue mRequestQueue;
	private Dialog dialog;
	private OrderListAdapter orderAdatpter;
	/**
	 * Shared by reference with orderAdatpter, so each change here is followed by
	 * notifyDataSetChanged to redraw the list.
	 */
	List<OrderBean> orderList = new ArrayList<OrderBean>();
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	protected String stringDate;
	/**
	 * True while a pull gesture's request is pending: it suppresses the progress dialog and, for
	 * page one, makes the answer replace the list instead of extending it. Both the answer and the
	 * error listener reset it.
	 */
	private boolean isRefresh;
	/**
	 * Turns false once a page returns fewer than ten orders, which stops pull-up from requesting
	 * more until a pull-down or tab switch sets it back.
	 */
	private boolean iscontinue;
	/**
	 * Next page to request: starts at 1 and is raised by one after each successful page.
	 */
	private int pageIndex;
	/**
	 * Sent as the today parameter: 1 for the today tab, 0 for history.
	 */
	private int today;
	/**
	 * Chooses the header label and is passed to the adapter along with the data.
	 */
	private boolean isToday=true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.leftmenu);
		isRefresh = false;
		iscontinue = true;
		pageIndex = 1;
		today = 1;
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		// Leaves 180 pixels of the main screen showing while the menu is open.
		slidingMenu.setBehindOffset(180);
		slidingMenu.setFadeDegree(0.6f);
		slidingMenu.setFadeEnabled(true);
		bg_view = findViewById(R.id.view);
		slidingMenu.setMainView(bg_view);
		slidingMenu.setBehindScrollScale(0.5f);
		// The queue is created before initView and the first load, since every request below is
		// added to it.
		mRequestQueue = Volley.newRequestQueue(this);
		BaseApplication.getInstance().addActivity(this);
		// Views must be bound before the first load, because its listener writes into lv_order and
		// the header text views.
		initView();
		loadTodayOrderInfo(today, pageIndex);
		checkUpdate();
	}

	private void checkUpdate() {
		// The channel number read from the manifest meta-data is sent as apptag.
		int channelId = Utils.getMetaValue(this, "UMENG_CHANNEL");
		// A result of -1 from getAPNType is treated as no network, so the check is skipped with a
		// toast.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("apptag", channelId + "");
			params.put("eventtag", "1");
			// The sign is put after the other parameters because it is computed from the map's
			// current contents.
			params.put("sign", SignUtil.getFialSign(params));
			GsonRequestPost<CheckUpdateBean> gsonRequest = new GsonRequestPost<CheckUpdateBean>(UrlBuilder
					.getInstance().makeRequest("upgrade/check"), CheckUpdateBean.class, null,
					UpdateDataListener(), UpdateErrorListener(), params);
			mRequestQueue.add(gsonRequest);
		}
	}

	private Response.Listener<CheckUpdateBean> UpdateDataListener() {
		return new Response.Listener<CheckUpdateBean>() {
			@Override
			public void onResponse(final CheckUpdateBean response) {
				// Code 0 means success; the dialog appears only when the server marks an upgrade
				// as available.
				if (response.code == 0) {
					if(response.data.isupgrade){
						Uri uri = Uri.parse(response.data.url);
						showDialog(uri);
					}
				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					ShowLoginUtils.showLogin(MainActivity.this);
				}
			}
		};
	}

	private ErrorListener UpdateErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}

	/**
	 * 显示更新提示框
	 * 
	 * @param uri
	 */
	private void showDialog(final Uri uri) {
		// The positive button opens the returned URL with ACTION_VIEW; the negative button's
		// listener does nothing.
		new AlertDialog(this).builder().setTitle("更新版本").setMsg("有最新版本，请更新。")
				.setCancelable(true).setPositiveButton("更新", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}).setNegativeButton("不更新", new OnClickListener() {
					public void onClick(View v) {
						// Canceled.
					}
				}).show();
	}

	@Override
	protected void onResume() {
		// The header is rebuilt on every resume, so profile or verification changes made on other
		// screens show on return.
		updateInfo();
		super.onResume();
	}

	private void updateInfo() {
		imageLoader.displayImage(BaseApplication.getInstance().getLogin_info().userinfo.avatar, iv_icon,DisplayOptions.getOption());
		tv_title.setText(BaseApplication.getInstance().getLogin_info().userinfo.title);
		tv_department.setText(BaseApplication.getInstance().getLogin_info().userinfo.deptname);
		tv_name.setText(BaseApplication.getInstance().getLogin_info().userinfo.username);
		// Status 0 is unreviewed, 1 under review, 2 verified, and any other value rejected; only
		// the verified state hides the verification link.
		if (BaseApplication.getInstance().getLogin_info().userinfo.status == 0) {
			tv_status.setText("未审核");
			tv_status.setBackgroundResource(R.drawable.unverified);
			tv_verify.setVisibility(View.VISIBLE);
		}else if(BaseApplication.getInstance().getLogin_info().userinfo.status == 1){
			tv_status.setText("审核中");
			tv_status.setBackgroundResource(R.drawable.unverified);
			tv_verify.setVisibility(View.VISIBLE);
		} else if (BaseApplication.getInstance().getLogin_info().userinfo.status == 2) {
			tv_status.setText("已审核");
			tv_status.setBackgroundResource(R.drawable.verified);
			tv_verify.setVisibility(View.INVISIBLE);
		}else {
			tv_status.setText("审核未通过");
			tv_status.setBackgroundResource(R.drawable.unverified);
			tv_verify.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending tagged requests are cancelled here so their listeners do not touch this
		// activity's views after destruction, and the queue's threads are stopped.
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.cancelAll("cancel");
		mRequestQueue.stop();
	}

	private void initView() {
		iv_my = (ImageView) findViewById(R.id.iv_my);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		refresh_Textview_buttom = (TextView) findViewById(R.id.refresh_Textview_buttom);
		refresh_Textview = (TextView) findViewById(R.id.refresh_Textview);
		// The header row is inflated separately; tv_order and tv_order_count live inside it, so
		// they are looked up on view rather than on the activity.
		View view = View.inflate(getApplicationContext(), R.layout.item_orderhead, null);
		tv_status = (TextView) findViewById(R.id.tv_status);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_verify = (TextView) findViewById(R.id.tv_verify);
		tv_verify.setText(Html.fromHtml("<u>点击此处，进行资质认证</u>"));
		tv_verify.setOnClickListener(this);
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		ll_setting.setOnClickListener(this);
		ll_scheduling = (LinearLayout) findViewById(R.id.ll_scheduling);
		ll_scheduling.setOnClickListener(this);
		rl_person = (RelativeLayout) findViewById(R.id.rl_person);
		rl_person.setOnClickListener(this);
		iv_my.setOnClickListener(this);
		tv_order = (TextView) view.findViewById(R.id.tv_order);
		tv_order_count = (TextView) view.findViewById(R.id.tv_order_count);
		// 订单列表
		lv_order = (PullToRefreshListView) findViewById(R.id.lv_order);
		ListView actualListView = lv_order.getRefreshableView();
		// As a list header it sits above the orders and scrolls with them.
		actualListView.addHeaderView(view);
		// BOTH enables pull-down to reload page one and pull-up to load the next page.
		lv_order.setMode(Mode.BOTH);
		lv_order.setOnRefreshListener(this);
		orderAdatpter = new OrderListAdapter(this,orderList);
		lv_order.setAdapter(orderAdatpter);

		orderAdatpter.setListener(this);

		// 切换订单状态
		rg_order = (RadioGroup) findViewById(R.id.rg_order);
		rg_order.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The other tab's pending answer is dropped, so that it is not added to this tab's list.
				mRequestQueue.cancelAll("cancel");
				switch (checkedId) {
				case R.id.rb_order_today:
					// Each tab starts from an empty list on page 1 with paging re-enabled; the
					// flags set after the call still apply, because Volley delivers the answer
					// later on the main thread.
					orderList.clear();
					today = 1;
					pageIndex = 1;
					loadTodayOrderInfo(today, pageIndex);
					iscontinue = true;
					isToday=true;
					break;
				case R.id.rb_order_history:
					orderList.clear();
					today = 0;
					pageIndex = 1;
					loadTodayOrderInfo(today, pageIndex);
					iscontinue = true;
					isToday=false;
					break;

				default:
					break;
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_my:
			Utils.PreventRepeat(iv_my);
			slidingMenu.toggle();
			break;
		case R.id.rl_person:
			// Only a verified doctor (status 2) can open the profile screen; other taps are
			// ignored.
			if (BaseApplication.getInstance().getLogin_info().userinfo.status == 2) {
				Intent intent = new Intent(this, PersonalInfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_verify:
			// Statuses 0 and 3 lead to filling in credentials, status 1 to the waiting screen;
			// status 2 does nothing, and its link is hidden anyway.
			switch (BaseApplication.getInstance().getLogin_info().userinfo.status) {
			case 0:
			case 3:
				Intent intent = new Intent(this, CompleteInfoActivity.class);
				startActivity(intent);
				break;
				case 1:
					Intent intent2 = new Intent(this, WaitCheckedActivity.class);
					startActivity(intent2);
					break;	
			default:
				break;
			}

			break;
		case R.id.ll_scheduling:
			Intent intent_scheduling = new Intent(this, MySchedulingActivity.class);
			startActivity(intent_scheduling);
			break;
		case R.id.ll_setting:
			Intent intent_set = new Intent(this, SetActivity.class);
			startActivity(intent_set);
			break;
		default:
			break;
		}

	}

	// 取消订单处理
	public void cancelOrderData(int position, int reason, long id) {
		// With no network the cancel is not sent and no row changes.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
			params.put("id", id + "");
			params.put("reason", reason + "");
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			// Signed last, after the default parameters, so the signature covers the token, id and
			// reason.
			params.put("sign", SignUtil.getFialSign(params));
			GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(UrlBuilder.getInstance()
					.makeRequest("order/cancel"), BaseItem.class, null, cancelOrderListener(),
					DataErrorListener(), params);
			// Tagged so that onDestroy's and a tab switch's cancelAll("cancel") drop it. The update
			// check is untagged and is not cancelled.
			gsonRequest.setTag("cancel");
			mRequestQueue.add(gsonRequest);
			// Saved for cancelOrderListener, which removes this row on success.
			delPosition = position;
			dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
		}
	}

	private Response.Listener<BaseItem> cancelOrderListener() {
		return new Response.Listener<BaseItem>() {
			@Override
			public void onResponse(final BaseItem response) {
				ProgressDialogUtils.Close(dialog);
				// The server's message is shown whatever the code.
				ToastUtils.ShowShort(MainActivity.this, response.message);
				if (response.code == 0) {
					// 取消成功
					orderList.remove(delPosition);
					orderAdatpter.notifyDataSetChanged();
					// The header count has no separate field, so its text is parsed, decremented
					// and written back; for example 5 becomes 4.
					int orderCount = Integer.parseInt(tv_order_count.getText().toString().trim());
					orderCount--;
					tv_order_count.setText(orderCount + "");
				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					ShowLoginUtils.showLogin(MainActivity.this);
				}
			}
		};
	}

	// 获取订单列表
	public void loadTodayOrderInfo(int today, int pageIndex) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
		params.put("today", today + "");
		// Page size 10 matches the fewer-than-10 test in the listener that ends paging.
		params.put("pagesize", 10 + "");
		params.put("pageindex", pageIndex + "");
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		params.put("sign", SignUtil.getFialSign(params));
		GsonRequestPost<OrderListBean> gsonRequest = new GsonRequestPost<OrderListBean>(UrlBuilder.getInstance()
				.makeRequest("order/list"), OrderListBean.class, null, loadTodayOrderListener(),
				DataErrorListener(), params);
		gsonRequest.setTag("cancel");
		mRequestQueue.add(gsonRequest);
		// Pull gestures show their own indicator, so the blocking dialog is used only for the
		// first load and tab switches.
		if (!isRefresh) {
			dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
		}
	}

	private Response.Listener<OrderListBean> loadTodayOrderListener() {
		return new Response.Listener<OrderListBean>() {
			@Override
			public void onResponse(final OrderListBean response) {
				// 更新最后刷新时间
				stringDate = DataFormatUtils.getStringDate();
				lv_order.setLastUpdatedLabel("最后更新:" + stringDate);
				// 调用异步类
				new FinishRefresh().execute();

				ProgressDialogUtils.Close(dialog);
				if (response.code == 0) {
					// 获取数据成功
					if (response.data != null) {
						// pageIndex still holds the page just requested, since it is raised only
						// at the end of this block.
						if (pageIndex != 1) {
							ViewUtils.textViewAnimation(refresh_Textview_buttom, "更新完成" + response.data.orders.currentcount
									+ "条数据", 1);
						} else {
							// A pull-down answer for page 1 replaces the list; a tab switch has
							// already cleared it, and the first load starts empty.
							if (isRefresh) {
								orderList.clear();
								ViewUtils.textViewAnimation(refresh_Textview, "加载数据完毕", 0);
							}
						}

						// Example: page 1 returns 10 orders, so paging continues and pageIndex
						// becomes 2; page 2 returns 4, so iscontinue turns false and the next
						// pull-up only shows the no-data hint.
						if (response.data.orders.currentcount < 10) {
							iscontinue = false;
						}
						
						if (isToday) {
							 tv_order.setText("今日订单数：");
							 // topcount fills the header count in both tabs; only the label
							 // differs.
							 tv_order_count.setText(String.valueOf(response.data.topcount));
						}else {
							tv_order.setText("已接诊患者数：");
							 tv_order_count.setText(String.valueOf(response.data.topcount));
						}
						// Orders are appended, so earlier pages stay above the new one.
						orderList.addAll(response.data.orders.datalist);
						orderAdatpter.setData(orderList,isToday);
						orderAdatpter.notifyDataSetChanged();
						pageIndex++;
					}

				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					ShowLoginUtils.showLogin(MainActivity.this);
				}
				// Reset on every answer, including error codes, so the next tab switch shows the
				// dialog again.
				isRefresh = false;
			}
		};
	}

	private ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shared by the list and cancel requests: it stops the pull indicator and dialog
				// after a failure, while pageIndex is left unchanged so the same page is requested
				// again next time.
				isRefresh = false;
				// 调用异步类
				new FinishRefresh().execute();
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two back presses within 2000 ms exit; for example, a press 1500 ms after the hint
			// finishes the activity, while one 2500 ms later shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtils.ShowShort(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default back handling never runs for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries an intent counts as a finished evaluation.
		if (resultCode == Activity.RESULT_OK&&data!=null) {
			switch (requestCode) {
			case 100:
				// Removes the row saved in haveOrder or cancelOrEvaluate and lowers the header
				// count the same way as a successful cancel.
				orderList.remove(evaluatePosition);
				orderAdatpter.notifyDataSetChanged();
				int orderCount = Integer.parseInt(tv_order_count.getText().toString().trim());
				orderCount--;
				tv_order_count.setText(orderCount + "");
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void cancelOrder(final int postion, final long id) {
		// The two sheet items send cancel reason codes 1 and 10 to cancelOrderData.
		new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem("和患者协商", SheetItemColor.Black, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cancelOrderData(postion, 1, id);
					}
				}).addSheetItem("其他原因", SheetItemColor.Black, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cancelOrderData(postion, 10, id);
					}
				}).show();
	}

	@Override
	public void haveOrder(int position, long id) {
		// 评价
		evaluatePosition=position;
		Intent intent = new Intent(this, EvaluateActivity.class);
		intent.putExtra("id", id);
		startActivityForResult(intent, 100);

	}

	@Override
	public void cancelOrEvaluate(int position, long id, int status) {
		// Status 0 opens the cancel screen, status 1 does nothing, and any other status opens the
		// evaluation screen for result.
		if (status == 0) {
			// 接受订单，则取消
			Intent intent = new Intent(this, CancelOrderActivity.class);
			// The whole order at this list index is passed as a JSON string extra.
			OrderBean order_bean = orderList.get(position);
			Gson gson = new Gson();
			String json_str = gson.toJson(order_bean);
			intent.putExtra("json", json_str);
			startActivity(intent);
		} else if (status == 1) {
			// 已取消的订单，不做处理
		} else {
			// 评价
			evaluatePosition=position;
			Intent intent = new Intent(this, EvaluateActivity.class);
			intent.putExtra("id", id);
			startActivityForResult(intent, 100);
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		lv_order.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 下拉刷新
		lv_order.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");// 释放更新
		lv_order.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");// 正在刷新

		// A pull-down restarts at page 1 with paging re-enabled; isRefresh makes the answer
		// replace the list.
		pageIndex = 1;
		isRefresh = true;
		iscontinue = true;
		loadTodayOrderInfo(today, pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		lv_order.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");// 下拉刷新
		lv_order.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");// 释放更新
		lv_order.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新...");// 正在刷新

		// With paging still open it requests pageIndex, the page after the last one loaded;
		// otherwise it shows the no-data labels and only ends the pull indicator.
		if (iscontinue) {
			lv_order.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			lv_order.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多...");
			lv_order.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			isRefresh = true;
			loadTodayOrderInfo(today, pageIndex);
		} else {
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
			lv_order.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦");
			lv_order.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦");
			lv_order.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦");
			// Without a request there is no listener to end the refresh, so it is ended here.
			new FinishRefresh().execute();
		}

	}

	/**
	 * Has an empty background step; its only effect is to call onRefreshComplete on the main
	 * thread once the current callback has finished.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			lv_order.onRefreshComplete();
		}
	}

}
