/*
 * Shows a team's pending applications in a ListView. init(List) refills a list the fragment owns,
 * and initView wraps that same list in a TeamApplyAdapter, so entries given before or after the
 * view exists are shown.
 */
package com.lanterix.tanghulu.activity.team.fg;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.TeamApplyAdapter;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请页面 Fragment
 * 
 */
public class ApplyFragment extends BaseFragment {

	private List<PathMap> data = new ArrayList<PathMap>();
	private TeamApplyAdapter adapter;
	private ListView listview;

	private int page = 1;

	public ApplyFragment() {
	}

	public void init(List<PathMap> applyGroupUsers) {
		// Clearing and refilling keeps the list object the adapter holds. Before initView the
		// adapter is null, and the entries are picked up when it is built.
		this.data.clear();
		this.data.addAll(applyGroupUsers);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_apply;
	}

	@Override
	public void initView(View view) {
		initListView();
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {

		listview = (ListView) mContextView.findViewById(R.id.listview);
		adapter = new TeamApplyAdapter(getActivity(), data);
		listview.setAdapter(adapter);
	}
}
