/*
 * Lists team members' order submissions in item_team_order rows. Each entry holds a "User" map,
 * used for the avatar, nickname and level badge, and an "Order" map, used for the review status
 * icon, amount and add time. The adapter keeps the list reference it was given, so the caller
 * changes that list and then notifies the adapter.
 */
package com.lanterix.tanghulu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.kits.Apps;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.utils.JRMap;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.util.List;

public class TeamOrderAdapter extends BaseAdapter{

	private LayoutInflater mInflater;  
	private List<PathMap> list; 
	private Context context;
	public TeamOrderAdapter(Context context, List<PathMap> list){
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = convertView != null ? convertView : mInflater
				.inflate(R.layout.item_team_order, null);

		// Both nested maps are wrapped in JRMap so the row can read typed values such as getInt
		// from them.
		JRMap User = new JRMap(list.get(position).getPathMap("User"));
		JRMap Order = new JRMap(list.get(position).getPathMap("Order"));

		CircularImage bigthumb = ViewHolder.get(convertView, R.id.bigthumb);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_level = ViewHolder.get(convertView, R.id.tv_level);
		ImageView iv_status = ViewHolder.get(convertView, R.id.iv_status);
		TextView tv_his = ViewHolder.get(convertView, R.id.tv_his);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		
		// Without a cover the default avatar replaces a previous user's picture on a recycled row.
		if (User.getString("Cover") != null && !User.getString("Cover").isEmpty()) {
			ImageLoader.getInstance().displayImage(Apps.imageUrl(User.getString("Cover")),
					bigthumb);
		} else {
			// Cancelling the pending load keeps an image requested for an earlier row from
			// arriving later and covering the default icon.
			ImageLoader.getInstance().cancelDisplayTask(bigthumb);
			bigthumb.setImageResource(R.drawable.icon_default);
		}
		
		tv_name.setText(User.getString("NickName"));
		tv_level.setText("LV" + User.getString("VipLevel"));
		
		// Any status other than 1 to 3 shows the layout's icon, not one left by a previous use.
		int status = Order.getInt("Status");//订单状态(1等待审核,2审核通过,3审核未通过)
		// Status 1 shows the waiting icon, 2 the passed icon and 3 the rejected icon.
		if (status == 1) {
			iv_status.setImageResource(R.drawable.icon_authing);
		} else if (status == 2) {
			iv_status.setImageResource(R.drawable.icon_pass);
		} else if (status == 3) {
			iv_status.setImageResource(R.drawable.icon_unpass);
		} else {
			iv_status.setImageResource(R.drawable.icon_authing);
		}
		
		// The price is shown as returned, with the unit appended.
		tv_his.setText("报单金额  :" + Order.getString("Price") + "万");
		tv_time.setText(Order.getString("AddTime"));
		// Same badge thresholds as the other adapters: below 2, 10, 15, else top; only the top
		// tier turns the text yellow, the others keep the layout's white.
		tv_level.setTextColor(Color.WHITE);
		if (User.getInt("VipLevel") < 2) {
			tv_level.setBackgroundResource(R.drawable.vip2);
		} else if (User.getInt("VipLevel") < 10) {
			tv_level.setBackgroundResource(R.drawable.vip10);
		} else if (User.getInt("VipLevel") < 15) {
			tv_level.setBackgroundResource(R.drawable.vip15);
		} else {
			tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
			tv_level.setTextColor(Color.parseColor("#ffeb00"));
		}
		
		return convertView;
	}

}
