/*
 * Shows and edits a doctor's schedule: a signed "schedule/get" request loads the days, each day
 * becomes a tab in a horizontal strip, and the selected day's time slots fill a ListView where a
 * tap toggles a slot. Pressing done sends that day's checked slot ids and its date to
 * "schedule/set". schedulyTimeData is the very list held by the selected day's entry, so toggles
 * stay on that day while the user switches tabs. orgString and orgSize hold a snapshot of that
 * list, and the done button is enabled only while the list differs from it. Extra slots come back
 * from TimePickerActivity and are merged in sorted order.
 */
package net.kk.finddoctor.doctor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.bean.BaseItem;
import net.kk.finddoctor.doctor.bean.ScheduleBean;
import net.kk.finddoctor.doctor.bean.ScheduleBean.ScheduleDay;
import net.kk.finddoctor.doctor.bean.ScheduleBean.ScheduleTime;
import net.kk.finddoctor.doctor.http.ContantsParms;
import net.kk.finddoctor.doctor.http.GsonRequestPost;
import net.kk.finddoctor.doctor.http.SignUtil;
import net.kk.finddoctor.doctor.http.UrlBuilder;
import net.kk.finddoctor.doctor.utils.CheckNetUtils;
import net.kk.finddoctor.doctor.utils.DataFormatUtils;
import net.kk.finddoctor.doctor.utils.LogUtils;
import net.kk.finddoctor.doctor.utils.ProgressDialogUtils;
import net.kk.finddoctor.doctor.utils.ShowLoginUtils;
import net.kk.finddoctor.doctor.utils.ToastUtils;

public class MySchedulingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Stopped in onDestroy, so no further queued requests are dispatched once the screen is gone.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Holds whichever progress dialog was opened last. Every response and error listener closes
	 * it.
	 */
	private Dialog dialog;
	private TextView tv_choosetime;
	private TextView tv_done;
	private TextView tv_date;
	private TextView tv_title;
	private ImageView iv_back;
	private ListView lv_view;
	private MySchedulyTimeAdapter mySchedulyTimeAdapter;
	/**
	 * Set from the server response, one entry per day tab, each carrying its own slot list.
	 */
	private ArrayList<ScheduleDay> schedulyData;
	/**
	 * The selected day's slot list, and the list the adapter draws. Until the first response
	 * arrives it is an empty placeholder.
	 */
	private ArrayList<ScheduleTime> schedulyTimeData;
	/**
	 * The highlighted day tab and its label, plus the label color to restore when another tab is
	 * chosen.
	 */
	private RelativeLayout lastCheckedDay;
	private int lastCheckedColor;
	private TextView lastTextView;
	/**
	 * Index of the selected day tab. Only index 0 is checked for slots that have already passed.
	 */
	private int ChoiceDay;
	/**
	 * Server date string of the selected day, sent with the save request.
	 */
	private String date="";
	private LinearLayout ll_schedulyday;
	/**
	 * Snapshot of the checked ids and list size taken on load, on a day switch and after a
	 * successful save.
	 */
	private String orgString;
	private int orgSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myscheduling);
		mRequestQueue = Volley.newRequestQueue(this);
		schedulyData = new ArrayList<ScheduleBean.ScheduleDay>();
		schedulyTimeData = new ArrayList<ScheduleBean.ScheduleTime>();
		orgString = "";
		BaseApplication.getInstance().addActivity(this);
		initView();
		loadData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
		mRequestQueue.stop();
	}
	private void loadData() {

		// The sign is computed over every other parameter, so it has to be added last.
		Map<String, String> params = new HashMap<String, String>();
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
		params.put("sign", SignUtil.getFialSign(params));

		GsonRequestPost<ScheduleBean> gsonRequest = new GsonRequestPost<ScheduleBean>(UrlBuilder.getInstance()
				.makeRequest("schedule/get"), ScheduleBean.class, null, LoadDataListener(),
				DataErrorListener(), params);
		// 20 second timeout, one retry, backoff multiplier 1.0.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}
	private void initView() {
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_choosetime=(TextView) findViewById(R.id.tv_choosetime);
		tv_choosetime.setOnClickListener(this);
		tv_done=(TextView) findViewById(R.id.tv_done);
		tv_done.setOnClickListener(this);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的排期");
		lv_view=(ListView) findViewById(R.id.lv_view);
		mySchedulyTimeAdapter = new MySchedulyTimeAdapter(this);
		lv_view.setAdapter(mySchedulyTimeAdapter);
		lv_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int checked = schedulyTimeData.get(position).checked;
				boolean checkedPassTime = isPassTime(schedulyTimeData.get(position).id);
				if(checkedPassTime){
					ToastUtils.ShowShort(getApplicationContext(), "不能选择过去时间段");
				}else{
					if(checked==0){
						boolean checkedTimeisRepeat = checkedTimeisRepeat(schedulyTimeData.get(position).id);
						if(checkedTimeisRepeat){
							ToastUtils.ShowShort(getApplicationContext(), "请不要选择重复时间段");
							return;
						}
						tv_done.setEnabled(true);
						schedulyTimeData.get(position).checked = 1;
					}else{
						schedulyTimeData.get(position).checked = 0;
						tv_done.setEnabled(true);
					}
					mySchedulyTimeAdapter.notifyDataSetChanged();
					checkisChanged();
				}
			}
		});
		ll_schedulyday=(LinearLayout) findViewById(R.id.ll_schedulyday);
	}
	/**
	 * The done button stays enabled when the slot count changed, for example after a custom slot
	 * was added. Otherwise it is enabled only when the checked-id string differs from the
	 * snapshot.
	 */
	protected void checkisChanged() {
		LogUtils.logErro("kktest", orgString+"..............");
		String string = getString(schedulyTimeData);
		LogUtils.logErro("kktest", string+"..............");
		LogUtils.logErro("kktest", orgSize+"!!!!!!!!!!!");
		LogUtils.logErro("kktest", schedulyTimeData.size()+"+++++++");

		if(orgSize!=schedulyTimeData.size()){
			tv_done.setEnabled(true);
		}else{
			if(orgString.equals(string)){
				tv_done.setEnabled(false);
			}else{
				tv_done.setEnabled(true);
			}
		}
	}
	/**
	 * Concatenates every checked id with a trailing comma, for example "08001000,14001600,". It
	 * gives "" when nothing is checked, so two states match only when the same ids are checked in
	 * the same order.
	 */
	public String getOrgString(ArrayList<ScheduleTime> timeData) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < timeData.size(); i++) {
			if(timeData.get(i).checked==1){
				String id = timeData.get(i).id;
				sb.append(id+",");
			}
		}
		String ids = sb.toString();
		return ids;
	}
	/**
	 * Reads each item's checked flag: the ListView check states are copied from the flags only for
	 * rows that have been drawn, so rows off screen may still hold the previous day's states.
	 */
	public String getString(ArrayList<ScheduleTime> timeData) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < timeData.size(); i++) {
			if(timeData.get(i).checked==1)
			{
				String id = timeData.get(i).id;
				sb.append(id+",");
			}
		}
		String ids = sb.toString();
		return ids;
	}
	// The id holds the start time (HHmm) followed by the end time.
	protected boolean isPassTime(String id) {
		// Only the first day tab can hold slots in the past. Later days always answer false.
		if(ChoiceDay==0){
			String endTime = id.substring(4);
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			String hourStr = "";
			String minuteStr ="";
			// Builds the current time as HHmm so it compares numerically with the slot end. At
			// 10:05 str is "1005", and slot "08001000" has end 1000, so 1005 > 1000 marks it as
			// passed. A slot ending at the current minute still counts as open.
			if(hour<10){
				hourStr = "0"+hour;
			}else{
				hourStr = hour+"";
			}
			if(minute<10){
				minuteStr = "0"+minute;
			}else{
				minuteStr = minute+"";
			}
			String str = hourStr+minuteStr;  
			LogUtils.logErro("kktest", str);
			int passInt = Integer.parseInt(str);
			int endInt = Integer.parseInt(endTime);
			if(passInt>endInt){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	/**
	 * The tapped slot is still unchecked when this runs, so it is never compared with itself. The
	 * first overlap found returns true.
	 */
	protected boolean checkedTimeisRepeat(String id) {
		ArrayList<ScheduleTime> checkedData = new ArrayList<ScheduleTime>();
		String startTime = id.substring(0,4);
		String endTime = id.substring(4);
		LogUtils.logInfo("kktest", startTime+":"+endTime);
		for (int i = 0; i < schedulyTimeData.size(); i++) {
			ScheduleTime item = schedulyTimeData.get(i);
			if(item.checked==1){
				checkedData.add(item);
			}
		}
		for (int i = 0; i < checkedData.size(); i++) {
			String checkedId = checkedData.get(i).id;
			String checkedStartTime = checkedId.substring(0,4);
			String checkedEndTime = checkedId.substring(4);
			boolean cancontinue = checkedTime(startTime, endTime, checkedStartTime, checkedEndTime);
			if(!cancontinue){
				return true;
			}
		}
		return false;
	}

	// Returns false when the two time ranges overlap; ranges that only touch are allowed.
	private boolean checkedTime(String startTime, String endTime, String checkedStartTime, String checkedEndTime) {
		int start = Integer.parseInt(startTime);
		int end = Integer.parseInt(endTime);
		int checkedStart = Integer.parseInt(checkedStartTime);
		int checkedEnd = Integer.parseInt(checkedEndTime);
		// Example: new 0900–1100 against checked 1000–1200 gives start 900 < 1000 and end 1100 ≥
		// 1000, so false. New 0800–1000 against 1000–1200 matches end == checkedStart, so true.
		boolean Continue = true;
		if((start==checkedEnd)||(end==checkedStart)){
			Continue = true;
		}else{
			if(start<checkedStart){
				if(end<checkedStart){
					Continue = true;
				}else{
					Continue = false;
				}
			}else{
				if(start>checkedEnd){
					Continue = true;
				}else{
					Continue = false;
				}
			}
		}
		return Continue;
	}
	/**
	 * Rebuilds the whole tab strip from schedulyData. It must run after schedulyData is set from
	 * the response.
	 */
	private void showDay() {
		ll_schedulyday.removeAllViews();
		for (int i = 0; i < schedulyData.size(); i++) {
			final int dayIndex = i;
			final ScheduleDay scheduleDay = schedulyData.get(i);
			View view = View.inflate(getApplicationContext(), R.layout.view_schedulyday, null);
			final RelativeLayout rl_bg=(RelativeLayout) view.findViewById(R.id.rl_bg);
			final TextView tv_day=(TextView) view.findViewById(R.id.tv_day);
			tv_day.setText(scheduleDay.dayofweek);
			// Days whose isempty is 0 get a light blue label.
			if(scheduleDay.isempty==0){
				tv_day.setTextColor(getResources().getColor(R.color.kk_LightBlue));
			}
			// A weight of 1 makes the tabs share the strip width equally.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
			view.setLayoutParams(params);
			ll_schedulyday.addView(view);
			// The first tab starts selected. Its label color is saved before it is turned white,
			// so it can be restored later.
			if(i==0){
				rl_bg.setBackgroundResource(R.drawable.myscheduly_checked);
				lastCheckedDay = rl_bg;
				lastTextView = tv_day;
				lastCheckedColor = tv_day.getCurrentTextColor();
				tv_day.setTextColor(getResources().getColor(R.color.white));
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChoiceDay = dayIndex;
					rl_bg.setBackgroundResource(R.drawable.myscheduly_checked);
					// Tapping the tab that is already selected only reapplies its background.
					// Switching days disables done, restores the old tab's label color, and swaps
					// in the new day's list together with a fresh snapshot.
					if(!lastCheckedDay.equals(rl_bg)){
							tv_done.setEnabled(false);
							if (lastCheckedDay != null) {
								lastCheckedDay.setBackgroundResource(0);
								lastTextView.setTextColor(lastCheckedColor);
							}
							lastCheckedDay = rl_bg;
							lastTextView = tv_day;
							lastCheckedColor = tv_day.getCurrentTextColor();
							tv_day.setTextColor(getResources().getColor(R.color.white));
							tv_date.setText(changeToDate(schedulyData.get(dayIndex).date)+ " 周" +schedulyData.get(dayIndex).dayofweek);
							schedulyTimeData = schedulyData.get(dayIndex).list;
							orgString = getOrgString(schedulyTimeData);
							orgSize = schedulyTimeData.size();
							mySchedulyTimeAdapter.setData(schedulyTimeData);
							mySchedulyTimeAdapter.notifyDataSetChanged();
							date = scheduleDay.date;
					}
				}
			});
		}
	}
	/**
	 * Draws slot rows from the list reference given to setData, the same list object the activity
	 * edits.
	 */
	public class MySchedulyTimeAdapter extends BaseAdapter {
		private ArrayList<ScheduleTime> mData = new ArrayList<ScheduleBean.ScheduleTime>();
		private Context mContext;
		private LayoutInflater mInflater;

		public MySchedulyTimeAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			this.mInflater = LayoutInflater.from(mContext);
		}

		public void setData(ArrayList<ScheduleTime> mData) {
			this.mData = mData;
		}


		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ScheduleTime scheduleTime = this.mData.get(position);
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_myscheduly, null);
				viewHolder.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
				viewHolder.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The checked flag is pushed into the ListView's check state first, then
			// updateBackground reads that state back to pick the text color and icon.
			viewHolder.tv_view.setText(scheduleTime.text);
			if(scheduleTime.checked==0){
				lv_view.setItemChecked(position, false);
			}else{
				lv_view.setItemChecked(position, true);
			}
			updateBackground(position, viewHolder.tv_view,viewHolder.iv_image);
			// Graying runs after updateBackground, so for a past slot on the first day the gray
			// color replaces the normal text color.
			if(ChoiceDay==0){
				boolean checkedPassTime = isPassTime(scheduleTime.id);
				if(checkedPassTime){
					viewHolder.tv_view.setTextColor(getResources().getColor(R.color.passtimegray));
				}
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView tv_view;
			public ImageView iv_image;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choosetime:
			Intent intent = new Intent(this,TimePickerActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.tv_done:
			// Collects the checked ids of the selected day and drops the trailing comma, giving
			// for example "08001000,14001600". When nothing is checked, ids is "" and the save
			// request still goes out.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < schedulyTimeData.size(); i++) {
				if (schedulyTimeData.get(i).checked == 1) {
					String id = schedulyTimeData.get(i).id;
					sb.append(id+",");
				}
			}
			String ids = sb.toString();
			if(ids.length()!=0){
				ids = ids.substring(0,ids.length()-1);
			}
			LogUtils.logErro("kktest", ids);
			updateTime(ids);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void updateTime(String ids) {
		// A network type of -1 is taken as no connection, so only a toast is shown and nothing is
		// sent.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			
			params.put("ids", ids);
			params.put("date", date);
	
			
			params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
			params.put("sign", SignUtil.getFialSign(params));

			GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(UrlBuilder.getInstance()
					.makeRequest("schedule/set"), BaseItem.class, null, UpdateDataListener(),
					DataErrorListener(), params);
			mRequestQueue.add(gsonRequest);
			dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
		}
	}

	/**
	 * Only the ListView check state is read here, so it must already have been set for this
	 * position.
	 */
	public void updateBackground(int position, TextView tv_view,ImageView iv_image) {
		if (lv_view.isItemChecked(position)) {
			tv_view.setTextColor(getResources().getColor(R.color.kk_LightBlue));
			iv_image.setImageResource(R.drawable.time_checked);
		} else {
			tv_view.setTextColor(getResources().getColor(R.color.textColorDefault));
			iv_image.setImageResource(R.drawable.time_unchecked);
		}
	}
	private Listener<ScheduleBean> LoadDataListener() {
		return new Listener<ScheduleBean>() {
			@Override
			public void onResponse(ScheduleBean response) {
				ProgressDialogUtils.Close(dialog);
				// A code of 0 means success. The first day becomes the selected one, and its list
				// and snapshot are installed. Token codes send the user to the login screen and
				// close this activity.
				if(response.code==0){
					schedulyData = response.data;
					tv_date.setText(changeToDate(schedulyData.get(0).date)+ " 周" +schedulyData.get(0).dayofweek);
					showDay();
					date = schedulyData.get(0).date;
					schedulyTimeData = response.data.get(0).list;
					orgString = getOrgString(schedulyTimeData);
					orgSize = schedulyTimeData.size();
					mySchedulyTimeAdapter.setData(schedulyTimeData);
					mySchedulyTimeAdapter.notifyDataSetChanged();
				}else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					ShowLoginUtils.showLogin(MySchedulingActivity.this);
					finish();
				}
			}
		};
	}
	private Listener<BaseItem> UpdateDataListener() {
		return new Listener<BaseItem>() {
			@Override
			public void onResponse(BaseItem response) {
				// Done is disabled on any response, success or not, and the dialog is closed.
				tv_done.setEnabled(false);
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), response.message);
				if(response.code==0){
					// A new snapshot is taken so that done stays off until the next edit.
					orgString = getOrgString(schedulyTimeData);
					orgSize = schedulyTimeData.size();
					// Sets the color the selected tab will get back when another tab is chosen:
					// light blue if any slot is checked, default otherwise. An empty list leaves
					// it unchanged.
					for (int i = 0; i < schedulyTimeData.size(); i++) {
						if(schedulyTimeData.get(i).checked ==1){
							LogUtils.logErro("kktest", "选中了");
							lastCheckedColor = MySchedulingActivity.this.getResources().getColor(R.color.kk_LightBlue);
							break;
						}else{
							LogUtils.logErro("kktest", "没选中");
							lastCheckedColor = MySchedulingActivity.this.getResources().getColor(R.color.textColorDefault);
						}
					}
				}else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					ShowLoginUtils.showLogin(MySchedulingActivity.this);
					finish();
				}
			}
		};
	}

	/**
	 * Shared by the load and save requests. It closes the dialog and shows a network failure
	 * toast.
	 */
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// The switch is on resultCode, not requestCode, so only a result of 100 carrying data
			// is handled.
			switch (resultCode) {
			case 100:
				String customTime = data.getStringExtra("customTime");
				String customText = data.getStringExtra("customText");
				// A slot whose id equals an existing slot id is refused, whether or not that slot
				// is checked.
				for (int i = 0; i < schedulyTimeData.size(); i++) {
					if (customTime.equals(schedulyTimeData.get(i).id)) {
						ToastUtils.ShowShort(getApplicationContext(), "您已经设置过同样的时间段");
						return;
					}
				}
				// The new slot is added unchecked and then sorted using ScheduleTime's own
				// ordering. The size change makes checkisChanged enable done.
				ScheduleTime scheduleTime = new ScheduleBean().new ScheduleTime();
				scheduleTime.checked = 0;
				scheduleTime.id = customTime;
				scheduleTime.text = customText;
				schedulyTimeData.add(scheduleTime);
				Collections.sort(schedulyTimeData);
				mySchedulyTimeAdapter.setData(schedulyTimeData);
				mySchedulyTimeAdapter.notifyDataSetChanged();
				checkisChanged();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Turns the server date string into a time value and then into the display date through
	 * DataFormatUtils.
	 */
	public String changeToDate(String num){
		long easyDataToTime = DataFormatUtils.easyDataToTime(num);
		String timeToData = DataFormatUtils.timeToData(easyDataToTime);
		return timeToData;
	}
}
