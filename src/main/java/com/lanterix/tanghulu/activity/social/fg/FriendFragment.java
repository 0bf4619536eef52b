/*
 * Shows the user's friends sorted by the first letter of each nickname's pinyin, with a letter
 * side bar for jumping. Both doBusiness and pull-to-refresh call getInfor, which fetches
 * /Friend/FriendList, turns each entry's Friend fields into a SortModel through filledData, sorts
 * them with PinyinComparator and binds a new SortAdapter. sourceDataList is shared by the loader
 * and the row click handler, so it always matches the rows on screen. The new-friend text opens
 * the friend search screen.
 */
package com.lanterix.tanghulu.activity.social.fg;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.personal.PersonalInforActivity;
import com.lanterix.tanghulu.activity.team.SearchFriendActivity;
import com.lanterix.tanghulu.fragment.base.BaseFragment;
import com.lanterix.tanghulu.widget.index.CharacterParser;
import com.lanterix.tanghulu.widget.index.PinyinComparator;
import com.lanterix.tanghulu.widget.index.SideBar;
import com.lanterix.tanghulu.widget.index.SortAdapter;
import com.lanterix.tanghulu.widget.index.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendFragment extends BaseFragment {

	private TextView dialog;
	private SortAdapter adapter;
	private PullToRefreshListView sortListView;
	private SideBar sideBar;
	private TextView tv_newfriend;
	/**
	 * Raw response entries, cleared and refilled on each successful load.
	 */
	private List<PathMap> data = new ArrayList<PathMap>();
	
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/**
	 * Sorted rows currently bound to the adapter; the click handler indexes into this list.
	 */
	private List<SortModel> sourceDataList = new ArrayList<SortModel>();

	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;

	public int bindLayout() {
		return R.layout.fragment_friend;
	}

	public void initView(View view) {
		initViews();
	}

	private void getInfor() {
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(getActivity(), "/Friend/FriendList", null,
						new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								data.clear();
								data.addAll(result.getList("Data", PathMap.class));
								sourceDataList.clear();
								// filledData returns a fresh list, so this field and the adapter
								// built below both point at the newly sorted rows.
								sourceDataList = filledData(data);
								Collections.sort(sourceDataList,pinyinComparator);
								adapter = new SortAdapter(getActivity(),sourceDataList);
								sortListView.setAdapter(adapter);
								// Ends the pull-to-refresh indicator on success, as the fail
								// branch also does.
								sortListView.onRefreshComplete();
							}

							@Override
							public void fail(HttpError error) {
								sortListView.onRefreshComplete();
								showToast(error);
							}

						});

	}

	public void doBusiness(Context mContext) {
		getInfor();
	}

	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		tv_newfriend = (TextView) mContextView.findViewById(R.id.tv_newfriend);
		sideBar = (SideBar) mContextView.findViewById(R.id.sidrbar);
		dialog = (TextView) mContextView.findViewById(R.id.dialog);
		// The side bar shows the letter being touched in the dialog text view.
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// A value of -1 means no friend starts with that letter, or the list has not
				// loaded yet, so the list stays where it is.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// Adds one to the adapter index, the same offset the row click handler
					// subtracts from the list view position.
					sortListView.getRefreshableView().setSelection(position + 1);
				}
			}
		});
		sortListView = (PullToRefreshListView) mContextView.findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view position is one ahead of the row index, so position minus one
				// picks the matching SortModel.
				startActivity(new Intent(getActivity(),PersonalInforActivity.class)
						.putExtra("userid",sourceDataList.get(position - 1).getUserid()));
			}
		});
		sortListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getInfor();
			}
		});
		tv_newfriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SearchFriendActivity.class));
			}
		});
	}

	private List<SortModel> filledData(List<PathMap> data) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < data.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(data.get(i).getString("Friend/NickName"));
			sortModel.setLevel((data.get(i).getInt("Friend/VipLevel")));
			sortModel.setUserid(data.get(i).getString("Friend/UserId"));
			// A missing cover becomes an empty string rather than null.
			sortModel.setThumb(data.get(i).getString("Friend/Cover")==null?"":data.get(i).getString("Friend/Cover"));
			String pinyin = characterParser.getSelling(data.get(i).getString("Friend/NickName"));
			// Takes the uppercased first character of the pinyin; a nickname whose pinyin starts
			// with "zhang" sorts under "Z".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// Only a single letter from A to Z is kept; anything else, such as a leading digit,
			// groups the friend under "#".
			if (sortString.matches("[A-Z]"))
				sortModel.setSortLetters(sortString.toUpperCase());
			else
				sortModel.setSortLetters("#");
			mSortList.add(sortModel);
		}
		return mSortList;
	}
}
