/*
 * Shows a union's members as list rows with avatar, nickname, VIP badge, past performance and
 * yearly income, plus a remove icon that appears once setCaptain(true) is called. getView fills
 * each reused row from the PathMap at its position and treats row 0 as the captain. Tapping the
 * icon calls doOut, which posts the removal and, on success, takes the member out of the shared
 * list and refreshes the rows.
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

public class UnionMemberAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	/**
	 * The caller's list itself, not a copy, so removals made by doOut show up in the caller's list
	 * too.
	 */
	private List<PathMap> list;
	private Context context;
	
	/**
	 * When true, getView shows the remove icon on every row but the first and wires its click to
	 * doOut.
	 */
	private boolean isCaptain = false;
	
	public UnionMemberAdapter(Context context, List<PathMap>list){
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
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
		// Rows are reused, so every view below is set on each call, not only right after
		// inflation.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_union_member, null);
		}
		JRMap data = new JRMap(list.get(position));
		// Final so the click listener made below can hand this row's id to doOut.
		final String userId = data.getString("UserId");
		CircularImage bigthumb = ViewHolder.get(convertView, R.id.bigthumb);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_vip = ViewHolder.get(convertView, R.id.tv_level);
		ImageView iv_captain = ViewHolder.get(convertView, R.id.iv_captain);
		TextView tv_his = ViewHolder.get(convertView, R.id.tv_his);
		TextView  tv_year = ViewHolder.get(convertView, R.id.tv_year);
		ImageView iv_out = ViewHolder.get(convertView, R.id.iv_out);
		// The cover is loaded only when present; without one the default avatar replaces the
		// picture a recycled row showed.
		if(data.getString("Cover")!=null && !data.getString("Cover").isEmpty())
		{
			ImageLoader.getInstance().displayImage(Apps.imageUrl(data.getString("Cover")),bigthumb);
		}
		else
		{
			ImageLoader.getInstance().cancelDisplayTask(bigthumb);
			bigthumb.setImageResource(R.drawable.icon_default);
		}
				tv_name.setText(data.getString("NickName"));
				// The badge text is the raw level prefixed with LV, for example LV7.
				tv_vip.setText("LV"+data.getString("VipLevel"));
                // the first member is the captain
                if(position == 0)
                {
                iv_captain.setVisibility(View.VISIBLE);
                }
                else
                {
                iv_captain.setVisibility(View.INVISIBLE);	
                }			
                // Point gets the unit 万 appended and HistoryYearIncome a percent sign, both shown
                // as received in the row.
                tv_his.setText("历史业绩  :"+data.getString("Point")+"万");
                tv_year.setText("历史年化收益  "+data.getString("HistoryYearIncome")+"%");
                // White is set again on every bind because a reused row may still carry the yellow
                // of a top badge.
                tv_vip.setTextColor(Color.WHITE);
                // Badge choice: below 2 gives vip2, 2 to 9 vip10, 10 to 14 vip15, 15 and up the
                // top badge; VipLevel 7, for example, fails the first test and passes <10, so it
                // gets vip10.
                if(data.getInt("VipLevel") <2)
                {
                	tv_vip.setBackgroundResource(R.drawable.vip2);
                }
                else if(data.getInt("VipLevel")<10)
                {
                	tv_vip.setBackgroundResource(R.drawable.vip10);
                }
                else if(data.getInt("VipLevel")<15)
                {
                	tv_vip.setBackgroundResource(R.drawable.vip15);
                }
                else
                {
                	tv_vip.setBackgroundResource(R.drawable.vip_morethan_15);
                	// Only the top branch turns the text yellow; the others keep the white set above.
                	tv_vip.setTextColor(Color.parseColor("#ffeb00"));
                }
                
                // The remove icon is hidden, as in the layout, unless isCaptain is set; row 0 gets
                // the listener but stays hidden.
                iv_out.setVisibility(View.GONE);
                if(isCaptain){                
                if(position != 0)
                iv_out.setVisibility(View.VISIBLE);
                iv_out.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doOut(userId);
					}
				});
                }		
      
		return convertView;
	}
	
	/**
	 * Posts the removal of one member; on success the member's row is dropped from the list.
	 */
	protected void doOut(String SociatyUserId) {
		// Arguments, header and toasts all go through the static JRToneBaseActivity.instance,
		// which has to be set when a remove is tapped.
		PathMap postArgs = JRToneBaseActivity.instance.getPostArgs();
		postArgs.put("SociatyUserId", SociatyUserId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(JRToneBaseActivity.instance.getHeader()).post(context, "/Sociaty/DeleteSociatyUser", postArgs, new HttpPathMapResp(){
			@Override
			public void success(PathMap map) {
				JRToneBaseActivity.instance.showToast("踢出成功");
				// Rows are matched on UserId, the same field getView captured for the listener.
				for (int i = 0; i < list.size(); i++)
					if (SociatyUserId.equals(list.get(i).getString("UserId")))
						list.remove(i);
				notifyDataSetChanged();
			}
			@Override
			public void fail(HttpError error) {
				JRToneBaseActivity.instance.showToast(error);
			}
		});
	}
	
	/**
	 * Refreshes right away so rows already on screen show or hide the remove icon.
	 */
	public void setCaptain(boolean isCaptain) {
		this.isCaptain = isCaptain;
		notifyDataSetChanged();
	}
}
