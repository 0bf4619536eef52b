/*
 * Shows the user's notices as a paged pull-to-refresh list of up to 20 items per page. getInfor
 * requests /Notice/NoticeList for the current page: page 1 replaces the list and later pages
 * append to it. Pulling down resets to page 1, pulling up moves to the next page, and a failed
 * load steps the page back. Clicking a notice jumps through NoticeType.doJump and, unless its Type
 * is 1, also posts /Notice/HandleNotice and marks it handled in place.
 */
package com.lanterix.tanghulu.activity.social.fg;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.NoticeAdapter;
import com.lanterix.tanghulu.entity.NoticeType;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends BaseFragment {

	private NoticeAdapter adapter;
	private PullToRefreshListView listview;
	private List<PathMap> data = new ArrayList<PathMap>();
	/**
	 * One-based page number shared by the refresh listeners and getInfor.
	 */
	private int page = 1;

	public int bindLayout() {
		return R.layout.fragment_notice;
	}

	public void initView(View view) {
		listview = (PullToRefreshListView) mContextView.findViewById(R.id.listview);
		adapter = new NoticeAdapter(getActivity(), data);
		listview.setAdapter(adapter);
	}

	public void doBusiness(Context mContext) {
		getInfor();
		setListeners();
	}

	private void setListeners() {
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

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row index is the list view position minus one; the jump happens for every notice
				// before the type check.
				NoticeType.doJump(getActivity(), data.get(position - 1));
				// Type 1 notices only navigate; every other type is also reported to the server as
				// handled.
				if (data.get(position - 1).getInt("Type") == 1) {
					return;
				} else {
					dealNotice(data.get(position - 1), position - 1);
				}

			}
		});
	}

	protected void dealNotice(final PathMap notice, final int pos) {
		PathMap map = getPostArgs();
		map.put("NoticeId", notice.getString("NoticeId"));
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(getActivity(), "/Notice/HandleNotice", map, new HttpPathMapResp() {
					public void success(PathMap result) {
						// On success the same map gets Status "2" and is put back at its index so
						// the adapter redraws that row.
						notice.put("Status", "2");
						data.remove(pos);
						data.add(pos,notice);
						adapter.notifyDataSetChanged();
					}

					public void fail(HttpError error) {
						showToast(error);
					}

				});
	}

	private void getInfor() {
		PathMap map = getArgs();
		map.put("Page", page);
		map.put("PageSize", 20);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(getActivity(), "/Notice/NoticeList", map, new HttpPathMapResp() {

							public void success(PathMap result) {
								List<PathMap> list = new ArrayList<PathMap>();
								list.addAll(result.getList("Data",PathMap.class));
								// Fewer than 10 results disables pull-up; 8 results allow only
								// pull-down, while 15 or 20 allow both directions.
								if (list.size() < 10)listview	.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);else
									listview.setMode(PullToRefreshBase.Mode.BOTH);
								// Only page 1 clears old notices; later pages append.
								if (page == 1)data.clear();
								data.addAll(result.getList("Data",PathMap.class));
								adapter.notifyDataSetChanged();
								listview.onRefreshComplete();
							}

							public void fail(HttpError error) {
								listview.onRefreshComplete();
								// Undoes the increment from a pull-up, so after page 3 fails the
								// page is 2 again and the next pull-up retries page 3.
								if (page > 1)page--;
								showToast(error);
							}

						});
	}
}
