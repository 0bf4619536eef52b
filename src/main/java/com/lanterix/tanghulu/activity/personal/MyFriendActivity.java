/*
 * Shows who invited the current user and whom the user has invited, on two tabs of one screen, and
 * lets the user share an invitation. The inviter record comes from the intent extra read in
 * getBundle, and setView uses it to show either the inviter card or a form that posts a phone
 * through doSubmit. The list tab pages through invited users with getInfor, appending into the
 * list the adapter also holds, with page tracking the last requested page. findViews must run
 * before doBusiness, because setListeners and setView use the views it looks up.
 */
package com.lanterix.tanghulu.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.AndroidFile;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.MyFriendAdapter;
import com.lanterix.tanghulu.utils.Utils;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友
 *
 */

public class MyFriendActivity extends JRToneBaseActivity {

	private MyFriendAdapter adapter;
	private RadioGroup radiogroup;
	/**
	 * Shared with the adapter by reference, so changes here show up after notifyDataSetChanged.
	 */
	private List<PathMap> data = new ArrayList<PathMap>();
	private int page = 1;
	private PullToRefreshListView listview;
	private LinearLayout linear_has, linear_none;
	/**
	 * Starts as an empty map, so with no "data" extra setView shows the entry form instead of the
	 * inviter card.
	 */
	private PathMap InviteUser = new PathMap();

	@Override
	public int bindLayout() {
		return R.layout.activity_my_friend;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new MyFriendAdapter(this, data);
		listview.setAdapter(adapter);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setVisibility(View.VISIBLE);
		// No listener is attached yet, so this does not call setView; doBusiness calls setView
		// directly instead.
		radiogroup.check(R.id.rbtn_write);
		linear_has = (LinearLayout) findViewById(R.id.linear_has);
		linear_none = (LinearLayout) findViewById(R.id.linear_none);
		findViewById(R.id.head_btn_share).setVisibility(View.VISIBLE);
		findViewById(R.id.head_btn_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						share();
					}
				});
	}

	/**
	 * Writes the launcher icon to external storage as the share image, then opens the share UI
	 * with text and URL from the "appcfg" store, or the built-in defaults when those keys are
	 * absent.
	 */
	private void share() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		Bitmap bt = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		// A failed write is only logged, and sharing still goes ahead with the same image path.
		try {
			FileOutputStream out = new FileOutputStream(Environment
					.getExternalStorageDirectory().getPath() + "/test.jpg");

			bt.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		PathMap shareTxt = AndroidFile.readMapFromShare("appcfg", "appcfg");
		String shareText = shareTxt
				.getString("ShareInvitFriends",
						"果果宝是一款为成长型私募基金、专业投顾、三方理财机构搭建信息对接平台的全新APP。");
		String shareURL = shareTxt.getString("ShareInvitFriendsURL",
				"http://www.share-invite.example");
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl(shareURL);
		oks.setText(shareText);
		oks.setImagePath(Environment.getExternalStorageDirectory().getPath() + "/test.jpg");// 确保SDcard下面存在此张图片
		oks.setUrl(shareURL);

		// 启动分享GUI
		oks.show(this);

	}

	@Override
	public void doBusiness(Context mContext) {
		setListeners();
		setView();
	}

	private void setHas() {
		linear_has.setVisibility(View.VISIBLE);
		linear_none.setVisibility(View.GONE);
	}

	private void setNone() {
		linear_has.setVisibility(View.GONE);
		linear_none.setVisibility(View.VISIBLE);
	}

	/**
	 * Called at start and each time the first tab is checked again; it re-shows the list container
	 * that the list tab hides.
	 */
	private void setView() {
		findViewById(R.id.linear_caonimadelistview)
				.setVisibility(View.VISIBLE);
		if (InviteUser == null || InviteUser.isEmpty()) {
			setNone();
			// The click listener is attached again on every call, replacing the previous one.
			findViewById(R.id.btn_submit).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							EditText et_code = (EditText) findViewById(R.id.et_code);
							// The code is sent as InvitePhone, so it must pass the mobile-number
							// check before any request is made.
							if (!Utils.isMobile(et_code.getText().toString())) {
								showToast("请输入正确的邀请码");
								return;
							}
							doSubmit(et_code.getText().toString());
						}
					});
		} else {
			setHas();
			setText();
		}
	}

	/**
	 * Posts the entered phone with the standard post arguments; on success the screen closes, and
	 * on failure the server message is shown.
	 */
	protected void doSubmit(String code) {
		PathMap map = getPostArgs();
		map.put("InvitePhone", code);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(this, "/Account/UpdateInvitePhone", map,
						new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								showToast("提交成功");
								finish();
							}

							@Override
							public void fail(HttpError error) {
								showToast(error.getMessage());
							}
						});
	}

	@SuppressLint("NewApi")
	private void setText() {
		// The avatar is loaded only for a non-empty Cover; otherwise the thumb keeps its layout
		// image.
		if (InviteUser.getString("Cover") != null
				&& !InviteUser.getString("Cover").isEmpty()) {
			ImageLoader.getInstance().displayImage(
					Apps.imageUrl(InviteUser.getString("Cover")),
					(CircularImage) findViewById(R.id.thumb));
		}
		setText(R.id.tv_invite, "邀请人:\t" + InviteUser.getString("NickName"));
		setText(R.id.tv_level, "LV" + InviteUser.getString("VipLevel"));
		// The code shown comes from the "invitephone" intent extra, not from the inviter record.
		setText(R.id.tv_invite_code, getIntent().getStringExtra("invitephone"));
		TextView tv_level = (TextView) findViewById(R.id.tv_level);
		int level = InviteUser.getInt("VipLevel");
		// Example: level 1 gets vip2, 5 gets vip10, 12 gets vip15, and 15 or more gets
		// vip_morethan_15 with yellow text.
		if (level < 2) {
			tv_level.setBackgroundResource(R.drawable.vip2);
		} else if (level < 10) {
			tv_level.setBackgroundResource(R.drawable.vip10);
		} else if (level < 15) {
			tv_level.setBackgroundResource(R.drawable.vip15);
		} else {
			tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
			tv_level.setTextColor(Color.parseColor("#ffeb00"));
		}
	}

	/**
	 * Requests one page of invited users; page 1 replaces the list and later pages append to it.
	 */
	private void getInfor() {
		PathMap map = getArgs();
		map.put("Page", page);
		map.put("PageSize", PAGE_SIZE);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(this, "/Account/InviteList", map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						listview.onRefreshComplete();
						// This copy is only used to count the page; the rows are added again from
						// the result below.
						List<PathMap> list = new ArrayList<PathMap>();
						list.addAll(result.getList("Data", PathMap.class));
						// A short page means no more data, so pull-up is turned off. For example,
						// with a page size of 10, 7 rows leave only pull-down.
						if (list.size() < PAGE_SIZE) {
							listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						} else {
							listview.setMode(PullToRefreshBase.Mode.BOTH);
						}
						if (page == 1) {
							data.clear();
						}
						data.addAll(result.getList("Data", PathMap.class));
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(HttpError error) {
						listview.onRefreshComplete();
						// Page 1 is never decremented, so a failed refresh keeps page at 1.
						if (page > 1) {
							page--;
						}
						showToast(error.getMessage());
					}
				});
	}

	private void setListeners() {
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rbtn_write:
							setView();
							break;
						case R.id.rbtn_list:
							findViewById(R.id.linear_caonimadelistview)
									.setVisibility(View.GONE);
							// The list is fetched only while empty, so switching tabs back and
							// forth does not reload it; pull-down does.
							if (data != null && data.isEmpty())
								getInfor();
							break;
						}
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
				// The page number is raised before the request and rolled back if the request
				// fails.
				page++;
				getInfor();
			}
		});
	}

	@Override
	public String getHeadTitle() {
		return "邀请好友";
	}

	@Override
	public void getBundle(Bundle bundle) {
		// Reads the intent extra rather than the bundle argument; a missing extra leaves
		// InviteUser empty.
		Serializable obj = getIntent().getSerializableExtra("data");
		if (obj != null) {
			this.InviteUser = new PathMap(obj);
		}
	}

}
