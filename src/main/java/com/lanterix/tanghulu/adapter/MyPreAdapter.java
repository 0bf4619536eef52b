/*
 * Binds each application row of a PathMap list to the item_my_pre layout, inflating a row only
 * when no recycled view is passed in. The product name is shown as given, Count and Price get
 * Chinese captions and the price is followed by 万.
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
import com.lanterix.tanghulu.utils.Utils;

import java.util.List;

/**
 * Rows of my contract applications (/Document/ApplyList): product name, count, amount and time.
 */
public class MyPreAdapter extends VTBaseAdapter {

	public MyPreAdapter(Context context, List<PathMap> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_my_pre, null);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

		PathMap item = getItem(position);
		tv_name.setText(item.getString("DocumentName"));
		tv_num.setText("合同数量：" + item.getString("Count", "0"));
		tv_price.setText("预约金额：" + item.getString("Price", "0") + "万");
		// Utils.getTime keeps only the first ten characters of a longer AddTime; a null AddTime
		// shows as an empty text.
		tv_time.setText(Utils.getTime(item.getString("AddTime")));
		return convertView;
	}
}
