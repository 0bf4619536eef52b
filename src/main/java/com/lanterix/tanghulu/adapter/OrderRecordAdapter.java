/*
 * Binds flat PathMap records to order-record rows. getView reuses or inflates item_order_record,
 * picks the status icon from "Status", then shows the price after a fixed label and the update
 * time as received.
 */
package com.lanterix.tanghulu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;

import java.util.List;

public class OrderRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PathMap> list;
	private Context context;

	public OrderRecordAdapter(Context context, List<PathMap> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView never reads from it.
		return list == null ? 0 : list.size();
	}
	

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order_record, null);
		}
		
		TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		ImageView iv_status = ViewHolder.get(convertView, R.id.iv_status);
		
		// Statuses 1 to 3 have their own icon. Any other value shows the layout's icon, not the image
		// from a recycled row.
		int status = list.get(position).getInt("Status");
		if(status == 1){
			iv_status.setImageResource(R.drawable.icon_authing);
		}
		else if(status == 2){
			iv_status.setImageResource(R.drawable.icon_pass);
		}else if(status == 3){
			iv_status.setImageResource(R.drawable.icon_unpass);
		}else{
			iv_status.setImageResource(R.drawable.icon_authing);
		}
			
		// The label and the price are joined with a tab, e.g. a Price of "5000" shows as
		// "报单金额:\t5000".
		tv_money.setText("报单金额:\t" + list.get(position).getString("Price"));
		// UpdateTime is shown raw, without going through Utils.getTime.
		tv_time.setText(list.get(position).getString("UpdateTime"));
		
		return convertView;
	}
	
}
