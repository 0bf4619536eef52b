/*
 * Binds each PathMap in a list to an item_talk row that shows an avatar, a nickname, a formatted
 * update time, a message and a VIP level badge. The adapter holds the caller's list by reference.
 * getCount reports zero while that list is null. getView reuses the recycled row when one is
 * passed in, looks up its children through ViewHolder.get, and overwrites every field on every
 * call, so nothing from the previous item stays visible.
 */
package com.lanterix.tanghulu.adapter;

import android.annotation.SuppressLint;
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
import com.lanterix.tanghulu.utils.Utils;

import java.util.List;

import org.nutz.lang.Strings;

public class TalkAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to the list show up on the next redraw.
	 * getView reads it without a null check; the list view only asks for positions below getCount,
	 * which is zero when the list is null.
	 */
	private List<PathMap> list;
	private LayoutInflater mInflater;
	private Context context;
	
	public TalkAdapter(Context context, List<PathMap> list) {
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
		return  list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.item_talk, null);
		 }
		
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_level = ViewHolder.get(convertView, R.id.tv_level);
		ImageView bigthumb = ViewHolder.get(convertView, R.id.bigthumb);
		
		// The avatar is loaded only when Cover has text; a row with no cover shows the default
		// avatar, not the image its view held before.
		if(!Strings.isEmpty(list.get(position).getString("Cover"))){
			ImageLoader.getInstance().displayImage(Apps.imageUrl(list.get(position).getString("Cover")), bigthumb);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(bigthumb);
			bigthumb.setImageResource(R.drawable.icon_default);
		}
		
		tv_name.setText(list.get(position).getString("NickName"));
		tv_time.setText(Utils.getTime(list.get(position).getString("UpdateTime")));
		tv_content.setText(list.get(position).getString("Message"));
		// VipLevel picks the badge tier: level 1 fails "< 2" only if it were 2 or more, so it gets
		// vip2; level 7 gets vip10; level 12 gets vip15; level 15 or higher gets the top tier.
		int level = list.get(position).getInt("VipLevel");
		
		tv_level.setText("LV"+level);
		// White is set before the tier check because a recycled row may still carry the yellow
		// text of a top-tier item.
		tv_level.setTextColor(Color.WHITE);
		if(level < 2){
			tv_level.setBackgroundResource(R.drawable.vip2);
		}else if(level < 10){
			tv_level.setBackgroundResource(R.drawable.vip10);
		}else if(level < 15){
			tv_level.setBackgroundResource(R.drawable.vip15);
		}else{
			tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
			// Only this top tier turns the text yellow.
			tv_level.setTextColor(Color.parseColor("#ffeb00"));
		}
		return convertView;
	}

}
