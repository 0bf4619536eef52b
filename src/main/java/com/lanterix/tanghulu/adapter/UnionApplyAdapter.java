/*
 * Lists join requests for a union in item_union_apply rows, showing each applicant's avatar,
 * nickname, level badge, historical performance and annualised return, with refuse and agree
 * buttons. Each button sends the entry's SociatyUserId to its own endpoint through HttpKit, using
 * the post arguments and header of JRToneBaseActivity.instance, and shows a toast with the
 * outcome. Neither request changes the list, so the caller has to reload it to drop handled
 * requests.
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

public class UnionApplyAdapter extends BaseAdapter{

	private LayoutInflater mInflater;  
	private List<PathMap> list; 
	private Context context;
	public UnionApplyAdapter(Context context, List<PathMap> list){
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
		
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = convertView != null ? convertView : mInflater
				.inflate(R.layout.item_union_apply, null);

		JRMap data = new JRMap(list.get(position));
		// Final because both button listeners capture it.
		final String SociatyUserId = list.get(position).getString("SociatyUserId");
		
		CircularImage bigthumb = ViewHolder.get(convertView, R.id.bigthumb);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_level = ViewHolder.get(convertView, R.id.tv_level);
		ImageView iv_captain = ViewHolder.get(convertView, R.id.iv_captain);
		TextView tv_his = ViewHolder.get(convertView, R.id.tv_his);
		TextView tv_year = ViewHolder.get(convertView, R.id.tv_year);
		TextView tv_refuse = ViewHolder.get(convertView, R.id.tv_refuse);
		TextView tv_agree = ViewHolder.get(convertView, R.id.tv_agree);
		
		// Only a non-empty cover is loaded; otherwise the pending load is cancelled and the
		// default icon is shown, so a recycled row never keeps an earlier applicant's picture.
		if (data.getString("Cover") != null && !data.getString("Cover").isEmpty()) {
			ImageLoader.getInstance().displayImage(Apps.imageUrl(data.getString("Cover")),
					bigthumb);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(bigthumb);
			bigthumb.setImageResource(R.drawable.icon_default);
		}

		tv_name.setText(data.getString("NickName"));
		tv_level.setText("LV" + data.getString("VipLevel"));

		// Applicants never get the captain mark in this list.
		iv_captain.setVisibility(View.INVISIBLE);
		// Point and HistoryYearIncome are shown as returned, with the unit and percent sign
		// appended.
		tv_his.setText("历史业绩  :" + data.getString("Point") + "万");
		tv_year.setText("历史年化收益  " + data.getString("HistoryYearIncome") + "%");
		// Badge tiers by level: 1 uses vip2, 9 uses vip10, 14 uses vip15, and 15 or more uses the
		// top badge with yellow text.
		tv_level.setTextColor(Color.WHITE);
		if (data.getInt("VipLevel") < 2) {
			tv_level.setBackgroundResource(R.drawable.vip2);
		} else if (data.getInt("VipLevel") < 10) {
			tv_level.setBackgroundResource(R.drawable.vip10);
		} else if (data.getInt("VipLevel") < 15) {
			tv_level.setBackgroundResource(R.drawable.vip15);
		} else {
			tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
			tv_level.setTextColor(Color.parseColor("#ffeb00"));
		}
		
		// Both listeners are replaced on every bind, so a recycled row's buttons act on the
		// request it shows now.
		tv_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRefuse(SociatyUserId);
			}
		});
		
		tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAgree(SociatyUserId);
			}
		});
		return convertView;
	}
	
	/**
	 * Posts the request id to /Sociaty/AgreeJoinSociaty; success only shows a toast, so the
	 * accepted request stays in the list until the caller reloads it.
	 */
	protected void doAgree(String SociatyUserId) {
		// The base arguments come from getPostArgs, and the request id is added to them before
		// sending.
		PathMap map = JRToneBaseActivity.instance.getPostArgs();
		map.put("SociatyUserId", SociatyUserId);
		HttpKit.create(HttpKit.PLATFORM.OTHER)
		.setHeader(JRToneBaseActivity.instance.getHeader())
		.post(context, "/Sociaty/AgreeJoinSociaty", map,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						JRToneBaseActivity.instance.showToast("操作成功");
					}

					@Override
					public void fail(HttpError error) {
						// On failure the error itself is handed to the toast, and nothing else
						// changes.
						JRToneBaseActivity.instance.showToast(error);
					}
				});
	}
	/**
	 * Rejects one join request; the list is not updated here.
	 */
	protected void doRefuse(String SociatyUserId) {
		// Built exactly like doAgree's request, but sent to the reject endpoint.
		PathMap map = JRToneBaseActivity.instance.getPostArgs();
		map.put("SociatyUserId", SociatyUserId);
		HttpKit.create(HttpKit.PLATFORM.OTHER)
		.setHeader(JRToneBaseActivity.instance.getHeader())
		.post(context, "/Sociaty/RejectSociatyUser", map,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						JRToneBaseActivity.instance.showToast("操作成功");
					}

					@Override
					public void fail(HttpError error) {
						JRToneBaseActivity.instance.showToast(error);
					}
				});
	}
}
