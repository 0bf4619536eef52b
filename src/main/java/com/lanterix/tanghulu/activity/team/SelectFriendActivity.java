/*
 * Loads the user's friend list over HTTP, turns each entry into a SortModel tagged with a
 * first-letter section, sorts it by pinyin and shows it in a list with a letter side bar for
 * jumping. On confirm, the checked rows are read from the adapter's static boxMap and mapped back
 * to user ids through sourceDataList. Those ids are comma-joined and posted as a group notice for
 * the DataId passed in the launching intent, and a successful post closes the screen. The HTTP
 * callback uses sortListView and pinyinComparator, so initViews must already have run when the
 * response arrives.
 */
package com.lanterix.tanghulu.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpKit.PLATFORM;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.SelectFriendAdapter;
import com.lanterix.tanghulu.widget.index.CharacterParser;
import com.lanterix.tanghulu.widget.index.PinyinComparator;
import com.lanterix.tanghulu.widget.index.SideBar;
import com.lanterix.tanghulu.widget.index.SideBar.OnTouchingLetterChangedListener;
import com.lanterix.tanghulu.widget.index.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map.Entry;

public class SelectFriendActivity extends JRToneBaseActivity {

	private PullToRefreshListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SelectFriendAdapter adapter;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * Raw friend entries from the last successful response, cleared and refilled on each success.
	 */
	private List<PathMap> data=new ArrayList<PathMap>();

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	public int bindLayout() {
		return R.layout.activity_select_friend;
	}

	/**
	 * Sends a GET with no query arguments, then rebuilds the sorted model list and a new adapter
	 * from the "Data" array.
	 */
	private void getInfor() {
		HttpKit.create(PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Friend/FriendList",null, new HttpPathMapResp() {

			@Override
			public void success(PathMap result) {
				data.clear();
				data.addAll(result.getList("Data", PathMap.class));
				sourceDataList.clear();
				sourceDataList = filledData(data);
				// Sorting must happen before the adapter is built, because getCheckedUserIds and the
				// side bar both rely on row positions in this sorted order.
				Collections.sort(sourceDataList, pinyinComparator);
				adapter=new SelectFriendAdapter(getApplicationContext(), sourceDataList);
				sortListView.setAdapter(adapter);
				sortListView.onRefreshComplete();
			}

			// On failure the previous list and adapter stay on screen.
			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}


	@Override
	public void doBusiness(Context mContext) {
		getInfor();
	}

	/**
	 * Sorted models shown by the adapter; indices into this list are what the keys of boxMap refer
	 * to.
	 */
	private List<SortModel> sourceDataList=new ArrayList<>();

	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps the list to the first row whose section letter matches the touched letter;
				// -1 means no friend falls under it, or the list has not loaded yet.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.getRefreshableView().setSelection(position);
				}
			}
		});
		sortListView= (PullToRefreshListView) findViewById(R.id.country_lvcountry);
		// Pull gestures are off, so the list is loaded only through getInfor from doBusiness.
		sortListView.setMode(PullToRefreshBase.Mode.DISABLED);
		sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showToast(position+"");
			}
		});
		showSaveBtn("确定");
		findViewById(R.id.head_btn_save).setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// getCheckedUserIds runs twice on a confirm tap, once for the check and once for the
				// request.
				if (getCheckedUserIds().isEmpty()) {
					showToast("请选择好友");
				}else {
					invite(getCheckedUserIds());
				}
			}
		});
	}
/**
 * Returns the selected friends' user ids as one comma-separated string, or "" when nothing is
 * checked. For example, with boxMap {"0":true,"2":false,"3":true} and rows u0..u3 the loop builds
 * "u0,u3," and the trim gives "u0,u3". The id order follows boxMap's iteration order, not list
 * order.
 */
public String getCheckedUserIds() {
		
		
		PathMap map=SelectFriendAdapter.boxMap;
		String userId="";
		for(Entry<String, Object> entry : map.entrySet()){
			   
			   
			
			 // The value is unboxed, so any entry that is not a Boolean throws rather than being
			 // skipped.
			 if ((Boolean) entry.getValue()) {
				 // Each key in boxMap is parsed as an index into sourceDataList, so the adapter
				 // must key checked rows by list position in the same sorted order; a non-numeric
				 // key throws NumberFormatException.
				 userId+=sourceDataList.get(Integer.parseInt(entry.getKey())).getUserid()+",";
			}
			}
		// The guard keeps an empty selection as "" instead of cutting a character from an empty
		// string.
		if (!userId.isEmpty()) {
			userId=userId.substring(0, userId.length()-1);
		}
		
		return userId;
	}
	/**
	 * Posts the base post arguments plus DataId from the launching intent and NoticeUserId. On
	 * success it toasts and finishes; on failure it only toasts, so the user can tap confirm
	 * again.
	 */
	protected void invite(String userid) {
		PathMap map=getPostArgs();
		map.put("DataId", getIntent().getStringExtra("DataId"));
		map.put("NoticeUserId",userid);
		HttpKit.create(PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Group/SendGroupNotice", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				showToast("邀请成功");
				SelectFriendActivity.this.finish();
			}

			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}
	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(List<PathMap> friends) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < friends.size(); i++) {
			SortModel sortModel = new SortModel();
	
			sortModel.setName(friends.get(i).getString("Friend/NickName"));
			sortModel.setLevel(friends.get(i).getInt("Friend/VipLevel"));
			sortModel.setUserid(friends.get(i).getString("Friend/UserId"));
			sortModel.setThumb(friends.get(i).getString("Friend/Cover")==null?"":friends.get(i).getString("Friend/Cover"));
			String pinyin = characterParser.getSelling(friends.get(i).getString("Friend/NickName"));
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	@Override
	public void findViews(View view) {
		// Views and listeners are set up here so they exist before the request sent from
		// doBusiness completes.
		showBackBtn();
		initViews();
	}

	@Override
	public void getBundle(Bundle bundle) {

	}

	@Override
	public String getHeadTitle() {
		return "邀请好友";
	}
}
