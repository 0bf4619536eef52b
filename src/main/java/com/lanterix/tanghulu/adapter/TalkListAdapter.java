/*
 * Renders a two-sided chat history in which each PathMap carries the keys mine, cover, text, time
 * and userid. The mine flag decides whether the row shows the right-hand "me" layout or the
 * left-hand "other" layout, and the cover goes to the avatar on that side. The time is formatted
 * by transferLongToDate. Tapping the other party's avatar opens PersonalInforActivity with that
 * item's userid.
 */
package com.lanterix.tanghulu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.kits.Apps;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.personal.PersonalInforActivity;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TalkListAdapter extends BaseAdapter {
	private List<PathMap> list;
	private LayoutInflater mInflater;
	private Context context;
	
	public TalkListAdapter(Context context, List<PathMap> list) {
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
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.item_talk_list, null);
		 }
		 
		 CircularImage otherthumb = ViewHolder.get(convertView, R.id.otherthumb);
		 CircularImage minethumb = ViewHolder.get(convertView, R.id.minethumb);
		 LinearLayout layout_other = ViewHolder.get(convertView, R.id.layout_other);
		 RelativeLayout layout_me = ViewHolder.get(convertView, R.id.layout_me);
		 TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		 TextView tv_other = ViewHolder.get(convertView, R.id.tv_other);
		 TextView tv_mine = ViewHolder.get(convertView, R.id.tv_mine);
		 
		 // The cover is read once and applied to whichever avatar the mine flag selects. These
		 // keys are lower-case, unlike the capitalised keys used by the other adapters.
		 String cover = list.get(position).getString("cover");
		 // Both layouts get an explicit visibility on every bind, because a recycled row may last
		 // have shown the opposite side.
		 if(list.get(position).getBoolean("mine")){
			 layout_other.setVisibility(View.GONE);
			 layout_me.setVisibility(View.VISIBLE);
			 
			 // An empty or missing cover skips loading and shows the default avatar instead of the
			 // reused view's earlier image.
			 if (cover != null && !cover.isEmpty()){
				 ImageLoader.getInstance().displayImage(Apps.imageUrl(cover), minethumb);
			 }else{
				 ImageLoader.getInstance().cancelDisplayTask(minethumb);
				 minethumb.setImageResource(R.drawable.icon_default);
			 }
			 
			 tv_mine.setText(list.get(position).getString("text"));
		 }else{
			 layout_other.setVisibility(View.VISIBLE);
			 layout_me.setVisibility(View.GONE);
			 
			 if (cover != null && !cover.isEmpty()){
				 ImageLoader.getInstance().displayImage(Apps.imageUrl(cover), otherthumb);
			 }else{
				 ImageLoader.getInstance().cancelDisplayTask(otherthumb);
				 otherthumb.setImageResource(R.drawable.icon_default);
			 }
			 tv_other.setText(list.get(position).getString("text"));
		 }
		 
		 // time is read as epoch milliseconds and boxed to Long for transferLongToDate.
		 tv_time.setText(transferLongToDate(list.get(position).getLong("time")));
		 
		 // A new listener replaces the old one on each bind, so the captured final position always
		 // matches the item this row now shows. Only otherthumb gets a listener; the user's own
		 // avatar does nothing when tapped.
		 otherthumb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The id travels under the key "userid", which is the key PersonalInforActivity
				// reads from its extras.
				bundle.putString("userid", list.get(position).getString("userid"));
				context.startActivity(new Intent(context, PersonalInforActivity.class).putExtras(bundle));
			}
		 });
				
		return convertView;
	}
	
	/**
	 * 时间戳转时间函数
	 */
	private String transferLongToDate(Long millSec){
		// A fresh formatter is built on each call, so no SimpleDateFormat instance is shared
		// between calls. The pattern gives a 24-hour time to the minute in the device's default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(millSec);
		return sdf.format(date);
	}
}
