/*
 * Lists teams in two modes: "最新队伍" loads the newest teams, and "我的队伍" reveals a second radio group
 * that picks created, joined or applied teams. The fragment keeps three pieces of state: url,
 * which chooses the endpoint; page, the 1-based page to fetch; and data, the rows the adapter
 * shows. Every tab change clears data, sets url and the adapter type, resets page to 1, and calls
 * getInfor(). Pull-down reloads page 1 and pull-up fetches the next page. The response either
 * replaces data or appends to it, and it also switches pull-up loading on or off.
 */
package com.lanterix.tanghulu.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.team.CreateTeamActivity;
import com.lanterix.tanghulu.activity.team.SearchTeamActivity;
import com.lanterix.tanghulu.activity.team.TeamDetailsActivity;
import com.lanterix.tanghulu.adapter.TeamAdapter;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TeamFragment extends BaseFragment {

	private Button head_btn_create;
	private RadioGroup radiogroup, top_radiogroup;
	private RadioButton rbtn_left, rbtn_right;
	private PullToRefreshListView listview;
	private TeamAdapter adapter;
	private List<PathMap> data = new ArrayList<PathMap>();
	/**
	 * Reset to 1 on every tab change and on pull-down; raised by one on pull-up.
	 */
	private int page = 1;
	private final String URL_NEWLY = "/Group/NewGroupList";
	private final String URL_MINE = "/Group/MyGroup";
	private final String URL_JOIN = "/Group/MyJoinedGroup";
	private final String URL_APPLY = "/Group/MyAppliedGroup";
	/**
	 * Read by getInfor() on each request, so a tab change takes effect on the next fetch.
	 */
	private String url = URL_NEWLY;
	private TextView blank;
	private LinearLayout linear_search;
	private RelativeLayout relative_mine;

	private void setListeners() {
		top_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rbtn_right:
							// Switching to "my teams" reloads whichever sub-tab is checked at that
							// moment.
							linear_search.setVisibility(View.GONE);
							relative_mine.setVisibility(View.VISIBLE);
							doRightCheck(radiogroup.getCheckedRadioButtonId());
							break;
						case R.id.rbtn_left:
							// Clears the rows first so the previous list disappears while the new
							// one loads.
							data.clear();
							adapter.notifyDataSetChanged();
							linear_search.setVisibility(View.VISIBLE);
							relative_mine.setVisibility(View.GONE);
							url = URL_NEWLY;
							adapter.setType(TeamAdapter.TYPE_NEWLY);
							page = 1;
							getInfor();
							break;
						}
					}
				});

		head_btn_create.setVisibility(View.VISIBLE);
		head_btn_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						CreateTeamActivity.class));
			}
		});

		linear_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchTeamActivity.class));
			}
		});

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				getInfor();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				getInfor();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				// The pull-to-refresh list puts its own header row at position 0, so the data
				// index is position − 1.
				startActivity(new Intent(getActivity(),
						TeamDetailsActivity.class)
						.putExtra("id",
								data.get(position - 1).getString("Group/GroupId")));
			}
		});

		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				doRightCheck(checkedId);
			}
		});
	}

	/**
	 * An id outside the three sub-tabs leaves url and adapter type unchanged but still reloads
	 * page 1.
	 */
	private void doRightCheck(int checkedId) {
		data.clear();
		adapter.notifyDataSetChanged();
		switch (checkedId) {
		case R.id.rbtn_create:
			url = URL_MINE;
			adapter.setType(TeamAdapter.TYPE_MINE);
			break;
		case R.id.rbtn_join:
			url = URL_JOIN;
			adapter.setType(TeamAdapter.TYPE_JOIN);
			break;
		case R.id.rbtn_apply:
			url = URL_APPLY;
			adapter.setType(TeamAdapter.TYPE_APPLY);
			break;
		}
		page = 1;
		getInfor();
	}

	/**
	 * Builds the query from getArgs() plus Page, an empty Keyword and PageSize, then fetches from
	 * the current url.
	 */
	private void getInfor() {
		PathMap map = getArgs();
		map.put("Page", page);
		map.put("Keyword", "");
		map.put("PageSize", JRToneBaseActivity.PAGE_SIZE);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(getActivity(), url, map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						listview.onRefreshComplete();
						List<PathMap> list = new ArrayList<PathMap>();
						list.addAll(result.getList("Data", PathMap.class));
						// A short page means there are no more pages, so pull-up is disabled; if
						// PAGE_SIZE were 10 and 7 rows came back, only pull-down would remain.
						if (list.size() < JRToneBaseActivity.PAGE_SIZE)
							listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						else
							listview.setMode(PullToRefreshBase.Mode.BOTH);

						// Page 1 replaces the list; later pages append to it.
						if (page == 1)
							data.clear();
						data.addAll(result.getList("Data", PathMap.class));
						adapter.notifyDataSetChanged();
						// The blank message shows only when the combined list is empty.
						if (data.size() == 0)
							blank.setVisibility(View.VISIBLE);
						else
							blank.setVisibility(View.GONE);
					}

					@Override
					public void fail(HttpError error) {
						listview.onRefreshComplete();
						// A pull-up that failed asks for the same page again next time.
						if (page > 1)
							page--;
						showToast(error);
					}
				});
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_team;
	}

	@Override
	public void initView(View view) {
		top_radiogroup = (RadioGroup) mContextView
				.findViewById(R.id.top_radiogroup);
		top_radiogroup.setVisibility(View.VISIBLE);
		radiogroup = (RadioGroup) mContextView.findViewById(R.id.radiogroup);
		// Both groups are checked here, before setListeners() attaches their listeners, so these
		// defaults start no loads.
		radiogroup.check(R.id.rbtn_create);
		rbtn_left = (RadioButton) mContextView.findViewById(R.id.rbtn_left);
		rbtn_right = (RadioButton) mContextView.findViewById(R.id.rbtn_right);
		top_radiogroup.check(R.id.rbtn_left);
		rbtn_left.setText("最新队伍");
		rbtn_right.setText("我的队伍");
		listview = (PullToRefreshListView) mContextView
				.findViewById(R.id.listview);
		adapter = new TeamAdapter(getActivity(), data);
		listview.setAdapter(adapter);
		linear_search = (LinearLayout)mContextView.findViewById(R.id.linear_search);
		relative_mine = (RelativeLayout)mContextView.findViewById(R.id.relative_mine);
		head_btn_create = (Button) mContextView.findViewById(R.id.head_btn_create);
		blank = (TextView) mContextView.findViewById(R.id.blank);
	}

	@Override
	public void doBusiness(Context mContext) {
		// The first load uses the default newest-teams url; listeners are attached after the
		// request has been sent.
		getInfor();
		setListeners();
	}

}
