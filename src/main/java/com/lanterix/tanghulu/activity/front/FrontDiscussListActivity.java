/*
 * Shows a paged list of forum posts for one forum id and lets the user open a post or start a new
 * one. The id comes from the "ForumId" extra in getBundle, or from getInfor(id, captainId) when no
 * id is set yet. Each fetch sends postType 4, that id and the current page to /Forum/PostList.
 * Pull-down resets page to 1 and replaces the list, pull-up increments page and appends to it, and
 * onResume reloads page 1 once an id is known.
 */
package com.lanterix.tanghulu.activity.front;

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
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.team.CreateDiscussActivity;
import com.lanterix.tanghulu.activity.team.DiscussDetailsActivity;
import com.lanterix.tanghulu.adapter.TeamDiscussAdapter;

import java.util.ArrayList;
import java.util.List;

public class FrontDiscussListActivity extends JRToneBaseActivity {

	private PullToRefreshListView listview;
	/**
	 * Backing list shared with the adapter; the success handler changes it in place and then
	 * notifies, so the adapter must keep this same instance.
	 */
	private List<PathMap> data = new ArrayList<>();
	private TeamDiscussAdapter adapter;
	private Button btn_bottom;
	/**
	 * One-based page number sent with the next request; a failed pull-up steps it back.
	 */
	private int page = 1;
	private String id = "";

	@SuppressLint("NewApi")
	public void getInfor(String id, String captainId) {
		// Only the first non-null id is taken; once id is non-empty, later calls are ignored and
		// fetch nothing.
		if (id != null && this.id.isEmpty()) {
			this.id = id;
			getInfor();
		}
	}

	private void getInfor() {
		PathMap map = getArgs();
		map.put("postType", 4);
		map.put("dataId", id);
		map.put("page", page);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(this, "/Forum/PostList", map, new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						listview.onRefreshComplete();
						List<PathMap> list = new ArrayList<>();
						list.addAll(result.getList("Data", PathMap.class));
						// A short page is treated as the last one: with 7 rows, pull-up is
						// switched off and only pull-down refresh stays, while 10 or more rows
						// re-enable both directions.
						if (list.size() < 10) {
							listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						} else {
							listview.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// Page 1 replaces the list, and any later page is appended after the rows
						// already shown.
						if (page == 1) {
							data.clear();
						}
						data.addAll(result.getList("Data", PathMap.class));
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(HttpError error) {
						listview.onRefreshComplete();
						// A failed pull-up asks for the same page again next time.
						if (page > 1) {
							page--;
						}
						showToast(error);
					}
				});
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_front_discuss_list;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new TeamDiscussAdapter(this, data);
		listview.setAdapter(adapter);
		btn_bottom = (Button) findViewById(R.id.btn_bottom);
		btn_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Type 4 and DataId match the postType and dataId used for listing, so the new
				// post targets this same forum.
				bundle.putInt("type", 4);
				bundle.putString("DataId", id);
				startActivity(new Intent(getApplicationContext(),
						CreateDiscussActivity.class).putExtras(bundle));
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
	}
	/**
	 * Reloads page 1 on every return to the screen, e.g. after creating a post, but only once an
	 * id is known.
	 */
	@SuppressLint("NewApi")
	public void onResume() {
		if (!id.isEmpty()) {
			page = 1;
			getInfor();
		}
		super.onResume();
	};

	@Override
	public void doBusiness(Context mContext) {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("adminId", "-1");
				// The position counts the header row the pull-to-refresh list puts above the data,
				// so one is subtracted to index into data.
				bundle.putString("PostId", data.get(position - 1).getString("PostId"));
				startActivity(new Intent(getApplicationContext(),
						DiscussDetailsActivity.class).putExtras(bundle));
			}
		});
	}

	@Override
	public String getHeadTitle() {
		return getIntent().getStringExtra("title");
	}

	@Override
	public void getBundle(Bundle bundle) {
		// Overwrites any id set earlier; this becomes the id used by every fetch and by the
		// create-post button.
		id = getIntent().getStringExtra("ForumId");
	}
}
