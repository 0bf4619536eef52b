/*
 * Lists guild applicants that the details activity pushes in through init; it makes no network
 * requests of its own.
 */
package com.lanterix.tanghulu.activity.social.fg;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.UnionApplyAdapter;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class UnionApplyFragment extends BaseFragment {

	private ListView listview;
	private UnionApplyAdapter adapter;
	private List<PathMap> data = new ArrayList<PathMap>();
	private int page = 1;

	public void init(List<PathMap> applyGroupUsers) {
		data.clear();
		// Replaces the contents of the list object the adapter was built on, keeping the adapter's
		// reference valid.
		data.addAll(applyGroupUsers);
	}

	public int bindLayout() {
		return R.layout.fragment_union_apply;
	}

	private void initListView() {
		// The list view and adapter are each created once and reused, but the adapter is bound
		// again on every call.
		if (listview == null) { listview = (ListView) mContextView.findViewById(R.id.listview);}
		if (adapter == null) { adapter = new UnionApplyAdapter(getActivity(), data); }
		listview.setAdapter(adapter);
	}

	public void initView(View view) {
		initListView();
	}

	public void doBusiness(Context mContext) {
		
	}

}
