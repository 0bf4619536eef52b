/*
 * Fills a recycled or new row with an activity's picture, title and formatted add time, taken from
 * the row's map.
 */
package com.lanterix.tanghulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.adapter.VTBaseAdapter;
import com.bririvo.adapter.ViewHolder;
import com.bririvo.kits.Apps;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.utils.Utils;

import java.util.List;

import org.nutz.lang.Strings;

/**
 * Rows of the activity list (/Activity/GetList): picture, title and time of each activity.
 */
public class ActivitiesListAdapter extends VTBaseAdapter {

	public ActivitiesListAdapter(Context context, List<PathMap> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no row to reuse.
			convertView = layoutInflater.inflate(R.layout.item_activities_list, null);
		}
		// Lookups are cached on the row's tag, so recycled rows skip findViewById.
		ImageView iv_image = ViewHolder.get(convertView, R.id.iv_image);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_activetime = ViewHolder.get(convertView, R.id.tv_activetime);

		PathMap item = getItem(position);
		// PicUrl is a relative path joined to the image prefix, e.g. "upload/a.png" after the
		// prefix's trailing slash; an empty path loads nothing.
		if (!Strings.isEmpty(item.getString("PicUrl"))) {
			ImageLoader.getInstance().displayImage(Apps.imageUrl(item.getString("PicUrl")), iv_image);
		}
		tv_title.setText(item.getString("Title"));
		tv_activetime.setText(Utils.getTime(item.getString("AddTime")));
		return convertView;
	}
}
