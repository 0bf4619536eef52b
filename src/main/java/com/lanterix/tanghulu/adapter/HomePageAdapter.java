/*
 * Binds a list of PathMap records to home-page rows. Each row is drawn from the record's nested
 * "Document" map plus the record's own "GroupCount". getView reuses a recycled row or inflates
 * item_home_page, then fills in the name, start price, worth, income, rebate rate, team count,
 * status image and two percentage bars. Whether UserInfor reports the user as authenticated
 * decides two things: whether the rebate rate is shown, and what a tap on the row does. An
 * authenticated tap opens PlacementDetailsActivity with the document id and name; otherwise a
 * TPopup offers to start AgentAuthActivity.
 */
package com.lanterix.tanghulu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.personal.AgentAuthActivity;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.JRMap;
import com.lanterix.tanghulu.widget.TPopup;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;

public class HomePageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list reference itself, so edits to that list show up once the rows are
	 * bound again.
	 */
	private List<PathMap> list;
	private Context context;
	/**
	 * The ".00" pattern forces two fraction digits but no integer digit, so 3.5 prints "3.50" and
	 * 0.25 prints ".25".
	 */
	DecimalFormat decimalFormat;
	public HomePageAdapter(Context context, List<PathMap> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		decimalFormat = new DecimalFormat(".00");
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked to read from it.
		return list == null ? 0 : list.size();
	}
	

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow a record when the list is reordered.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView ,ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the item root's layout attributes are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_home_page, null);
		}
		// Final so the click listener below can capture it; each bind creates a new listener, so a
		// tap always uses the document currently shown in that row.
		final JRMap Document = new JRMap (list.get(position).getPathMap("Document"));
		
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_sum = ViewHolder.get(convertView, R.id.tv_sum);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_get = ViewHolder.get(convertView, R.id.tv_get);
		TextView tv_fee = ViewHolder.get(convertView, R.id.tv_fee);
		TextView tv_order_complete = ViewHolder.get(convertView, R.id.tv_order_complete);
		TextView tv_pay_complete = ViewHolder.get(convertView, R.id.tv_pay_complete);
		TextView tv_nowteam = ViewHolder.get(convertView, R.id.tv_nowteam);
		ImageView image = ViewHolder.get(convertView, R.id.image);
		SeekBar seekBar_order = ViewHolder.get(convertView, R.id.seekBar_order);
		SeekBar seekBar_pay = ViewHolder.get(convertView, R.id.seekBar_pay);
		
		tv_name.setText(Document.getString("Name"));
		// StartPrice gets the "万" unit appended, e.g. "50" becomes "50万".
		tv_sum.setText(Document.getString("StartPrice") + "万");
		tv_time.setText(Document.getString("CountNewWorth") != null ? 
				Document.getString("CountNewWorth") : "0.00");
		// A present income gets a percent sign, e.g. "8.5" becomes "8.5%".
		tv_get.setText(Document.getString("CountIncome")!=null ? Document.getString("CountIncome") +"%" : "0.00%");
		if(!UserInfor.getInstance().isAuth(context)){
			tv_fee.setText("认证后可见");
		}else{
			// MaxRebateRate is formatted with decimalFormat, e.g. 1.5 shows as "1.50%".
			tv_fee.setText(decimalFormat.format(Document.getFloat("MaxRebateRate")) + "%");
		}
		// Only a positive count shows tv_nowteam; a null, empty or zero count hides it. A
		// non-numeric count throws NumberFormatException.
		String teamcount = list.get(position).getString("GroupCount");
		if(teamcount != null && !teamcount.isEmpty()){
			int count = Integer.parseInt(teamcount);
			if(count > 0){
				tv_nowteam.setText("目前有" + teamcount + "个队伍正在投资中");
				tv_nowteam.setVisibility(View.VISIBLE);
			}
			else{
				tv_nowteam.setVisibility(View.GONE);
			}
		}else{
			tv_nowteam.setVisibility(View.GONE);
		}
		// AppointRate is a fraction scaled to a percent and then truncated: "0.375" gives 37.5,
		// which shows as "37%". A missing value gives 0, and a non-numeric one throws
		// NumberFormatException.
		float rate = Float.parseFloat(Document.getString("AppointRate") != null ? 
                Document.getString("AppointRate"):"0")*100;
		tv_order_complete.setText((int)rate+"%");
		String DocumentStatus = Document.getString("Status");
		// A null status shows the layout's image, not the previous row's. Any other status than 1,
		// 2 or 3 shows the done image.
		if(DocumentStatus != null){
			if(DocumentStatus.equals("1")){
				image.setImageResource(R.drawable.home_unstart);
			}else if(DocumentStatus.equals("2")){
				image.setImageResource(R.drawable.home_ing);
			}else if(DocumentStatus.equals("3")){
				image.setImageResource(R.drawable.icon_stop);
			}else{
				image.setImageResource(R.drawable.home_done);
			}
		}else{
			image.setImageResource(R.drawable.home_unstart);
		}
		// The bar uses the same truncated percent as the text, so 37.5 sets progress 37.
		seekBar_order.setProgress((int)rate);
		// CompleteRate is scaled the same way, e.g. "0.8" gives 80 for both the text and the bar.
		float payRate = Float.parseFloat(Document.getString("CompleteRate") != null ? 
                Document.getString("CompleteRate"):"0")*100;
		tv_pay_complete.setText((int)payRate+"%");
		seekBar_pay.setProgress((int)payRate);
		
		RelativeLayout view = ViewHolder.get(convertView, R.id.view);
		// Setting the listener on every bind replaces the one left by the recycled row's previous
		// record.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Authentication is checked at tap time, so a user who authenticates after the
				// list is shown goes straight to the details.
				if (UserInfor.getInstance().isAuth(context)) {
					Bundle bundle = new Bundle();
					bundle.putString("documentId", Document.getString("DocumentId"));
					bundle.putString("title", Document.getString("Name"));
					context.startActivity(new Intent(context,PlacementDetailsActivity.class).putExtras(bundle));	
				}else{//未授权过提示授权
					// The cast requires that the adapter was built with an Activity whose layout
					// contains R.id.fragmentactivity, the anchor for the popup.
					final TPopup pop = new TPopup((Activity) context,((Activity) context).
						      findViewById(R.id.fragmentactivity), R.layout.dialog_notice_progress);
				    Button btn_positive = pop.getView(R.id.btn_positive);
				    Button btn_negative = pop.getView(R.id.btn_negative);
				    // A single listener serves both buttons; every path ends by dismissing the
				    // popup.
				    View.OnClickListener mListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_positive:
								try {
									// If building the user JSON throws JSONException, the auth
									// screen is not started, but the popup is still dismissed.
									context.startActivity(new Intent(context,AgentAuthActivity.class).
											putExtra("data", UserInfor.getInstance().getUserInforJson(context)));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							case R.id.btn_negative:
								// The negative button only falls through to the dismiss.
								break;
							}
							pop.dismiss();
						}
					};
					btn_positive.setOnClickListener(mListener);
					btn_negative.setOnClickListener(mListener);
				}
				
				
			}
		});
		return convertView;
	}
	
}
