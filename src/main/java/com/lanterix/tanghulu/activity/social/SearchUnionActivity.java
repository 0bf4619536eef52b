/*
 * Searches unions by keyword against /Sociaty/SociatyList and shows the results page by page in a
 * pull-to-refresh list, with past search terms kept in shared preferences under "union_his". The
 * search button, the keyboard search action, a tapped history row and both pull gestures all set
 * page first and then call doSearch. doSearch records the term, requests that page, and on success
 * either replaces or extends data before refreshing the adapter. init rebuilds the visible history
 * rows from the stored comma-joined string, and runs at start, after clearing and whenever the
 * field becomes empty.
 */
package com.lanterix.tanghulu.activity.social;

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
import com.lanterix.tanghulu.adapter.UnionAdapter;
import com.lanterix.tanghulu.utils.SharePreferenceUtil;
import com.lanterix.tanghulu.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class SearchUnionActivity extends JRToneBaseActivity {
	private PullToRefreshListView listview;
	private LinearLayout linear_list, linear_clear;
	private ScrollView linear_history;
	private EditText head_et_search;
	private UnionAdapter adapter;
	/**
	 * Rows currently shown; the adapter is built over this list, so every change here is followed
	 * by notifyDataSetChanged.
	 */
	private List<PathMap> data = new ArrayList<PathMap>();
	/**
	 * 1-based page index. Pull-down and a new search reset it to 1, and pull-up increments it
	 * before the request is sent.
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
		head_et_search.setHint("搜索公会");
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new UnionAdapter(SearchUnionActivity.this, data);
		adapter.setType(UnionAdapter.TYPE_NEWLY);
		listview.setAdapter(adapter);
		linear_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Storing an empty string makes init skip the loop, so the history area is left
				// empty.
				SharePreferenceUtil.setValue(getApplicationContext(),
						"union_his", "");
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
				// Emptying the field brings back the history that a search hid and rebuilds it,
				// which picks up terms added by searches since the last build.
				if(s.length()==0){
					linear_history.setVisibility(View.VISIBLE);
					init();
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts its header row in position, so position 1 maps
				// to data index 0.
				startActivity(new Intent(getApplicationContext(),
						UnionDetailsActivity.class).putExtra(
								"id",
						data.get(position - 1).getString("Sociaty/SociatyId")));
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
				// Incremented before the request; fail() steps it back so the next pull-up asks
				// for the same page again.
				page++;
				doSearch(head_et_search.getText().toString());
			}
		});
		
		head_et_search.setOnEditorActionListener(new EditText.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Other editor actions fall through, and returning false lets the default handling
				// still run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!head_et_search.getText().toString().isEmpty()) {
						page = 1;
						doSearch(head_et_search.getText().toString());
					} else {
						showToast("请输入搜索内容");
					}
				}
				return false;
			}
			
		});
	}

	protected void doSearch(String key) {
		
		// The term is taken from the field rather than from key; a tapped history row sets the
		// field first, so the two agree on that path.
		String his = SharePreferenceUtil.getString(getApplicationContext(),
				"union_his");
		if (his.isEmpty()) {
			SharePreferenceUtil.setValue(getApplicationContext(), "union_his",
					head_et_search.getText().toString());
		} else {
			// Going through a Set means a term searched twice is stored only once, for example
			// "a,b" plus "a" stays two entries.
			Set<String> history = Utils.split(his, ",");
			history.add(head_et_search.getText().toString());
			SharePreferenceUtil.setValue(getApplicationContext(), "union_his",
					Utils.join(history, ","));
		}
		
		// Page and PageSize 20 go with the keyword; page must already be set by the caller before
		// this runs.
		PathMap map = getArgs();
		map.put("Page", page);
		map.put("Keyword", key);
		map.put("PageSize", 20);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(this, "/Sociaty/SociatyList", map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						listview.onRefreshComplete();
						List<PathMap> list = new ArrayList<PathMap>();
						list.addAll(result.getList("Data", PathMap.class));
						// A short page is taken as the last one: with 7 rows only pull-down stays
						// enabled, while 10 or more rows also re-enable pull-up.
						if (list.size() < 10) {
							listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						} else {
							listview.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// Page 1 replaces the list; later pages are appended to it.
						if (page == 1) {
							data.clear();
						}
						data.addAll(result.getList("Data", PathMap.class));
						adapter.notifyDataSetChanged();
						// The blank view appears only when the whole list is empty, and the
						// history is hidden in both cases.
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
						// Undoes the pull-up increment so a failed page is not skipped; page 1 is
						// never lowered below 1.
						if (page > 1) {
							page--;
						}
						showToast(error);
					}
				});
	}

	@Override
	public void doBusiness(Context mContext) {
		init();

	}

	private void init() {
		// Old rows are removed first so repeated calls do not stack duplicate history entries.
		linear_list.removeAllViews();
		String his = SharePreferenceUtil.getString(this, "union_his");
		if (!his.isEmpty()) {
			// Each term becomes one row tagged with its text; tapping it copies the term into the
			// field, resets to page 1 and searches.
			String[] history = his.split(",");
			for (int i = 0; i < history.length; i++) {
				View view = View.inflate(this, R.layout.item_history, null);
				((TextView) view.findViewById(R.id.tv_search))
						.setText(history[i]);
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

	@Override
	public String getHeadTitle() {
		return "";
	}

	@Override
	public void getBundle(Bundle bundle) {
		
	}

}
