/*
 * A friend picker that loads the friend list from "/Friend/FriendList" and shows it grouped by
 * initial letter. Each raw entry is turned into a SortModel with name, level, user id, cover and a
 * sort letter taken from the pinyin of the nickname. The models are sorted with PinyinComparator,
 * and a new SortAdapter is built over that sorted list. The side bar jumps to the first row of a
 * touched letter. Tapping a row posts an invite for that friend's user id, with the "DataId"
 * extra, to "/Sociaty/SendSociatyNotice", then closes the screen on success.
 */
package com.lanterix.tanghulu.activity.social;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.widget.index.CharacterParser;
import com.lanterix.tanghulu.widget.index.PinyinComparator;
import com.lanterix.tanghulu.widget.index.SideBar;
import com.lanterix.tanghulu.widget.index.SortAdapter;
import com.lanterix.tanghulu.widget.index.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteFriendActivity extends JRToneBaseActivity {

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Raw friend entries as returned by the server; each successful load appends to this list.
	 */
	private List<PathMap> data = new ArrayList<PathMap>();
	/**
	 * The sorted models shown by the adapter; row clicks index this list, so it must stay in the
	 * same order as the adapter.
	 */
	private List<SortModel> sourceDataList = new ArrayList<SortModel>();
	private PinyinComparator pinyinComparator;

	@Override
	public int bindLayout() {
		return R.layout.activity_invite_friend;
	}

	@Override
	public void findViews(View view) {
		initViews();
	}

	private void getInfor() {
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.get(this, "/Friend/FriendList", null,
						new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								data.addAll(result.getList("Data",PathMap.class));
								// The model list is rebuilt from every accumulated entry and
								// replaced, so it is sorted before the adapter is created over it.
								sourceDataList = filledData(data);
								Collections.sort(sourceDataList, pinyinComparator);
								adapter = new SortAdapter(getApplicationContext(),sourceDataList);
								sortListView.setAdapter(adapter);
							}
							@Override
							public void fail(HttpError error) {
								showToast(error);
							}
						});
	}

	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Side bar touches use the adapter, which exists only once the friend list has
				// loaded; before that no row is found.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes the sorted list, which matches the adapter's row order.
				doInvite(sourceDataList.get(position).getUserid());
			}
		});

	}

	/**
	 * The invite pairs the caller's "DataId" extra with the tapped friend's id as NoticeUserId.
	 */
	protected void doInvite(String userid) {
		PathMap  map = getPostArgs();
		map.put("DataId", getIntent().getStringExtra("DataId"));
		map.put("NoticeUserId", userid);
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.post(this, "/Sociaty/SendSociatyNotice", map,
						new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								showToast("邀请发送成功");
								finish();
							}
							@Override
							public void fail(HttpError error) {
								showToast(error);
							}
						});
	}

	private List<SortModel> filledData(List<PathMap> data) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < data.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(data.get(i).getString("Friend/NickName"));
			sortModel.setLevel(data.get(i).getInt("Friend/VipLevel"));
			sortModel.setUserid(data.get(i).getString("Friend/UserId"));
			// A missing cover is stored as an empty string instead of null.
			sortModel.setThumb(data.get(i).getString("Friend/Cover")==null?"":data.get(i).getString("Friend/Cover"));

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(data.get(i).getString("Friend/NickName"));
			// Only the first pinyin character is used, uppercased; for example, a nickname whose
			// pinyin starts with "zhang" sorts under "Z".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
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
	public void getBundle(Bundle bundle) {

	}

	@Override
	public void doBusiness(Context mContext) {
		getInfor();

	}

	@Override
	public String getHeadTitle() {
		return "邀请好友";
	}
}
