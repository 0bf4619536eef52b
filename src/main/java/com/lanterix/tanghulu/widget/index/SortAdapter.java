/*
 * Lists SortModel friends in the given order, each row showing a cover, a name and an LV badge. A
 * row shows the section letter above it only when it is the first row with that letter. Subclasses
 * can swap the row layout through itemLayout if it keeps the same view ids.
 */
package com.lanterix.tanghulu.widget.index;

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
import com.lanterix.tanghulu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.nutz.lang.Strings;

/**
 * Alphabetical friend list: cover, name and VIP level, with the section letter shown above the
 * first friend of each letter.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	private LayoutInflater mInflater;

	public SortAdapter(Context context, List<SortModel> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(itemLayout(), null);
		}
		TextView catalog = ViewHolder.get(convertView, R.id.catalog);
		ImageView bigthumb = ViewHolder.get(convertView, R.id.bigthumb);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_level = ViewHolder.get(convertView, R.id.tv_level);

		SortModel model = list.get(position);
		// Only the first char of sortLetters is compared, so every model needs a non-empty
		// sortLetters. The list must be grouped by letter, as sorting with PinyinComparator leaves
		// it, or a letter's heading appears only above its earliest row.
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(model.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		if (!Strings.isEmpty(model.getThumb())) {
			ImageLoader.getInstance().displayImage(Apps.imageUrl(model.getThumb()), bigthumb);
		}
		tv_name.setText(model.getName());
		int level = model.getLevel();
		tv_level.setText("LV" + level);
		// The badge background goes by level bands 0–1, 2–9, 10–14 and 15 up, so level 12 gets
		// vip15. Only the top band also sets the text colour.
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

	/** The row layout: item_friend here, or one with the same views and more. */
	protected int itemLayout() {
		return R.layout.item_friend;
	}

	/**
	 * The first row whose letter is sectionChar, or -1 when no friend falls under it.
	 */
	public int getPositionForSection(int sectionChar) {
		// A linear scan, so each row bind can cost one pass over the list.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == sectionChar) {
				return i;
			}
		}
		return -1;
	}
}
