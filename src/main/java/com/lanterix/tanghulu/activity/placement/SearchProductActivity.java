/*
 * A product keyword search screen that keeps past keywords in the "product_his" preference as one
 * comma-joined string and shows them as tappable rows until results arrive. The search button, the
 * keyboard search action, a tapped history row and pull-down all reset page to 1 before calling
 * doSearch, while pull-up advances the page. doSearch first records the edit box text in the
 * history, then requests "/Document/GetList". Its callback fills the shared data list behind the
 * adapter, replacing it on page 1 and appending otherwise. Emptying the edit box shows the history
 * panel again and rebuilds its rows through init.
 */
package com.lanterix.tanghulu.activity.placement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.social.UnionDetailsActivity;
import com.lanterix.tanghulu.adapter.HomePageAdapter;
import com.lanterix.tanghulu.utils.SharePreferenceUtil;
import com.lanterix.tanghulu.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class SearchProductActivity extends JRToneBaseActivity {

	// 搜索记录布局
	private LinearLayout linear_list;
	// 清空记录
	private LinearLayout linear_clear;
	// 搜索历史view
	private ScrollView linear_history;
	// 搜索框
	private EditText head_et_search;
	/**
	 * Results backing the adapter; it is cleared or appended to in place and then
	 * notifyDataSetChanged is called, so the adapter keeps seeing the same list.
	 */
	private List<PathMap> data = new ArrayList<PathMap>();
	private HomePageAdapter adapter;
	// 搜索结果
	private PullToRefreshListView listview;
	/**
	 * Page number sent with each request; pull-down and a new search reset it to 1, and pull-up
	 * increments it before searching.
	 */
	private int page = 1;

	@Override
	public int bindLayout() {
		return R.layout.activity_search;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		findViewById(R.id.relative_search).setVisibility(View.VISIBLE);
		linear_list = (LinearLayout) findViewById(R.id.linear_list);
		linear_clear = (LinearLayout) findViewById(R.id.linear_clear);
		linear_history = (ScrollView) findViewById(R.id.linear_history);
		head_et_search = (EditText) findViewById(R.id.head_et_search);
		head_et_search.setHint("搜索产品");
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new HomePageAdapter(this, data);
		listview.setAdapter(adapter);
		linear_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writing an empty string makes init find no history, so it only removes the old
				// rows.
				SharePreferenceUtil.setValue(getApplicationContext(), "product_his", "");
				init();
			}
		});
		findViewById(R.id.head_btn_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						page = 1;
						doSearch(head_et_search.getText().toString());
					}
				});
		head_et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a fully emptied box reacts here; typing leaves the results view as it is.
				if(s.length()==0){
					linear_history.setVisibility(View.VISIBLE);
					init();
				}
				
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is shifted down by one to index data, so position 1 opens
				// data.get(0); the GroupId under Group is passed as the "id" extra.
				startActivity(new Intent(getApplicationContext(), UnionDetailsActivity.class).putExtra("id", data.get(position-1).getString("Group/GroupId")));
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				doSearch(head_et_search.getText().toString());
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is advanced before the request goes out, and stepped back if the load
				// fails.
				page++;
				doSearch(head_et_search.getText().toString());
			}
		});
		head_et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(!head_et_search.getText().toString().isEmpty()){
						page = 1;
						doSearch(head_et_search.getText().toString());
					}else {
						showToast("请输入搜索内容");
					}
				}
				// Returning false leaves the editor action to its default handling.
				return false;
			}
		});
	}

	/**
	 * The history entry comes from the edit box rather than key, so callers set the box text first
	 * when they search for something else, as a history row tap does.
	 */
	protected void doSearch(String key) {
		String his = SharePreferenceUtil.getString(getApplicationContext(), "product_his");
		if(his.isEmpty()){
			SharePreferenceUtil.setValue(getApplicationContext(), "product_his", head_et_search.getText().toString());
		}else{
			// The keywords pass through a Set, so searching for a keyword already stored does not
			// add it a second time.
			Set<String> history = Utils.split(his, ",");
			history.add(head_et_search.getText().toString());
			SharePreferenceUtil.setValue(getApplicationContext(), "product_his", Utils.join(history, ","));
		}
		// The request asks for 20 rows of the current page for the keyword, with an empty category
		// and order 0.
		PathMap map = getArgs();
		map.put("page", page);
		map.put("Keyword", key);
		map.put("pageSize", 20);
		map.put("category", "");
		map.put("order", 0);
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.get(this, "/Document/GetList", map,
						new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								listview.onRefreshComplete();
								List<PathMap> list =new ArrayList<PathMap>();
								list.addAll(result.getList("Data", PathMap.class));
								// Pull-up is offered only while a page returns at least 10 rows;
								// for example, 7 rows leave only pull-down, and 20 rows allow both
								// directions.
								if(list.size()<10){
									listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
								}else{
									listview.setMode(PullToRefreshBase.Mode.BOTH);
								}
								// Page 1 replaces the old results; later pages are appended below
								// them.
								if (page == 1) {
									data.clear();
								}
								data.addAll(result.getList("Data", PathMap.class));
								adapter.notifyDataSetChanged();
								// The history panel is hidden after every successful load, and the
								// blank view appears only when no rows exist at all.
								if(data.size()==0){
									findViewById(R.id.blank).setVisibility(View.VISIBLE);
									linear_history.setVisibility(View.GONE);
								}else{
									findViewById(R.id.blank).setVisibility(View.GONE);
									linear_history.setVisibility(View.GONE);
								}
							}
							@Override
							public void fail(HttpError error) {
								listview.onRefreshComplete();
								// The page is stepped back only above 1, so a failed first page
								// leaves it at 1.
								if (page > 1) {
									page--;
								}
								showToast(error);
							}
						});

	}

	@Override
	public void getBundle(Bundle bundle) {

	}

	@Override
	public void doBusiness(Context mContext) {
		init();

	}

	@Override
	public String getHeadTitle() {
		return "";
	}

	/**
	 * Existing rows are removed first, so calling init again after clearing or emptying the box
	 * does not duplicate entries.
	 */
	private void init(){
		linear_list.removeAllViews();
		String his = SharePreferenceUtil.getString(this, "product_his");
		if(!his.isEmpty()){
		 	// Each comma-separated keyword becomes one row; its text is stored as the view tag,
		 	// and a tap copies that text into the box and searches from page 1.
		 	String[] history = his.split(",");
			for (int i = 0; i < history.length; i++) {
				View view = View.inflate(this, R.layout.item_history, null);
				((TextView)view.findViewById(R.id.tv_search)).setText(history[i]);
				view.setTag(history[i]);
				linear_list.addView(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						head_et_search.setText(v.getTag().toString());
						page = 1;
						doSearch(v.getTag().toString());
					}
				});
			}
		}
	}
}
