package com.lanterix.tanghulu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.kits.Apps;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.utils.Utils;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.util.List;

/**
 * Adapter for the friend list, showing the avatar, nickname, VIP level badge and the time each
 * friend was added.
 */
public class MyFriendAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PathMap> list;
	private Context context;

	public MyFriendAdapter(Context context, List<PathMap> list) {
		mInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_friend, null);
		}
		
		
		CircularImage bigthumb = ViewHolder.get(convertView, R.id.bigthumb);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_level = ViewHolder.get(convertView, R.id.tv_level);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		
		
		// The default avatar shows until the cover loads, and stays when there is none.
		bigthumb.setImageResource(R.drawable.icon_default);
		ImageLoader.getInstance().displayImage(Apps.imageUrl(list.get(position).getString("Cover")),bigthumb);
		tv_name.setText(list.get(position).getString("NickName"));
		tv_level.setText("LV"+ list.get(position).getString("VipLevel"));
		tv_time.setText(Utils.getTime(list.get(position).getString("AddTime")));
		
	    int level = list.get(position).getInt("VipLevel");
		// The badge background is chosen by VIP level: below 2, below 10, below 15, or 15 and
		// above. For example, level 12 gets vip15.
		tv_level.setTextColor(Color.WHITE);
		if(level < 2){
			tv_level.setBackgroundResource(R.drawable.vip2);
		}
		else if(level < 10){
			tv_level.setBackgroundResource(R.drawable.vip10);
		}
		else if(level < 15){
			tv_level.setBackgroundResource(R.drawable.vip15);
		}
		else {
			tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
			// Only the top tier turns the text yellow; the white set above undoes it on a recycled
			// row bound to a lower level.
			tv_level.setTextColor(Color.parseColor("#ffeb00"));

		}
		return convertView;
	}
	
}
