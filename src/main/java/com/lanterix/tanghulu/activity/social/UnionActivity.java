/*
 * Lists unions under two top tabs: the left tab shows all unions, and the right tab shows a second
 * radio group that picks created, joined or applied-to unions. Each tab or sub-tab change clears
 * data, points url and the adapter type at the chosen list, resets page to 1 and calls getInfor.
 * getInfor sends the current url with page and merges the response into data the same way as the
 * search screen. onResume reloads page 1 of whatever list is selected, so coming back from the
 * create or search screens refreshes it.
 */
package com.lanterix.tanghulu.activity.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.UnionAdapter;

import java.util.ArrayList;
import java.util.List;

public class UnionActivity extends JRToneBaseActivity {
	
	private PullToRefreshListView listview;
	private RadioGroup top_radiogroup, radiogroup;
	private RadioButton rbtn_left, rbtn_right;
	private UnionAdapter adapter;
	private List<PathMap> data = new ArrayList<PathMap>();
	private int page = 1;
	private final String URL_NEWLY = "/Sociaty/SociatyList";
	private final String URL_MINE = "/Sociaty/MyCreateSociatyList";
	private final String URL_JOIN = "/Sociaty/MySociatyList";
	private final String URL_APPLY = "/Sociaty/MyApplyList";
	/**
	 * The endpoint getInfor requests; only the tab handlers change it, so a pull gesture reloads
	 * whichever list is selected.
	 */
	private String url = URL_NEWLY;
	
	@Override
	public int bindLayout() {
		return R.layout.activity_union;
	}
	
	private void setListeners(){
		top_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.rbtn_left:
					data.clear();
					findViewById(R.id.linear_search).setVisibility(View.VISIBLE);
					findViewById(R.id.relative_mine).setVisibility(View.GONE);
					url = URL_NEWLY;
					adapter.setType(UnionAdapter.TYPE_NEWLY);
					page = 1;
					getInfor();
					break;
				case R.id.rbtn_right:
					findViewById(R.id.linear_search).setVisibility(View.GONE);
					findViewById(R.id.relative_mine).setVisibility(View.VISIBLE);
					// Switching to the right tab reloads whichever sub-list is checked, which is
					// the created list until the user picks another.
					doRightCheck(radiogroup.getCheckedRadioButtonId());
					break;
				}
			}
		});
		
		findViewById(R.id.head_btn_create).setVisibility(View.VISIBLE);
		findViewById(R.id.head_btn_create).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), CreateUnionActivity.class));
			}
		});
		
		findViewById(R.id.linear_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), SearchUnionActivity.class));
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one skips the pull-to-refresh header row, which the list counts in
				// position.
				startActivity(new Intent(getApplicationContext(), UnionDetailsActivity.class).putExtra("id", data.get(position-1).getString("Sociaty/SociatyId")));
			}
		});
		
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				doRightCheck(checkedId);
			} 
		});
	}
	
	protected void doRightCheck(int checkedId){
		// An id that matches no case keeps the previous url and adapter type, but the list is
		// still cleared and reloaded from page 1.
		data.clear();
		switch(checkedId){
		case R.id.rbtn_create:
			url = URL_MINE;
			adapter.setType(UnionAdapter.TYPE_MINE);
			break;
		case R.id.rbtn_join:
			url = URL_JOIN;
			adapter.setType(UnionAdapter.TYPE_JOIN);
			break;
		case R.id.rbtn_apply:
			url = URL_APPLY;
			adapter.setType(UnionAdapter.TYPE_APPLY);
			break;
		}
		page = 1;
		getInfor();
	}
	
	private void getInfor(){
		PathMap map = getArgs();
		// An empty keyword asks for the whole list without filtering; PageSize is sent here as the
		// string "20".
		map.put("Keyword", "");
		map.put("Page", page);
		map.put("PageSize", "20");
		
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, url, map, new HttpPathMapResp(){

			@Override
			public void success(PathMap result) {
				listview.onRefreshComplete();
				List<PathMap> list = new ArrayList<PathMap>();
				list.addAll(result.getList("Data", PathMap.class));
				// Fewer than 10 rows turns pull-up off and 10 or more turns it back on, so with 20
				// per page a page of 12 still allows another pull-up.
				if(list.size()<10){
					listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				}else{
					listview.setMode(PullToRefreshBase.Mode.BOTH);
				}
				if(page==1){
					data.clear();
				}
				data.addAll(result.getList("Data", PathMap.class));
				adapter.notifyDataSetChanged();
				listview.onRefreshComplete();
			}

			@Override
			public void fail(HttpError error) {
				listview.onRefreshComplete();
				// Restores page after a failed pull-up so the same page is requested again next
				// time.
				if(page>1){
					page--;
				}
				showToast(error);
			}
		});
	}

	@Override
	public void doBusiness(Context mContext) {
		setListeners();
	}
	
	@Override
	protected void onResume() {
		// page is reset before loading because a pull-up may have moved it past 1 before the
		// screen was left.
		page = 1;
		getInfor();
		super.onResume();
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		top_radiogroup = (RadioGroup)findViewById(R.id.top_radiogroup);
		top_radiogroup.setVisibility(View.VISIBLE);
		radiogroup = (RadioGroup)findViewById(R.id.radiogroup);
		// Both groups get their starting choice here, before setListeners has registered any
		// change listener, so these checks start no load themselves; setListeners needs the views
		// found in this method.
		radiogroup.check(R.id.rbtn_create);
		rbtn_left = (RadioButton)findViewById(R.id.rbtn_left);
		rbtn_right = (RadioButton)findViewById(R.id.rbtn_right);
		top_radiogroup.check(R.id.rbtn_left);
		rbtn_left.setText("热门公会");
		rbtn_right.setText("我的公会");
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		adapter = new UnionAdapter(UnionActivity.this, data);
		listview.setAdapter(adapter);
		adapter.setType(UnionAdapter.TYPE_NEWLY);
	}

	@Override
	public String getHeadTitle() {
		return null;
	}

	@Override
	public void getBundle(Bundle bundle) {
		
	}

	
}
