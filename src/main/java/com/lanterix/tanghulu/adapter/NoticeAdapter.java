/*
 * Fills notice rows from a PathMap list, inflating item_notice only when no recycled view is
 * passed in. The row text is the sender's NickName, then a space and the text NoticeType gives for
 * the integer Type. It also shows the date part of AddTime and a new-mark view.
 */
package com.lanterix.tanghulu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririvo.adapter.VTBaseAdapter;
import com.bririvo.adapter.ViewHolder;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.entity.NoticeType;
import com.lanterix.tanghulu.utils.Utils;

import java.util.List;

import org.nutz.lang.Strings;

/**
 * Notice rows: who sent it and what it is (NoticeType text), its time, and a mark while it is not
 * handled yet (Status "2" = handled).
 */
public class NoticeAdapter extends VTBaseAdapter {

	public NoticeAdapter(Context context, List<PathMap> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_notice, null);
		}
		TextView tv_com = ViewHolder.get(convertView, R.id.tv_com);
		TextView tv_comtime = ViewHolder.get(convertView, R.id.tv_comtime);
		View iv_new = ViewHolder.get(convertView, R.id.iv_new);

		PathMap item = getItem(position);
		String name = item.getString("NickName");
		String text = NoticeType.getText(item.getInt("Type"));
		// Without a NickName the type text stands alone, so no leading space appears.
		tv_com.setText(Strings.isEmpty(name) ? text : name + " " + text);
		tv_comtime.setText(Utils.getTime(item.getString("AddTime")));
		// Only an exact "2" hides the mark, so a missing or other Status leaves it visible.
		iv_new.setVisibility("2".equals(item.getString("Status")) ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
