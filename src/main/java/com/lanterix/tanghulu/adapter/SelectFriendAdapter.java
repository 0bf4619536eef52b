/*
 * Adds a check box to SortAdapter's friend rows, reusing its row binding with the
 * item_select_friend layout. Checked states live in the static boxMap, keyed by row position as
 * text, so they outlast row recycling and can be read outside the adapter.
 */
package com.lanterix.tanghulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.widget.index.SortAdapter;
import com.lanterix.tanghulu.widget.index.SortModel;

import java.util.List;

/**
 * Friend rows with a check box, grouped under their first letter. boxMap holds, for each row
 * position (as a String), whether that friend is checked.
 */
public class SelectFriendAdapter extends SortAdapter {

	public static PathMap boxMap = new PathMap();

	public SelectFriendAdapter(Context context, List<SortModel> list) {
		super(context, list);
		// Each new adapter replaces the shared map, starting every position unchecked.
		boxMap = new PathMap();
		for (int i = 0; i < list.size(); i++) {
			boxMap.put(String.valueOf(i), false);
		}
	}

	@Override
	protected int itemLayout() {
		return R.layout.item_select_friend;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		final CheckBox checkbox = ViewHolder.get(convertView, R.id.checkbox);
		// Boolean.TRUE.equals treats a missing entry as unchecked instead of failing on unboxing.
		checkbox.setChecked(Boolean.TRUE.equals(boxMap.get(String.valueOf(position))));
		// The listener is set again on every bind, so a recycled box writes to the position it now
		// shows.
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boxMap.put(String.valueOf(position), checkbox.isChecked());
			}
		});
		return convertView;
	}
}
