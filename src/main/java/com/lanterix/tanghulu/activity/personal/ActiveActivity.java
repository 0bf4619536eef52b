package com.lanterix.tanghulu.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.HtmlViewActivity;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.ActivitiesListAdapter;
import com.quanotra.widget.RefreshAndReadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of activities, ten per page, where pull-to-refresh restarts at page 1 and loading
 * more appends the next page.
 */
public class ActiveActivity extends JRToneBaseActivity {

	private RefreshAndReadMoreListView listview;
	private ActivitiesListAdapter adapter;
	private List<PathMap> data = new ArrayList<PathMap>();
	private int page = 1;

	@Override
	public int bindLayout() {
		return R.layout.activity_active;
	}

	@Override
	public void doBusiness(Context mContext) {
		getInfor();
		setListeners();
	}

	private void setListeners() {
		listview.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page=1;
				getInfor();
				// This runs as soon as the request is sent, not when the response arrives, so the
				// spinner stops before the list changes.
				listview.onRefreshComplete();
			}
		});
		listview.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// The page is advanced before the request and stepped back if the request fails,
				// so the next load asks for the same page again.
				page++;
				getInfor();
				listview.onLoadComplete();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is shifted by one because the list view counts a header row ahead of
				// the data; a click on that header would give index -1.
				String value = data.get(position-1).getString("LinkUrl");
				if(value!=null&&!value.isEmpty()){
					HtmlViewActivity.showWebView(getApplicationContext(),value);
				}
			}
		});
	}

	private void getInfor() {
		final int requested = page;
		PathMap map = getArgs();
		map.put("page", page);
		map.put("pageSize", PAGE_SIZE);
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.get(this, "/Activity/GetList", map, new HttpPathMapResp() {

					@Override
					public void success(PathMap response) {
						// Page 1 replaces the list so a refresh does not duplicate items; later
						// pages append. The page this reply is for counts, not a later load's.
						if (requested == 1) {
							data.clear();
						}
						data.addAll(response.getList("Data", PathMap.class));
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(HttpError error) {
						if (page > 1) {
							page--;
						}
						// Failure reads "Message" from the error body; a failure with none, as
						// when offline, shows the error's own message.
						PathMap map = new PathMap(error.getResponse());
						showToast(map.getString("Message", error.getMessage()));
					}
				});
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		listview = (RefreshAndReadMoreListView) findViewById(R.id.listview);
		adapter = new ActivitiesListAdapter(this, data);
		listview.setAdapter(adapter);
	}

	@Override
	public String getHeadTitle() {
		return "热门活动";
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

}
