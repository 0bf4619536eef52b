/*
 * Shows team members together with their evaluation. Each item holds a User sub-map and an
 * optional Evaluation sub-map. User supplies the avatar, nickname, level badge and a total taken
 * from HistoryYearIncome. A missing or empty Evaluation shows the iv_status icon in place of a
 * star rating; otherwise the rating is parsed from the evaluation's Point text.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.kits.Apps;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.utils.JRMap;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.util.List;

public class TeamCommentAdapter extends BaseAdapter {
	private List<PathMap> list;
	private LayoutInflater mInflater;
	private Context context;

	public TeamCommentAdapter(Context context, List<PathMap> list) {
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_team_comment, null);
		}
		
		// The whole item is wrapped to reach User, while Evaluation is kept as a raw PathMap so
		// that its null and isEmpty checks below apply directly.
		JRMap data = new JRMap(list.get(position));
		JRMap User = new JRMap(data.getPathMap("User"));
		PathMap Evaluation = data.getPathMap("Evaluation");
		
		CircularImage bigthumb = ViewHolder.get(convertView, R.id.bigthumb);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_level = ViewHolder.get(convertView, R.id.tv_level);
		TextView tv_total = ViewHolder.get(convertView, R.id.tv_total);
		ImageView iv_status = ViewHolder.get(convertView, R.id.iv_status);
		RatingBar rating = ViewHolder.get(convertView,R.id.rating);
		
		if (User.getString("Cover") != null && !User.getString("Cover").isEmpty()){
			ImageLoader.getInstance().displayImage(Apps.imageUrl(User.getString("Cover")), bigthumb);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(bigthumb);
			bigthumb.setImageResource(R.drawable.icon_default);
		}
		
		tv_name.setText(User.getString("NickName"));
		tv_level.setText("LV" + User.getString("VipLevel"));
		// The float is truncated by intValue, so 12.9 is displayed as 12 followed by the unit and
		// a trailing space.
		tv_total.setText("队内报单总额:\t" + User.getFloat("HistoryYearIncome").intValue() + "万 ");
		
		// White is applied before the tier check so a recycled top-tier row does not keep its
		// yellow text.
		tv_level.setTextColor(Color.WHITE);
		if(User.getInt("VipLevel") < 2){
			tv_level.setBackgroundResource(R.drawable.vip2);
		}else if(User.getInt("VipLevel") < 10){
			tv_level.setBackgroundResource(R.drawable.vip10);
		}else if(User.getInt("VipLevel") < 15){
			tv_level.setBackgroundResource(R.drawable.vip15);
		}else{
			tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
            tv_level.setTextColor(Color.parseColor("#ffeb00"));
		}
		
		// Both views get an explicit visibility on every bind, because a recycled row may have
		// last shown the other state.
		if(Evaluation == null || Evaluation.isEmpty()){
			iv_status.setVisibility(View.VISIBLE);
			rating.setVisibility(View.GONE);
		}else{
			iv_status.setVisibility(View.GONE);
			rating.setVisibility(View.VISIBLE);
			
			// Point must be present and numeric, because Float.parseFloat throws on null or
			// non-numeric text; for example "4.5" gives four and a half stars.
			rating.setRating(Float.parseFloat(Evaluation.getString("Point")));
		}

		return convertView;
	}
}
