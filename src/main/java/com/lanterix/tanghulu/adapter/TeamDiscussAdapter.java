/*
 * Binds discussion posts to item_team_discuss rows, showing each post's title, author nickname and
 * level, update time and reply count. Each row reads the author's fields with keys such as
 * "User/NickName" through JRMap. A captain id given through setCaptainId is compared with each
 * author's "User/UserId" to show or hide the captain mark.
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
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.utils.JRMap;

import java.util.List;

public class TeamDiscussAdapter extends BaseAdapter{

	private LayoutInflater mInflater;  
	private List<PathMap> list; 
	private Context context;
	/**
	 * Starts as an empty string so getView can call equals on it before setCaptainId runs; passing
	 * null to setCaptainId would make that call throw.
	 */
	String captainId = "";
	public TeamDiscussAdapter(Context context, List<PathMap> list){
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view shows nothing instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}
	
	/**
	 * Only rows bound after this call see the new id; nothing is redrawn here, so rows already on
	 * screen change only when the caller refreshes the adapter.
	 */
	public void setCaptainId(String captainId)
	{
		this.captainId = captainId;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
		
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; otherwise a new one is inflated with no parent.
		convertView = convertView != null ? convertView : mInflater
				.inflate(R.layout.item_team_discuss, null);
		
		JRMap map = new JRMap(list.get(position));
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_level = ViewHolder.get(convertView, R.id.tv_level);
		ImageView iv_captain = ViewHolder.get(convertView, R.id.iv_captain);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
		
		tv_title.setText(map.getString("Title"));
		tv_name.setText(map.getString("User/NickName"));
		tv_level.setText("LV" + map.getString("User/VipLevel"));
		tv_time.setText(map.getString("UpdateTime"));
		tv_num.setText(map.getString("ReplyCount"));
		
		// Both branches set the visibility, so a recycled row never keeps the mark from the post
		// it showed before.
		if (captainId.equals(map.getString("User/UserId"))) {
			iv_captain.setVisibility(View.VISIBLE);//这个位置如果是队长的userId,显示队长标示
		} else {
			iv_captain.setVisibility(View.INVISIBLE);
		}
		// Badge tiers by level: 1 uses vip2, 9 uses vip10, 14 uses vip15, and 15 or more uses the
		// top badge.
		tv_level.setTextColor(Color.WHITE);
		if (map.getInt("User/VipLevel") < 2) {
			tv_level.setBackgroundResource(R.drawable.vip2);
		} else if (map.getInt("User/VipLevel") < 10) {
			tv_level.setBackgroundResource(R.drawable.vip10);
		} else if (map.getInt("User/VipLevel") < 15) {
			tv_level.setBackgroundResource(R.drawable.vip15);
		} else {
			tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
			// Only the top badge turns the text yellow; the lower ones keep the white set above.
			tv_level.setTextColor(Color.parseColor("#ffeb00"));
		}
		
		return convertView;
	}

}
