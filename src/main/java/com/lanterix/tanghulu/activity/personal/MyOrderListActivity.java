/*
 * Lists the user's orders in pages, from one of three endpoints chosen by the radio tab, and opens
 * order details on tap. The url and pageNo fields are shared by the tab listener, the refresh
 * listener and getInfor, which all read or reset them before each request.
 */
package com.lanterix.tanghulu.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.MyOrderListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 *
 */

public class MyOrderListActivity extends JRToneBaseActivity {
	private RadioGroup radiogroup;
	private MyOrderListAdapter adapter;
	private List<PathMap> data = new ArrayList<PathMap>();
	/**
	 * The tabs pick one of these three paths; url holds the current one.
	 */
	private final String URL_ME = "/Order/MyPersonalOrders";
	private final String URL_CAPTAIN = "/Order/MyGroupOrders";
	private final String URL_TEAMATE = "/Order/MyJoinGroupOrders";
	private String url = "";
	private PullToRefreshListView listview;
	private int pageNo = 1;
	@Override
	public int bindLayout() {
		return R.layout.activity_my_order_list;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new MyOrderListAdapter(MyOrderListActivity.this, data);
		listview.setAdapter(adapter);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Checked before the listener is set, so no request fires here; doBusiness makes the first
		// request with URL_ME.
		radiogroup.check(R.id.rbtn_personal);
		url = URL_ME;
	}

	@Override
	public void doBusiness(Context mContext) {
		setListeners();
		getInfor();
	}

	private void setListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				startActivity(
						new Intent(getApplicationContext(),
								OrderDetailsActivity.class)
								.putExtra("OrderId", data.get(pos - 1)
										.getString("Order/OrderId"))
				);
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageNo = 1;
				getInfor();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pageNo ++ ;
				getInfor();
			}
		});

		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// A tab change starts again at page 1, so the next success clears the
						// previous tab's rows.
						pageNo = 1;
						switch (checkedId) {
						case R.id.rbtn_personal:
							url = URL_ME;
							break;
						case R.id.rbtn_captain:
							url = URL_CAPTAIN;
							break;
						case R.id.rbtn_teamate:
							url = URL_TEAMATE;
							break;
						}
						getInfor();
					}
				});

	}

	protected void getInfor() {
		PathMap map = getArgs();
		map.put("Page", pageNo);
		map.put("PageSize", PAGE_SIZE);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(this, url, map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						listview.onRefreshComplete();
						List<PathMap> list = new ArrayList<PathMap>();
						list.addAll(result.getList("Data", PathMap.class));
						if (list.size() < PAGE_SIZE) {
							listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						} else {
							listview.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// Page 1 replaces the list; later pages append.
						if (pageNo == 1)
							data.clear();
						data.addAll(result.getList("Data", PathMap.class));
						adapter.notifyDataSetChanged();

                        // The blank placeholder shows only when no rows remain after the merge.
                        if(data.size()==0){
                            showBlankList();
                        }else{
                            hideBlankList();
                        }
					}

					@Override
					public void fail(HttpError error) {
						listview.onRefreshComplete();
						// Rolls back the increment made by pull-up, so a retry asks for the same
						// page.
						if (pageNo > 1)
							pageNo--;
						showToast(error.getMessage());
					}
				});
	}

	@Override
	public String getHeadTitle() {
		return "订单列表";
	}

	@Override
	public void getBundle(Bundle bundle) {
	}
}
