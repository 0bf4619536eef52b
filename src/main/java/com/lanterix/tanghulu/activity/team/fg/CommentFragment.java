/*
 * Lists team members for peer evaluation in a pull-to-refresh list and sets a bottom button by
 * whether evaluation is complete. The host calls init(List, boolean) with the members and the
 * flag. initView binds the adapter to the same list and applies the button state, and init(List,
 * boolean) reapplies that state when the button already exists. A tapped row opens CommentActivity
 * for that member, with the group id taken from the host TeamDetailsActivity.
 */
package com.lanterix.tanghulu.activity.team.fg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.team.CommentActivity;
import com.lanterix.tanghulu.activity.team.TeamDetailsActivity;
import com.lanterix.tanghulu.adapter.TeamCommentAdapter;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价页面 Fragment
 * 
 */
public class CommentFragment extends BaseFragment {

	private List<PathMap> data = new ArrayList<PathMap>();
	private TeamCommentAdapter adapter;
	private PullToRefreshListView listview;
	private View view;
	private Button btn_bottom;
	/**
	 * Read by init(), in initView() and again from init(List, boolean) once the view exists.
	 */
	private boolean CompleteEvaluation = false;

	public CommentFragment() {
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_comment;
	}

	@Override
	public void initView(View view) {

		listview = (PullToRefreshListView) mContextView
				.findViewById(R.id.listview);
		adapter = new TeamCommentAdapter(getActivity(), data);
		listview.setAdapter(adapter);

		btn_bottom = (Button) mContextView.findViewById(R.id.btn_bottom);
	
		init();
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
				Bundle bundle = new Bundle();
				// The host activity must be a TeamDetailsActivity, or this cast throws.
				bundle.putString("GroupId", ((TeamDetailsActivity) getActivity()).getGroupId());
				// The pull-to-refresh list counts its header row in position, so position 1 is
				// data entry 0.
				bundle.putString("UserId", data.get(position-1).getString("User/UserId"));
				bundle.putString("name", data.get(position-1).getString("User/NickName"));
				startActivity(new Intent(getActivity(),
						CommentActivity.class).putExtras(bundle));
			}
		});
	}
	
	/**
	 * The first entry of members is always dropped, so the list must hold at least one
	 * entry.
	 */
	public void init(List<PathMap> members,boolean CompleteEvaluation) {
		this.CompleteEvaluation = CompleteEvaluation;
		this.data.clear();
		this.data.addAll(members);
		this.data.remove(0);
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (btn_bottom != null)
			init();
	}

	/**
	 * btn_bottom must already be found. When the flag is false the button is disabled, relabeled
	 * and greyed; when it is true only the label is set.
	 */
	private void init() {
		if (CompleteEvaluation) {
			btn_bottom.setText("完成评价");
		}else {
			btn_bottom.setEnabled(false);
			btn_bottom.setText("请先对所有队员完成评价");
			btn_bottom.setBackgroundColor(Color.parseColor("#BDBDBD"));
		}
	}
}
