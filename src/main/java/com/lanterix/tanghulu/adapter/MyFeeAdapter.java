/*
 * Binds PathMap records to fee rows, each holding a product "Document", a list of "Orders" and an
 * optional "Group". getView inflates item_my_fee_1st when nothing is recycled, clears the bottom
 * container and adds one item_my_fee_2nd child per order. Each child shows the customer, time,
 * rebate price and status icon, and opens TeamOrderDetailsActivity with its OrderId. The type
 * given to setType chooses between two looks. Personal or fee rows show the product name with the
 * order icons visible. Other rows show the group title with the product name in brackets below and
 * the order icons hidden.
 */
package com.lanterix.tanghulu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.team.TeamOrderDetailsActivity;
import com.lanterix.tanghulu.utils.JRMap;
import com.lanterix.tanghulu.utils.Utils;

import java.util.List;

public class MyFeeAdapter extends BaseAdapter {
	/**
	 * TYPE_FEE and TYPE_PERSONAL produce the same look; TYPE_CAPTAIN, TYPE_MEMBER and any other
	 * value take the group path.
	 */
	public static final int TYPE_FEE = 4;
	public static final int TYPE_PERSONAL = 1;
	public static final int TYPE_CAPTAIN = 2;
	public static final int TYPE_MEMBER = 3;
	/**
	 * The starting value 0 matches no constant, so rows are bound as group rows until setType says
	 * otherwise.
	 */
	private int type = 0;
	
	
	private LayoutInflater mInflater;
	private List<PathMap> list;
	private Context context;

	public MyFeeAdapter(Context context, List<PathMap> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Only stores the value; rows already on screen keep their old look until they are bound
	 * again.
	 */
	public void setType(int type){
		this.type = type;
	}
	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_fee_1st, null);
		}
		final JRMap Document = new JRMap (list.get(position).getPathMap("Document"));
		List<PathMap> Order = list.get(position).getList("Orders", PathMap.class);
		// A null Group makes a group-type row fall back to the plain product name.
		PathMap Group = list.get(position).getPathMap("Group");
		
		TextView tv_productname = ViewHolder.get(convertView, R.id.tv_productname);
		TextView tv_below = ViewHolder.get(convertView, R.id.tv_below);
		LinearLayout linear_right = ViewHolder.get(convertView, R.id.linear_right);
		LinearLayout linear_bottom = ViewHolder.get(convertView, R.id.linear_bottom);
		
		
		tv_productname.setText(Document.getString("Name"));
		
		// A recycled row still holds the previous record's order children; without clearing,
		// orders would pile up across binds.
		linear_bottom.removeAllViews();
		for(int i = 0; i < Order.size(); i++){
			View view = View.inflate(context, R.layout.item_my_fee_2nd, null);
			// The OrderId travels in the tag, so the click handler reads the id from whichever
			// child was tapped.
			view.setTag(Order.get(i).getString("OrderId"));
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			TextView tv_customername = (TextView) view.findViewById(R.id.tv_customername);
			ImageView iv_order_status = (ImageView) view.findViewById(R.id.iv_status);
			tv_customername.setText(Order.get(i).getString("CustomerName"));
			tv_time.setText(Utils.getTime(Order.get(i).getString("UpdateTime")));
			tv_price.setText(Order.get(i).getString("RebatePrice"));
			
			// Statuses 1 and 3 share the authing icon. Each child is freshly inflated, so a status
			// outside 1 to 6 shows the layout's default icon rather than a stale one.
			int status = Order.get(i).getInt("Status");
			if(status == 1){
				iv_order_status.setImageResource(R.drawable.icon_authing);
			}
			else if(status == 2){
				iv_order_status.setImageResource(R.drawable.status2);
			}else if(status == 3){
				iv_order_status.setImageResource(R.drawable.icon_authing);
			}else if(status == 4){
				iv_order_status.setImageResource(R.drawable.status4);
			}else if(status == 6){
				iv_order_status.setImageResource(R.drawable.team_091);
			}
			else if(status == 5){
				iv_order_status.setImageResource(R.drawable.icon_fee);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("OrderId", v.getTag().toString());
					context.startActivity(new Intent(context,TeamOrderDetailsActivity.class)
					.putExtras(bundle));
				 }
			});
			linear_bottom.addView(view);
			if(type == TYPE_PERSONAL || type == TYPE_FEE)
				iv_order_status.setVisibility(View.VISIBLE);
			else{
				// Icons are hidden only when a group exists, so a group-type row without a Group
				// keeps them at the layout's visibility.
				if(Group != null)
					iv_order_status.setVisibility(View.GONE);
			}
		}
		
		 
		 // Personal and fee rows hide the secondary line and right panel whether or not a Group is
		 // present.
		 if(type == TYPE_PERSONAL || type == TYPE_FEE) {
			 tv_below.setVisibility(View.GONE);
			 linear_right.setVisibility(View.GONE);
		 }else{
			 if(Group != null){
				 linear_right.setVisibility(View.VISIBLE);
				 // Overrides the product name set earlier with the group title.
				 tv_productname.setText(Group.getString("Title"));
				 // E.g. a Name of "Fund A" shows as "[Fund A]" under the group title.
				 tv_below.setText("["+Document.getString("Name")+"]");
				 tv_below.setVisibility(View.VISIBLE);
			 }else{
				 tv_below.setVisibility(View.GONE);
				 linear_right.setVisibility(View.GONE);
			 }
		 }
		return convertView;
	}
	
}
