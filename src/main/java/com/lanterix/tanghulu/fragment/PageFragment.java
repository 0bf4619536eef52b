package com.lanterix.tanghulu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.HomePageAdapter;
import com.quanotra.widget.RefreshAndReadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because the fragment takes constructor arguments; the category is
 * also kept in its arguments, which the system restores through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class PageFragment extends Fragment{
	private View mView;
	
	private HomePageAdapter adapter;
	JRToneBaseActivity base;
	private List<PathMap> data = new ArrayList<>();
	private RefreshAndReadMoreListView listview;
	private String category;
	private String order;
	/**
	 * Pages start at 1; refresh resets to 1 and load-more increments it.
	 */
	private int page = 1;
	protected boolean isVisible;
	
	public PageFragment() {
	}

	public PageFragment(String category,String order) {
		super();
		this.category = category;
		this.order = order;
		setArguments(new Bundle());
		getArguments().putString("category", category);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		category = getArguments().getString("category");
		mView = inflater.inflate(R.layout.fragment_page, null);
		findViews(mView);
		getInfor();
		return mView;
		
	}
	
	
	private void findViews(View view) {
		listview =(RefreshAndReadMoreListView) view.findViewById(R.id.listview);
		adapter = new HomePageAdapter(getActivity(),data);
		listview.setAdapter(adapter);
		base = (JRToneBaseActivity)getActivity();
		listview.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
				// The refresh and load indicators are stopped right after the request is sent, not
				// when it finishes.
				listview.onRefreshComplete();
			}
		});
		listview.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {
			@Override
			public void onLoad() {
				page++;
				getInfor();
				listview.onLoadComplete();
			}
		});
	
		
	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
	}

	
	/** Reloads from page 1, as a pull-down does; a new sort order comes in this way. */
	public void refresh(){
		page = 1;
		getInfor();
	}

	public void getInfor(){
		// Page 1 (first load, refresh) replaces the shown items; later pages append to them.
		if(page==1){
			data.clear();
			adapter.notifyDataSetChanged();
		}
		PathMap map = base.getArgs();
		map.put("page", page);
		// Sort order comes from ProductFragment.ORDER, not from the order field passed to the
		// constructor.
		map.put("order", ProductFragment.ORDER);
		map.put("pageSize", JRToneBaseActivity.PAGE_SIZE);
		String url = "";
		// An empty category asks for the recommended list; otherwise the category is sent to the
		// general list endpoint.
		if(category.length()==0){
			url = "/Document/GetRecommendList";
		}else{
			url = "/Document/GetList";
			map.put("category", category);
		}
		map.put("keyword", "");
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(base.getHeader())
		.get(getActivity(), url, map,new HttpPathMapResp() {

				@Override
				public void success(PathMap result) {
					data.addAll(result.getList("Data", PathMap.class));
					 // A new empty view is inflated on every response; the one an earlier response
					 // added is removed first, so at most one is shown.
					 View emptyView = getActivity().getLayoutInflater().inflate(R.layout.emptylistviewheader, null);
					if(data.isEmpty()){
						((ViewGroup)listview.getParent()).removeView(listview.getEmptyView());
						((ViewGroup)listview.getParent()).addView(emptyView);
						listview.setEmptyView(emptyView);
					}else{
						((ViewGroup)listview.getParent()).removeView(listview.getEmptyView());
						listview.setEmptyView(null);
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void fail(HttpError error) {
					// A load-more that failed asks for the same page again next time.
					if(page>1)
						page--;
					base.showToast(error);
				}
		
		});
	}
}
