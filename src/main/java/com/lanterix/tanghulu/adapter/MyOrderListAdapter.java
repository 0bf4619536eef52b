/*
 * Binds PathMap records to order-list rows, each built from the record's "Document" (the name) and
 * "Order" (status, add time, customer and price). getView reuses or inflates item_my_order_list,
 * sets the order icon and fee badge from the order status, and then fills in the text. The rows
 * only display data; no click handling is attached here.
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
import com.lanterix.tanghulu.utils.Utils;

import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PathMap> list;
	private Context context;

	public MyOrderListAdapter(Context context, List<PathMap> list) {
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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_order_list, null);
		}
		PathMap Document = list.get(position).getPathMap("Document");
		// Order must be present, because its Status is read right away with getInt.
		PathMap Order = list.get(position).getPathMap("Order");
		
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_order_name = ViewHolder.get(convertView, R.id.tv_order_name);
		TextView tv_personal_name = ViewHolder.get(convertView, R.id.tv_personal_name);
		TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
		ImageView iv_order_status = ViewHolder.get(convertView, R.id.iv_order_status);
		ImageView iv_fee_status = ViewHolder.get(convertView, R.id.iv_fee_status);
		
 		 int status = Order.getInt("Status");
         // The fee badge is cleared on every bind and shown only for status 5. Statuses 2, 4 and 5
         // share the same order icon; other values show the layout's icon.
         iv_fee_status.setVisibility(View.GONE);
		if(status == 1){
			iv_order_status.setImageResource(R.drawable.icon_authing);
		}
		else if(status == 2){
			iv_order_status.setImageResource(R.drawable.status2);
		}else if(status == 3){
			iv_order_status.setImageResource(R.drawable.status3);
		}else if(status == 4){
			// Status 4 reuses the status2 icon instead of having its own.
			iv_order_status.setImageResource(R.drawable.status2);
		}else if(status == 5){
			iv_fee_status.setVisibility(View.VISIBLE);
			iv_order_status.setImageResource(R.drawable.status2);
		}else{
			iv_order_status.setImageResource(R.drawable.icon_authing);
		}
		
		tv_order_name.setText(Document.getString("Name"));
		// AddTime goes through Utils.getTime before display.
		tv_time.setText(Utils.getTime(Order.getString("AddTime")));
		// The customer name is passed through with no fallback text.
		tv_personal_name.setText(Order.getString("CustomerName"));

		// Price is shown as received, with no formatting or unit.
		tv_money.setText(Order.getString("Price"));
		return convertView;
	}
	
}
