/*
 * Lists the user's friends for chat. On first show and on each pull-down it fetches the friend
 * list, replaces the rows shared with the adapter, and shows a blank view when none came back.
 * Tapping a row passes that friend's map to the notice jump used for chat notices.
 */
package com.lanterix.tanghulu.activity.social.fg;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.TalkAdapter;
import com.lanterix.tanghulu.entity.NoticeType;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat tab of the social page: one row per friend (/Friend/FriendList); a row opens the chat with
 * that friend the way a chat notice (type 1000) does.
 */
public class TalkFragment extends BaseFragment {

	private PullToRefreshListView listview;
	private TalkAdapter adapter;
	/**
	 * Shared with the adapter, so it is changed in place and never replaced.
	 */
	private List<PathMap> data = new ArrayList<PathMap>();

	@Override
	public int bindLayout() {
		return R.layout.fragment_talk;
	}

	@Override
	public void initView(View view) {
		listview = (PullToRefreshListView) mContextView.findViewById(R.id.listview);
		adapter = new TalkAdapter(getActivity(), data);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the pull-to-refresh header. The row holds NickName, UserId and Cover,
				// the fields the chat jump reads.
				NoticeType.doJump(getActivity(), 1000, null, null, data.get(position - 1));
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh reloads the whole list; there is no paging.
				getInfor();
			}
		});
	}

	@Override
	public void doBusiness(Context mContext) {
		getInfor();
	}

	private void getInfor() {
		// The activity is passed as the Context, so its progress hooks run if it implements
		// ProcessBarIntf.
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(getActivity(), "/Friend/FriendList", null, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						data.clear();
						// Each Data row wraps the friend under "Friend"; only that inner map is
						// kept as the row.
						for (PathMap row : result.getList("Data", PathMap.class)) {
							data.add(row.getPathMap("Friend"));
						}
						adapter.notifyDataSetChanged();
						// Ends the pull-down spinner; the fail path does the same.
						listview.onRefreshComplete();
						mContextView.findViewById(R.id.blank).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void fail(HttpError error) {
						listview.onRefreshComplete();
						showToast(error);
					}
				});
	}
}
