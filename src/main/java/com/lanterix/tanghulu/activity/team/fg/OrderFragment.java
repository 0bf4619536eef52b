/*
 * Shows a team's orders in a ListView bound to a list the fragment owns. init(List) replaces the
 * contents, and initView wraps the same list in a TeamOrderAdapter. Tapped rows reach a listener
 * that takes no action.
 */
package com.lanterix.tanghulu.activity.team.fg;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.TeamOrderAdapter;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单页面 Fragment
 * 
 */
public class OrderFragment extends BaseFragment {

	private List<PathMap> data = new ArrayList<PathMap>();
	private TeamOrderAdapter adapter;
	private ListView listview;
	
	
	private int page = 1;

	public OrderFragment() {
	}
	
	public void init(List<PathMap> orders) {
		// Refilling in place keeps the list the adapter holds. Before initView the adapter is
		// null, and the entries show once it is built.
		this.data.clear();
		this.data.addAll(orders);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_order;
	}

	@Override
	public void initView(View view) {
		
		listview = (ListView) mContextView.findViewById(R.id.listview);
		adapter = new TeamOrderAdapter(getActivity(), data);
		listview.setAdapter(adapter);
	}
	
	@Override
	public void doBusiness(Context mContext) {
		setListeners();
	}
	
	/**
	 * 设置单击监听
	 */
	private void setListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
}
