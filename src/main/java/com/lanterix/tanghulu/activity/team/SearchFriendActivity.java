/*
 * Looks up one user by the exact id typed, shows at most one row, and opens that user's profile
 * when it is tapped. Each search first adds the trimmed id to a comma-joined set of past searches
 * in preferences. The history panel rebuilds its rows from that text whenever the box is emptied
 * or the history is cleared. A successful search hides the history panel; emptying the box shows
 * it again.
 */
package com.lanterix.tanghulu.activity.team;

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
import com.lanterix.tanghulu.activity.personal.PersonalInforActivity;
import com.lanterix.tanghulu.adapter.MyFriendAdapter;
import com.lanterix.tanghulu.utils.SharePreferenceUtil;
import com.lanterix.tanghulu.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Finds a user by user id (/Account/UserDetail) to add as a friend; the row opens the user's
 * profile, where the friend request is sent. Past searches are kept under "friend_his".
 */
@SuppressLint("NewApi")
public class SearchFriendActivity extends JRToneBaseActivity {
	private PullToRefreshListView listview;
	private LinearLayout linear_list;
	private ScrollView linear_history;
	private EditText head_et_search;
	private MyFriendAdapter adapter;
	/**
	 * Holds zero or one user; shared with the adapter, so it is cleared and refilled in place.
	 */
	private List<PathMap> data = new ArrayList<PathMap>();

	@Override
	public int bindLayout() {
		return R.layout.activity_search;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		findViewById(R.id.relative_search).setVisibility(View.VISIBLE);
		linear_list = (LinearLayout) findViewById(R.id.linear_list);
		linear_history = (ScrollView) findViewById(R.id.linear_history);
		head_et_search = (EditText) findViewById(R.id.head_et_search);
		head_et_search.setHint("输入用户ID");
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// Pulling is off: one id gives at most one user, so there is nothing to refresh or page.
		listview.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new MyFriendAdapter(this, data);
		listview.setAdapter(adapter);
		findViewById(R.id.linear_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePreferenceUtil.setValue(getApplicationContext(), "friend_his", "");
				// Rebuilds the history rows from the now empty preference, which leaves the list
				// blank.
				init();
			}
		});
		findViewById(R.id.head_btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch(head_et_search.getText().toString().trim());
			}
		});
		head_et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an emptied box brings the history back; typing does not hide it, a
				// successful search does.
				if (s.length() == 0) {
					linear_history.setVisibility(View.VISIBLE);
					init();
				}
			}
		});
		head_et_search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(head_et_search.getText().toString().trim());
				}
				// Returning false lets the keyboard go on with its own handling of the action.
				return false;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1 skips the list's header row; the row's UserId is the key put in at
				// search time.
				startActivity(new Intent(getApplicationContext(), PersonalInforActivity.class)
						.putExtra("userid", data.get(position - 1).getString("UserId")));
			}
		});
	}

	protected void doSearch(final String key) {
		if (key.isEmpty()) {
			showToast("请输入搜索内容");
			return;
		}
		// Going through a Set, an id already in the history is not stored twice. The history is
		// written before the request, so failed lookups are kept too.
		String his = SharePreferenceUtil.getString(getApplicationContext(), "friend_his");
		Set<String> result = Utils.split(his, ",");
		result.add(key);
		SharePreferenceUtil.setValue(getApplicationContext(), "friend_his", Utils.join(result, ","));

		PathMap map = getArgs();
		map.put("UserId", key);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(this, "/Account/UserDetail", map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						data.clear();
						PathMap user = result.getPathMap("Data/User");
						// A missing or empty user means no match: no row, and the blank view
						// shows.
						if (user != null && !user.isEmpty()) {
							// Stores the searched id in the row, since the row click reads UserId
							// from it.
							user.put("UserId", key);
							data.add(user);
						}
						adapter.notifyDataSetChanged();
						findViewById(R.id.blank).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
						linear_history.setVisibility(View.GONE);
					}

					@Override
					public void fail(HttpError error) {
						// A failed lookup also drops any earlier result from the list.
						data.clear();
						adapter.notifyDataSetChanged();
						showToast(error);
					}
				});
	}

	@Override
	public void doBusiness(Context mContext) {
		init();
	}

	private void init() {
		linear_list.removeAllViews();
		String his = SharePreferenceUtil.getString(this, "friend_his");
		// Splits on the same comma the search joined with, giving one row per past id.
		if (!his.isEmpty()) {
			for (String item : his.split(",")) {
				View view = View.inflate(this, R.layout.item_history, null);
				((TextView) view.findViewById(R.id.tv_search)).setText(item);
				view.setTag(item);
				linear_list.addView(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting non-empty text does not trigger the watcher's reload, and the
						// tag keeps the id for the search.
						head_et_search.setText(v.getTag().toString());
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
