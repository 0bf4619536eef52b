/*
 * Shows a team's discussion posts, fetched page by page from /Forum/PostList with post type 2 and
 * the team id as dataId. getInfor(String, String) sets that id and the captain id once and loads
 * page 1. Pull-down, pull-up and onResume then reload or extend the list through the private
 * getInfor(). The bottom button opens CreateDiscussActivity for the same id, and a tapped post
 * opens DiscussDetailsActivity with the captain id as adminId.
 */
package com.lanterix.tanghulu.activity.team.fg;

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

/**
 * 讨论页面 Fragment
 * 
 */
public class DiscussFragment extends BaseFragment {

	private List<PathMap> data = new ArrayList<PathMap>();
	private TeamDiscussAdapter adapter;
	private PullToRefreshListView listview;
	private Button btn_bottom;

	private int page = 1;

	private String id = "";
	private String captainId = "";
	
	public DiscussFragment() {
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_discuss;
	}

	@Override
	public void initView(View view) {
		
		listview = (PullToRefreshListView) mContextView
				.findViewById(R.id.listview);
		adapter = new TeamDiscussAdapter(getActivity(), data);
		listview.setAdapter(adapter);
		
		btn_bottom = (Button) mContextView.findViewById(R.id.btn_bottom);

		btn_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				// id is empty until getInfor(String, String) runs, so a tap before then sends an
				// empty DataId.
				bundle.putString("DataId", id);
				startActivity(new Intent(getActivity(),
						CreateDiscussActivity.class).putExtras(bundle));
			}
		});
		
		//下拉刷新|上拉加载
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Page 1 makes the success handler clear data before adding, so the list is
				// replaced rather than extended.
				page = 1;
				getInfor();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is advanced before the request; the fail handler steps it back so a
				// failed pull-up can be repeated.
				page++;
				getInfor();	
			}
		});
	}
	
	@Override
	public void doBusiness(Context mContext) {
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long itemId) {
				Bundle bundle = new Bundle();
				bundle.putString("adminId", captainId);
				// position includes the list's header row, so position-1 indexes data.
				bundle.putString("PostId", data.get(position-1).getString("PostId"));
				startActivity(new Intent(getActivity(),
						DiscussDetailsActivity.class).putExtras(bundle));
			}
		});
	}
	
	@SuppressLint("NewApi")
	public void getInfor(String id,String captainId) {
		// Only the first non-null id is taken; once this.id is set, later calls do nothing.
		// adapter must exist, so initView has to run first.
		if (id != null && this.id.isEmpty()) {
			this.id = id;
			this.captainId = captainId;
			adapter.setCaptainId(captainId);
			getInfor();
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		// Reloads from page 1 only after an id has been given, so no request is sent with an empty
		// dataId.
		if (!id.isEmpty()) {
			page = 1;
			getInfor();
		}
		super.onResume();
	}
	
	/**
	 * 获取帖子列表
	 */
	private void getInfor(){
		PathMap map = getArgs();
		map.put("postType",2);
		map.put("dataId", id);
		map.put("page", page);
		
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
		.get(getActivity(), "/Forum/PostList", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				listview.onRefreshComplete();
				List<PathMap> list = new ArrayList<>();
				list.addAll(result.getList("Data", PathMap.class));
				// A page shorter than 10 posts is taken as the last one and pull-up is turned off.
				// For example, 7 posts gives PULL_DOWN_TO_REFRESH, while 10 or more keeps both
				// directions.
				if (list.size() < 10) {
					listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				}else {
					listview.setMode(PullToRefreshBase.Mode.BOTH);
				}
				if (page == 1){
					data.clear();
				}
				data.addAll(result.getList("Data", PathMap.class));
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void fail(HttpError error) {
				listview.onRefreshComplete();
				// The page is never stepped below 1. From page 3 a failure returns to 2, so the
				// next pull-up asks for 3 again.
				if (page > 1){
					page--;
				}
				showToast(error);
			}

		});
	}

}
