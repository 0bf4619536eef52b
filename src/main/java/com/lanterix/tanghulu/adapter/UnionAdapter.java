/*
 * Renders union rows in item_union from each entry's "Sociaty" map (title, intro, member count)
 * and "User" map (owner's avatar, nickname, level badge). setType picks the list variant, and only
 * TYPE_MINE changes the layout, hiding the owner's details; the other type constants are not
 * checked here. Avatars load through the shared ImageLoader, with a default icon when the cover is
 * blank.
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
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.util.List;

import org.nutz.lang.Strings;

public class UnionAdapter extends BaseAdapter{

	private LayoutInflater mInflater;  
	private List<PathMap> list; 
	private Context context;
	/**
	 * Defaults to 0 until setType is called; any value other than TYPE_MINE shows the owner's
	 * details.
	 */
	private int type;
	public final static int TYPE_NEWLY = 1;//最新
	public final static int TYPE_MINE = 2;//我的
	public final static int TYPE_JOIN = 3;//加入
	public final static int TYPE_APPLY = 4;//申请
	
	public UnionAdapter(Context context, List<PathMap> list){
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	
	/**
	 * Nothing is redrawn here, so the type has to be set before rows are bound or followed by a
	 * refresh.
	 */
	public void setType(int type)
	{
		this.type = type;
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
		
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = convertView != null ? convertView : mInflater
				.inflate(R.layout.item_union, null);

		// The nested maps are read directly as PathMaps, without the JRMap wrapper the other
		// adapters use.
		PathMap Sociaty = list.get(position).getPathMap("Sociaty");
		PathMap User = list.get(position).getPathMap("User");
		
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_level = ViewHolder.get(convertView, R.id.tv_level);
		TextView tv_union = ViewHolder.get(convertView, R.id.tv_union);
		TextView tv_des = ViewHolder.get(convertView, R.id.tv_des);
		TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
		ImageView iv_captain = ViewHolder.get(convertView, R.id.iv_captain);
		CircularImage bigthumb = ViewHolder.get(convertView, R.id.bigthumb);
		
		tv_name.setText(User.getString("NickName"));
		tv_level.setText("LV" + User.getString("VipLevel"));
		tv_union.setText(Sociaty.getString("Title"));
		tv_des.setText(Sociaty.getString("Intro"));
		// The member count is set as the string stored in the map.
		tv_num.setText(Sociaty.getString("MemberCount"));
		
		// A blank cover skips loading and shows the default avatar instead of a recycled image.
		if (!Strings.isBlank(User.getString("Cover"))) {
			ImageLoader.getInstance().displayImage(Apps.imageUrl(User.getString("Cover")), bigthumb);
		} else {
			// Cancelling the pending load stops a late image for an earlier row from replacing the
			// default icon.
			ImageLoader.getInstance().cancelDisplayTask(bigthumb);
			bigthumb.setImageResource(R.drawable.icon_default);
		}
		// In the "mine" list the owner's avatar, name, level and captain mark are hidden.
		if (type == TYPE_MINE) {
			bigthumb.setVisibility(View.GONE);
			tv_name.setVisibility(View.GONE);
			tv_level.setVisibility(View.GONE);
			iv_captain.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches, so the result never depends on what a recycled
			// view showed before.
			bigthumb.setVisibility(View.VISIBLE);
			tv_name.setVisibility(View.VISIBLE);
			tv_level.setVisibility(View.VISIBLE);
			iv_captain.setVisibility(View.VISIBLE);
		}
		
		// The level is read once and sets the badge: 1 uses vip2, 9 uses vip10, 14 uses vip15, and
		// 15 or more uses the top badge with yellow text.
		int level = User.getInt("VipLevel");
		tv_level.setTextColor(Color.WHITE);
		if (level < 2) {
			tv_level.setBackgroundResource(R.drawable.vip2);
		} else if (level < 10) {
			tv_level.setBackgroundResource(R.drawable.vip10);
		} else if (level < 15) {
			tv_level.setBackgroundResource(R.drawable.vip15);
		} else {
			tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
			tv_level.setTextColor(Color.parseColor("#ffeb00"));
		}
		return convertView;
	}

}
