/*
 * Chat screen with one friend: it loads the message list from /Session/MessageList and sends text
 * through RongIM. getBundle takes friendUserId and cover from the launching intent, doBusiness
 * goes through createTalk to the first getInfor, and each successful send clears the input and
 * calls getInfor again. The adapter, list view, data list and friend fields are static, so they
 * are shared by every instance of this activity and outlive any one of them. isForeground is true
 * only between onResume and onPause.
 */
package com.lanterix.tanghulu.activity.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.TalkListAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TalkListActivity extends JRToneBaseActivity {
	private EditText et_send;
	private static TalkListAdapter adapter;
	private static PullToRefreshListView listview;
	/**
	 * Never changed in this class, so every successful load takes the page 1 branch and replaces
	 * the whole list.
	 */
	private int page = 1;
	int limit = 20;
	private static List<PathMap> data = new ArrayList<PathMap>();
	/**
	 * Public and static so other code can tell whether this chat screen is currently resumed.
	 */
	public static boolean isForeground = false;
	static String friendUserId = "";
	static String friendCover = "";
	private static String resultStr = "";

	@Override
	public int bindLayout() {
		return R.layout.activity_talk_list;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new TalkListAdapter(this, data);
		listview.setAdapter(adapter);
		et_send = (EditText) findViewById(R.id.et_send);
		et_send.setOnEditorActionListener(new EditText.OnEditorActionListener()
		{
			
			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes every editor action, including the empty-input case.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (!et_send.getText().toString().isEmpty()) {
						sendMessage(et_send.getText().toString());
					} else {
						showToast("请输入聊天内容");
					}
				}
				return true;
			}
		});
	}

	public void sendMessage(final String inputMsg) {
		// After a successful send the list is reloaded from the server rather than the message
		// being added locally, so the new message appears only if the server returns it.
		RongIM.getInstance().sendMessage(friendUserId, inputMsg, new RongIMClient.SendMessageCallback() {
			@Override
			public void onSuccess() {
				et_send.setText("");
				getInfor();
			}

			@Override
			public void onError(String message) {
				showToast(message);
			}
		});
	}

	@Override
	public void doBusiness(Context mContext) {
		createTalk();

	}

	private void createTalk() {
		getInfor();
	}

	@SuppressLint("SimpleDateFormat")
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public void getInfor() {

		// Cleared while a request is in flight and set again only on success, so it stays false
		// after a failed load.
		isLoadFinish = false;
		PathMap map = getArgs();
		map.put("friendUserId", friendUserId);
		// HttpKit URL-encodes GET values, so the date goes as it is.
		map.put("time", getStringDate());
		map.put("page", page);
		map.put("pageSize", 20);

		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(""
				+ "/Session/MessageList", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				result.getList("Data", PathMap.class);

				isLoadFinish = true;

				if (page == 1) {
					data.clear();
				}

				data.addAll(result.getList("Data", PathMap.class));
				adapter.notifyDataSetChanged();
				
				// Keeps the list scrolled to the newest row whenever its data changes.
				listview.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}

			@Override
			public void fail(HttpError error) {
				showToast(error);
			}

		});
	}

	@Override
	public String getHeadTitle() {
		return getIntent().getStringExtra("name");
	}

	@Override
	public void getBundle(Bundle bundle) {
		// Written into static fields, so a second chat screen opened later overwrites the friend
		// used by any earlier instance.
		friendUserId = getIntent().getStringExtra("friendUserId");
		friendCover = getIntent().getStringExtra("cover");
	}

	boolean isLoadFinish = false;

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

}
