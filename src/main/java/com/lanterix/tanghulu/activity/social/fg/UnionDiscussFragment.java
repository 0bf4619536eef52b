/*
 * Shows a guild's discussion posts as a paged pull-to-refresh list from /Forum/PostList, with
 * postType 3 and the guild id as dataId. The first call to getInfor(String) stores the id and
 * starts the first load; from then on onResume reloads page 1, pull-down reloads and pull-up
 * fetches the next page. The captain id set by the activity goes to the adapter and, as adminId,
 * to the post details screen. The bottom button opens the create screen for this guild.
 */
package com.lanterix.tanghulu.activity.social.fg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.team.CreateDiscussActivity;
import com.lanterix.tanghulu.activity.team.DiscussDetailsActivity;
import com.lanterix.tanghulu.adapter.TeamDiscussAdapter;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class UnionDiscussFragment extends BaseFragment {

	private PullToRefreshListView listview;
	private TeamDiscussAdapter adapter;
	private Button btn_bottom;
	private List<PathMap> data = new ArrayList<PathMap>();
	private int page = 1;
	/**
	 * Empty until the activity passes a guild id; it gates both the first load and the reloads in
	 * onResume.
	 */
	private String id = "";
	String captainId = "";
	
	@SuppressLint("NewApi")
	public void getInfor(String id) {
		// Only the first id is kept, so later calls, even with a different id, neither replace it
		// nor reload.
		if (this.id.isEmpty()) {
			this.id = id;
			getInfor();
		}
	}

	private void getInfor() {
		PathMap map = getArgs();
		// Type 3 is also passed as the "type" extra when creating a post.
		map.put("postType", 3);
		map.put("dataId", id);
		map.put("page", page);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(getActivity(), "/Forum/PostList", map,new HttpPathMapResp() {

					public void success(PathMap result) {
						listview.onRefreshComplete();
						List<PathMap> list = new ArrayList<PathMap>();
						list.addAll(result.getList("Data", PathMap.class));
						// Fewer than 10 posts turns off pull-up, so 7 posts allow only pull-down,
						// while 10 or more allow both.
						if (list.size() < 10) {
							listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						} else {
							listview.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// Page 1 replaces the list; later pages append.
						if (page == 1) { data.clear(); }
						data.addAll(result.getList("Data", PathMap.class));
						adapter.notifyDataSetChanged();
					}

					public void fail(HttpError error) {
						listview.onRefreshComplete();
						// Steps back a failed pull-up so the next pull-up asks for the same page
						// again.
						if (page > 1) { page--; }
						showToast(error);
					}
				});
	}

	public int bindLayout() {
		return R.layout.fragment_discuss;
	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		// After the id is known, each resume reloads from page 1, for example after returning
		// from creating a post.
		if (!id.isEmpty()) {
			// Resetting to page 1 makes the reload replace the list rather than append to it.
			page = 1;
			getInfor();
		}
		super.onResume();
	}

	public void initView(View view) {
		listview = (PullToRefreshListView) mContextView.findViewById(R.id.listview);
		adapter = new TeamDiscussAdapter(getActivity(), data);
		listview.setAdapter(adapter);	
		
		btn_bottom = (Button) mContextView.findViewById(R.id.btn_bottom);
		btn_bottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The new post is tied to this guild's id with type 3, matching the list query.
				startActivity(new Intent(getActivity(),CreateDiscussActivity.class).putExtra("DataId",id).putExtra("type",3));
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				getInfor();
			}

			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				getInfor();
			}

		});
	}

	public void doBusiness(Context mContext) {
		// Row index is the list view position minus one.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Bundle bundle = new Bundle();
				// Sends the captain id as adminId, which is empty if setCaptainId has not run yet.
				bundle.putString("adminId", captainId);
				bundle.putString("PostId",data.get(position - 1).getString("PostId"));
				startActivity(new Intent(getActivity(),DiscussDetailsActivity.class).putExtras(bundle));
			}
		});
	}

	public void setCaptainId(String captainId) {
		this.captainId = captainId;
		// Uses the adapter built in initView, so this must be called only after the view has been
		// created.
		adapter.setCaptainId(captainId);
	}
}
