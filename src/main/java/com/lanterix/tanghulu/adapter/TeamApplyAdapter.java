/*
 * Lists the users who applied to join a team. Each row shows the applicant's User sub-map (avatar,
 * level badge, team count, rating, results) and offers refuse and agree buttons. Each button posts
 * the item's GroupUserId to its own endpoint through HttpKit. The request uses the header and base
 * arguments supplied by the static JRToneBaseActivity.instance. The outcome is reported only as a
 * toast; the adapter's list is not changed either way.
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
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.utils.JRMap;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.util.List;

public class TeamApplyAdapter extends BaseAdapter {
	private List<PathMap> list;
	private LayoutInflater mInflater;
	private Context context;

	public TeamApplyAdapter(Context context, List<PathMap> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_team_apply, null);
		}
		
		// Only the User sub-map is wrapped. getFloat on the wrapper returns a boxed Float, as the
		// intValue calls below show.
		JRMap data = new JRMap(list.get(position).getPathMap("User"));
		// The id is declared final so that both click listeners can capture it; each bind captures
		// the id of the item the row now shows.
		final String GroupUserId = list.get(position).getString("GroupUserId");
		
		CircularImage bigthumb = ViewHolder.get(convertView, R.id.bigthumb);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_level = ViewHolder.get(convertView, R.id.tv_level);
		ImageView iv_captain = ViewHolder.get(convertView, R.id.iv_captain);
		RatingBar rating = ViewHolder.get(convertView, R.id.rating);
		TextView tv_des = ViewHolder.get(convertView, R.id.tv_des);
		TextView tv_his = ViewHolder.get(convertView, R.id.tv_his);
		TextView tv_year = ViewHolder.get(convertView, R.id.tv_year);
		TextView tv_refuse = ViewHolder.get(convertView, R.id.tv_refuse);
		TextView tv_agree = ViewHolder.get(convertView, R.id.tv_agree);
		
		if (data.getString("Cover") != null && !data.getString("Cover").isEmpty()){
			ImageLoader.getInstance().displayImage(Apps.imageUrl(data.getString("Cover")), bigthumb);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(bigthumb);
			bigthumb.setImageResource(R.drawable.icon_default);
		}
		
		tv_name.setText(data.getString("NickName"));
		tv_level.setText("LV" + data.getString("VipLevel"));
		// intValue truncates toward zero, so an Experience of 3.7 is shown as 3.
		tv_des.setText("共参加" + data.getFloat("Experience").intValue() + "队伍");
		// INVISIBLE keeps the captain badge's space in the layout, unlike GONE; on this screen the
		// badge is never shown.
		iv_captain.setVisibility(View.INVISIBLE);
		
		rating.setRating(data.getFloat("MemberPoint"));
		tv_his.setText("历史业绩  :" + data.getString("Point") + "万");
		tv_year.setText("历史年化收益  " + data.getString("HistoryYearIncome") + "%");
		
		// Reset to white first so a recycled top-tier row does not keep its yellow text; the
		// thresholds 2, 10 and 15 match the other badges.
		tv_level.setTextColor(Color.WHITE);
		if(data.getInt("VipLevel") < 2){
			tv_level.setBackgroundResource(R.drawable.vip2);
		}else if(data.getInt("VipLevel") < 10){
			tv_level.setBackgroundResource(R.drawable.vip10);
		}else if(data.getInt("VipLevel") < 15){
			tv_level.setBackgroundResource(R.drawable.vip15);
		}else{
			tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
            tv_level.setTextColor(Color.parseColor("#ffeb00"));
		}
		
		// Both listeners are replaced on each bind, so a recycled row never posts the previous
		// item's GroupUserId.
		tv_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRefuse(GroupUserId);
			}
		});
		
		tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAgree(GroupUserId);
			}
		});
		
		return convertView;
	}
	
	//同意
	protected void doAgree(String GroupUserId) {
		// The base arguments come from the activity singleton before the id is added, so
		// JRToneBaseActivity.instance must already be set when a button is tapped.
		PathMap args = JRToneBaseActivity.instance.getPostArgs();
		args.put("GroupUserId", GroupUserId);
		// On success only a toast appears. The row stays in the list until the caller reloads its
		// data and calls notifyDataSetChanged.
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(JRToneBaseActivity.instance.getHeader())
				.post(context, "/Group/AgreeGroupUser", args, new HttpPathMapResp() {

					@Override
					public void success(PathMap data) {
						JRToneBaseActivity.instance.showToast("操作成功");
					}

					@Override
					public void fail(HttpError err) {
						JRToneBaseActivity.instance.showToast(err);
					}
				});
	}

	//拒绝
	protected void doRefuse(String GroupUserId) {
		// Identical to doAgree except for the endpoint, and the row likewise stays in place after
		// the request.
		PathMap args = JRToneBaseActivity.instance.getPostArgs();
		args.put("GroupUserId", GroupUserId);
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(JRToneBaseActivity.instance.getHeader())
				.post(context, "/Group/RejectGroupUser", args, new HttpPathMapResp() {

					@Override
					public void success(PathMap data) {
						JRToneBaseActivity.instance.showToast("操作成功");
					}

					@Override
					public void fail(HttpError err) {
						JRToneBaseActivity.instance.showToast(err);
					}
				});
	}

}
