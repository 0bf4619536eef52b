/*
 * Lists teams, where each item holds a Group, a Document and a User sub-map. The adapter-wide
 * type, set through setType, decides whether the captain area and the application-status icon
 * appear. The Group's Status chooses a progress icon and decides whether the raised amount is
 * shown next to the total. A final ownership check hides the raised amount on rows whose User is
 * not the signed-in user.
 */
package com.lanterix.tanghulu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.Utils;

import java.util.List;

public class TeamAdapter extends BaseAdapter {
	/**
	 * These are the values setType accepts. The type field starts at 0, which matches none of
	 * them, so until setType is called the branch near the end changes neither linear_captain nor
	 * iv_team_status.
	 */
	public static final int TYPE_NEWLY = 1;// 最新发起
	public static final int TYPE_MINE = 2;// 我发起的
	public static final int TYPE_JOIN = 3;// 我参与的
	public static final int TYPE_APPLY = 4;// 我申请的

	private List<PathMap> list;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * One type applies to all rows, and a change takes effect on a row only when that row is next
	 * bound by getView.
	 */
	private int type;

	public TeamAdapter(Context context, List<PathMap> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	
	public void setType(int type){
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_team, null);
		}
		
		TextView tv_username = ViewHolder.get(convertView, R.id.tv_username);
		TextView tv_level = ViewHolder.get(convertView, R.id.tv_level);
		TextView tv_proname = ViewHolder.get(convertView, R.id.tv_proname);
		TextView tv_des = ViewHolder.get(convertView, R.id.tv_des);
		TextView tv_intent = ViewHolder.get(convertView, R.id.tv_intent);
		TextView tv_current = ViewHolder.get(convertView, R.id.tv_current);
		TextView tv_total = ViewHolder.get(convertView, R.id.tv_total);
		TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
		ImageView iv_status = ViewHolder.get(convertView, R.id.iv_status);
		ImageView iv_team_status = ViewHolder.get(convertView, R.id.iv_team_status);
		LinearLayout linear_captain = ViewHolder.get(convertView, R.id.linear_captain);

		// All three sub-maps are dereferenced without a null check, so every item must carry
		// Group, Document and User.
		PathMap Group = list.get(position).getPathMap("Group");
		PathMap Document = list.get(position).getPathMap("Document");
		PathMap User = list.get(position).getPathMap("User");
		
		tv_username.setText(User.getString("NickName"));
		tv_level.setText("LV" + User.getString("VipLevel"));
		tv_proname.setText(Group.getString("Title"));
		tv_des.setText(Group.getString("Intro"));
		tv_intent.setText(Document.getString("Name"));
		tv_current.setText(Utils.for2f(Group.getString("CompletePrice")) + "万");
		// With the slash, the two views together read as "current/total"; the status and ownership
		// steps below may rewrite this text.
		tv_total.setText("/" + Utils.for2f(Group.getString("Price")) + "万");
		tv_num.setText(Group.getString("MemberCount"));
		
		tv_level.setTextColor(Color.WHITE);
		// Uses the same tiers as the other badges: below 2, below 10, below 15, and 15 or higher,
		// with yellow text only in the top tier.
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
		
		int status = Group.getInt("Status");
		
		// Status 1 hides the raised amount and drops the slash, so only the target total shows.
		// Statuses 2 to 5 show "current/total", each with its own team_st icon.
		if(status == 1){
			tv_current.setVisibility(View.GONE);
			iv_status.setImageResource(R.drawable.team_st_1);
			tv_total.setText(Utils.for2f(Group.getString("Price")) + "万");
		}else if(status == 2){
			tv_current.setVisibility(View.VISIBLE);
			iv_status.setImageResource(R.drawable.team_st_2);
			tv_total.setText("/" + Utils.for2f(Group.getString("Price")) + "万");
		}else if(status == 3){
			iv_status.setImageResource(R.drawable.team_st_3);
			tv_total.setText("/" + Utils.for2f(Group.getString("Price")) + "万");
			tv_current.setVisibility(View.VISIBLE);
		}else if(status == 4){
			iv_status.setImageResource(R.drawable.team_st_4);
			tv_total.setText("/" + Utils.for2f(Group.getString("Price")) + "万");
			tv_current.setVisibility(View.VISIBLE);
		}else if(status == 5){
			iv_status.setImageResource(R.drawable.team_st_5);
			tv_total.setText("/" + Utils.for2f(Group.getString("Price")) + "万");
			tv_current.setVisibility(View.VISIBLE);
		}
		
		// This runs after the status block, so it overrides that block's visibility choice. For
		// another user's team the raised amount is hidden and every "/" is stripped, turning "/X万"
		// into "X万".
		if(!User.getString("UserId").equals(UserInfor.getInstance().getUserID(context))){
			tv_current.setVisibility(View.GONE);
			tv_total.setText(tv_total.getText().toString().replace("/", ""));
		}
		
		// NEWLY and JOIN show the captain area without the status icon. MINE hides both. APPLY
		// shows both and picks the icon from the item's own Status rather than the Group's.
		if(type == TYPE_NEWLY){//最新发起
			iv_team_status.setVisibility(View.GONE);
			linear_captain.setVisibility(View.VISIBLE);
		}else if(type == TYPE_MINE){//我发起的
			linear_captain.setVisibility(View.GONE);
			iv_team_status.setVisibility(View.GONE);
		}else if(type == TYPE_JOIN){//我参与的
			linear_captain.setVisibility(View.VISIBLE);
			iv_team_status.setVisibility(View.GONE);
		}else if(type == TYPE_APPLY){//我申请的
			linear_captain.setVisibility(View.VISIBLE);
			iv_team_status.setVisibility(View.VISIBLE);
			
			// Only the values 1, 2 and 3 set an image; any other value leaves the image the
			// recycled view already had.
			int team_status = list.get(position).getInt("Status");
			if(team_status == 1){
				iv_team_status.setImageResource(R.drawable.team_10);
			}else if(team_status == 2){
				iv_team_status.setImageResource(R.drawable.team_11);
			}else if(team_status == 3){
				iv_team_status.setImageResource(R.drawable.team_09);
			}
		}

		return convertView;
	}
}
