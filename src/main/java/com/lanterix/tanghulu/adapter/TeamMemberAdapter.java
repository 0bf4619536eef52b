/*
 * Shows a team's members in item_team_member rows and, when the viewer is the captain, lets them
 * open a member's order record or remove a member. Each entry holds the member's profile under
 * "User", with "GroupUserId" and "Price" on the entry itself, and getView reads from both levels.
 * The first row is treated as the captain's. setCaptain turns on the captain controls and redraws
 * the rows, and the remove button runs doOut, which posts to /Group/DeleteGroupUser and drops the
 * member's row on success. Avatars load through the shared ImageLoader, drawn as circles, with a
 * fade-in the first time each URL appears.
 */
package com.lanterix.tanghulu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.team.OrderRecordActivity;
import com.lanterix.tanghulu.activity.team.TeamDetailsActivity;
import com.lanterix.tanghulu.utils.JRMap;
import com.lanterix.tanghulu.widget.CircleBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TeamMemberAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PathMap> list;
	private Context context;
	/**
	 * One listener serves every row, so a URL that has faded in once does not fade in again on
	 * another row.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Caches in memory and on disk, uses the default icon while loading, for an empty URI and on
	 * failure, and draws the result as a circle.
	 */
	DisplayImageOptions options;
	/**
	 * False by default, so the captain controls stay hidden until setCaptain(true) is called.
	 */
	private boolean isCaptain = false;

	public TeamMemberAdapter(Context context, List<PathMap> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default)
				.displayer(new CircleBitmapDisplayer())
				.build();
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
				.inflate(R.layout.item_team_member, null);

		// The profile comes from the nested "User" map, but GroupUserId comes from the outer
		// entry; that membership id is what doOut sends, while userId is passed to the order
		// record screen.
		JRMap data = new JRMap(list.get(position).getPathMap("User"));
		// Both ids are final because the click listeners below capture them.
		final String GroupUserId = list.get(position).getString("GroupUserId");
		final String userId = data.getString("UserId");
		
		ImageView bigthumb = ViewHolder.get(convertView, R.id.bigthumb);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_vip = ViewHolder.get(convertView, R.id.tv_vip);
		ImageView iv_captain = ViewHolder.get(convertView, R.id.iv_captain);
		RatingBar rating = ViewHolder.get(convertView, R.id.rating);
		TextView tv_des = ViewHolder.get(convertView, R.id.tv_des);
		TextView tv_his = ViewHolder.get(convertView, R.id.tv_his);
		TextView tv_year = ViewHolder.get(convertView, R.id.tv_year);
		TextView tv_total = ViewHolder.get(convertView, R.id.tv_total);
		LinearLayout linear_captain = ViewHolder.get(convertView, R.id.linear_captain);
		ImageView iv_out = ViewHolder.get(convertView, R.id.iv_out);
		
		// Only a non-empty cover is resolved to a full address with Apps.imageUrl and loaded with
		// the fade-in listener.
		if (data.getString("Cover") != null && !data.getString("Cover").isEmpty()) {
			ImageLoader.getInstance().displayImage(Apps.imageUrl(data.getString("Cover")),
					bigthumb, options, animateFirstListener);
		} else {
			// Without a cover the default avatar goes through the loader too, replacing the image
			// of the row this view showed before.
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_default, bigthumb, options);
		}
		
		tv_name.setText(data.getString("NickName"));
		tv_vip.setText("LV" + data.getString("VipLevel"));
		// MemberCount is read as a float and cut to an int, so 3.0 shows as 3.
		tv_des.setText("共参加" + data.getFloat("MemberCount").intValue() + "队伍");

		// The row at position 0 gets the captain mark; every other row hides it.
		if (position == 0) {
			iv_captain.setVisibility(View.VISIBLE);
		} else {
			iv_captain.setVisibility(View.INVISIBLE);
		}
		rating.setRating(data.getFloat("MemberPoint"));
		tv_his.setText("历史业绩  :" + data.getString("Point") + "万");
		tv_year.setText("历史年化收益  " + data.getString("HistoryYearIncome") + "%");
		// Badge tiers by level: 1 uses vip2, 9 uses vip10, 14 uses vip15, and 15 or more uses the
		// top badge, whose text is yellow.
		tv_vip.setTextColor(Color.WHITE);
		if (data.getInt("VipLevel") < 2) {
			tv_vip.setBackgroundResource(R.drawable.vip2);
		} else if (data.getInt("VipLevel") < 10) {
			tv_vip.setBackgroundResource(R.drawable.vip10);
		} else if (data.getInt("VipLevel") < 15) {
			tv_vip.setBackgroundResource(R.drawable.vip15);
		} else {
			tv_vip.setBackgroundResource(R.drawable.vip_morethan_15);
			tv_vip.setTextColor(Color.parseColor("#ffeb00"));
		}
		
		// Hidden as the layout has them; only the captain branch shows them.
		linear_captain.setVisibility(View.GONE);
		iv_out.setVisibility(View.GONE);
		if (isCaptain) {
			linear_captain.setVisibility(View.VISIBLE);
			
			// The remove button stays hidden on the captain's own row and whenever the group
			// status is not 1; the context must be a TeamDetailsActivity, otherwise this cast
			// throws ClassCastException.
			if (position == 0 || ((TeamDetailsActivity) context).getGroupStatus() != 1) {
				iv_out.setVisibility(View.GONE);
			} else {
				iv_out.setVisibility(View.VISIBLE);
			}
			
			// A null Price shows a fixed 0.0 amount.
			if (list.get(position).getString("Price") != null) {
				tv_total.setText("报单总金额  :" + list.get(position).getString("Price") + "万");
			} else {
				tv_total.setText("报单总金额  :" + "0.0万");
			}
			
			// The listeners are set again on every captain bind, so a recycled row's buttons act
			// on the member it shows now.
			TextView tv_record = ViewHolder.get(convertView, R.id.tv_record);
			tv_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The group id is read from the activity when the button is clicked, not when
					// the row is bound.
					bundle.putString("GroupId", ((TeamDetailsActivity) context).getGroupId());
					bundle.putString("UserId", userId);
					context.startActivity(new Intent(context, OrderRecordActivity.class).putExtras(bundle));
				}
			});
			
			iv_out.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doOut(GroupUserId);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Posts the removal of one group member; on success the member's row is dropped from the list.
	 */
	protected void doOut(String groupUserId) {
		// The base post arguments and the header both come from the shared JRToneBaseActivity
		// instance; the membership id is added to those arguments.
		PathMap map = JRToneBaseActivity.instance.getPostArgs();
		map.put("GroupUserId", groupUserId);
		HttpKit.create(HttpKit.PLATFORM.OTHER)
		.setHeader(JRToneBaseActivity.instance.getHeader())
		.post(context, "/Group/DeleteGroupUser", map,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						JRToneBaseActivity.instance.showToast("踢出成功");
						// Each row whose GroupUserId matches the removed id is taken out of the
						// list this adapter shows, and notifyDataSetChanged then redraws the rows.
						for (int i = 0; i < list.size(); i++)
							if (groupUserId.equals(list.get(i).getString("GroupUserId")))
								list.remove(i);
						notifyDataSetChanged();
					}

					@Override
					public void fail(HttpError error) {
						// On failure the error is shown as a toast and the list is left as it was.
						JRToneBaseActivity.instance.showToast(error);
					}
				});
	}
	
	/**
	 * 是否是队长
	 */
	public void setCaptain(boolean isCaptain){
		// Visible rows are redrawn at once, so the captain controls appear or disappear without
		// waiting for a scroll.
		this.isCaptain = isCaptain;
		notifyDataSetChanged();
	}
	
	/**
	 * Fades an image in only the first time its URI finishes loading; displayedImages is static,
	 * so URIs recorded by one adapter instance count for all of them.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade takes 500 ms, and the URI is recorded so later loads of it show
					// without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
