/*
 * Binds a list of OrderBean records to rows of item_list_order_today and passes row button taps on
 * to a host-supplied BtnClickListener. getView reuses rows through a ViewHolder kept as the view's
 * tag. It fills the text fields, then uses the order's status to decide which controls show. The
 * host must call setListener before any status, cancel or treat button is tapped, because those
 * click handlers call mListener directly. setData swaps the list and the isToday flag that decides
 * what the first text field shows.
 */
package net.kk.finddoctor.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.bean.OrderBean;
import net.kk.finddoctor.doctor.view.AlertDialog;

public class OrderListAdapter extends BaseAdapter {
	 Context mContext;
	 BtnClickListener mListener;
	 List<OrderBean> bean_list = new ArrayList<OrderBean>();
	 /**
	  * Stays false until setData sets it, so rows bound after the constructor alone show the visit
	  * date, not the status text.
	  */
	 private boolean isToday;
	public OrderListAdapter(Context context,List<OrderBean> list){
		mContext = context;
		bean_list = list;
	}
	public void setListener(BtnClickListener listener ){
		mListener = listener;
	}
	/**
	 * Keeps the given list reference rather than copying it, and does not call
	 * notifyDataSetChanged itself.
	 */
	public void setData(List<OrderBean> list,boolean isToday){
		bean_list = list;
		this.isToday = isToday;
	};
	@Override
	public int getCount() {
		return bean_list.size();
	}

	@Override
	public Object getItem(int position) {
		return bean_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is being recycled, so one is inflated and its child
		// views are cached in a ViewHolder on the tag; recycled rows then skip findViewById.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_list_order_today, null);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.doctor_name = (TextView)convertView.findViewById(R.id.doctor_name);
			holder.doctor_type = (TextView)convertView.findViewById(R.id.doctor_type);
			holder.subscribe_time = (TextView)convertView.findViewById(R.id.subscribe_time);
			holder.cancel_order =  (Button)convertView.findViewById(R.id.cancel_order);
			holder.already_treat = (Button)convertView.findViewById(R.id.already_treat);
			holder.iv_call = (ImageView)convertView.findViewById(R.id.iv_call);
			holder.ll_btn = (LinearLayout)convertView.findViewById(R.id.ll_btn);
			holder.ll_layout = (LinearLayout)convertView.findViewById(R.id.ll_layout);
			holder.btn_status = (Button)convertView.findViewById(R.id.btn_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The text and listener bindings below run on every call, recycled rows included, so those
		// fields never keep the previous order's values.
		final OrderBean bean = bean_list.get(position);
		// Today's list shows the status description in the time slot, and other lists show the
		// visit date there.
		if(isToday){
			holder.tv_time.setText(bean.statusdescription);
		}else{
			holder.tv_time.setText(bean.visitdate);
		}
		holder.doctor_name.setText(bean.username);
		holder.doctor_type.setText(bean.deptname);
		holder.subscribe_time.setText(bean.visittime);
		holder.ll_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		// Listeners are rebuilt on each bind so their closures capture this row's bean and
		// position, not those of the order the recycled view last showed; the phone icon opens a
		// non-cancelable dialog with the mobile number padded by blank lines.
		holder.iv_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog(mContext).builder()
						.setMsg("\n"+bean.mobile+"\n")
						.setCancelable(false)
						.setPositiveButton("呼叫", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_CALL with a tel: URI places the call directly, which
								// Android allows only when the app holds the CALL_PHONE
								// permission.
								Intent intent =
										new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+(bean.mobile)));
								mContext.startActivity(intent);
							}
						})
						.setNegativeButton("取消",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
			}
		});
		// Statuses 0 and 2 show btn_status with a fixed label on order_info_bg. Status 1 shows the
		// status description on a transparent background (#00000000 is ARGB with zero alpha).
		// Status 3 hides btn_status and shows the ll_btn group instead.
		switch (bean.status) {
		case 0:
			holder.ll_btn.setVisibility(View.GONE);
			holder.btn_status.setVisibility(View.VISIBLE);
			holder.btn_status.setText("查看原因");
			holder.btn_status.setBackgroundResource(R.drawable.order_info_bg);
			break;
		case 1:
			holder.ll_btn.setVisibility(View.GONE);
			holder.btn_status.setVisibility(View.VISIBLE);
			holder.btn_status.setText(bean.statusdescription);
			holder.btn_status.setBackgroundColor(Color.parseColor("#00000000"));
			break;
		case 2:
			holder.ll_btn.setVisibility(View.GONE);
			holder.btn_status.setVisibility(View.VISIBLE);
			holder.btn_status.setText("点击评价");
			holder.btn_status.setBackgroundResource(R.drawable.order_info_bg);
			break;
		case 3:
			holder.ll_btn.setVisibility(View.VISIBLE);
			holder.btn_status.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Only statuses 0 to 2 are forwarded, with the status passed along so the listener can
		// tell the cases apart; under status 3 this button is hidden anyway.
		holder.btn_status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bean.status==0 || bean.status==1 || bean.status==2){
					mListener.cancelOrEvaluate(position,bean.id,bean.status);
				}
			}
		});
		// Both button handlers report the row position, which indexes bean_list, and the order id.
		holder.cancel_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.cancelOrder(position,bean.id);
			}
		});
		holder.already_treat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.haveOrder(position,bean.id);
			}
		});
		return convertView;
	}
	
	/**
	 * Holds one row's child views so a recycled row can reuse them without looking them up again.
	 */
	class ViewHolder {
		TextView tv_time;
		TextView doctor_name;
		TextView doctor_type;
		TextView subscribe_time;
		Button cancel_order;
		Button already_treat;
		ImageView iv_call;
		LinearLayout ll_btn;
		LinearLayout ll_layout;
		Button btn_status;
	}
	/**
	 * Implemented by the host screen to act on row taps; each method receives the row position and
	 * the order id.
	 */
	public interface BtnClickListener{
		public void cancelOrder(int postion,long orderID);
		public void haveOrder(int postion,long orderID);
		public void cancelOrEvaluate(int postion,long orderID,int status);
	}
	
}
