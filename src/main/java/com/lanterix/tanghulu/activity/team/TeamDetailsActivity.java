/*
 * Shows one team's details screen. Each time the screen resumes it requests /Group/GroupDetail for
 * the group id passed as the "id" extra. On success it replaces its cached group, document and
 * user maps and its member, applicant and order lists, then fills the header fields, the member
 * tab and the captain-only controls, in that order. doBusiness builds five fragments into a
 * radio-button tab set, and switching tabs hands them the lists cached by the last successful
 * load. The document link and notice button read ids or URLs that the load stores as view tags, so
 * both do nothing until it completes.
 */
package com.lanterix.tanghulu.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.activity.team.fg.ApplyFragment;
import com.lanterix.tanghulu.activity.team.fg.CommentFragment;
import com.lanterix.tanghulu.activity.team.fg.DiscussFragment;
import com.lanterix.tanghulu.activity.team.fg.MemberFragment;
import com.lanterix.tanghulu.activity.team.fg.OrderFragment;
import com.lanterix.tanghulu.adapter.FragmentTabAdapter;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.Utils;
import com.lanterix.tanghulu.widget.TPopup;

import java.util.ArrayList;
import java.util.List;

public class TeamDetailsActivity extends JRToneBaseActivity {
	private RadioGroup radiogroup;
	private ImageView iv_status;
	/**
	 * Filled once in init in the order member, apply, comment, order, discuss, and handed with the
	 * radio group to FragmentTabAdapter.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private MemberFragment memberFg = new MemberFragment();
	private ApplyFragment applyFg = new ApplyFragment();
	private CommentFragment commentFg = new CommentFragment();
	private OrderFragment orderFg = new OrderFragment();
	private DiscussFragment discussFg = new DiscussFragment();
	/**
	 * Each successful load replaces these with the response's Data/Group, Data/Document and
	 * Data/User maps; User's UserId is taken as the captain id.
	 */
	private PathMap Group = new PathMap();
	private PathMap Document = new PathMap();
	private PathMap User = new PathMap();
	/**
	 * Refilled in place on each load. GroupUsers and CommentUsers are both copied from
	 * Data/GroupUsers, so they hold the same entries in separate lists.
	 */
	private List<PathMap> GroupUsers = new ArrayList<PathMap>();
	private List<PathMap> CommentUsers = new ArrayList<PathMap>();
	private List<PathMap> ApplyGroupUsers = new ArrayList<PathMap>();
	private List<PathMap> Orders = new ArrayList<PathMap>();
	/**
	 * Stays empty until the first load sets it in showViews, so the discuss tab opened earlier
	 * receives an empty captain id.
	 */
	private String captainId = "";
	/**
	 * Only updated when the response carries Data/CompleteEvaluation, otherwise the previous value
	 * is kept; together with Status 3 it decides whether the captain sees the scoring prompt.
	 */
	private boolean CompleteEvaluation = false;
	private Button head_btn_notice;

	// 不保存实例状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public int bindLayout() {
		return R.layout.activity_team_details;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The member tab starts checked; the other tabs only get data when the listener set in
		// init sees them selected.
		radiogroup.check(R.id.rbtn_member);
		iv_status = (ImageView) findViewById(R.id.iv_status);
		head_btn_notice = (Button) findViewById(R.id.head_btn_notice);
		head_btn_notice.setVisibility(View.VISIBLE);
		// The tag is set in setActData to the document id. Tapping before the first load completes
		// finds the tag null and does nothing.
		findViewById(R.id.tv_intent).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() == null)
					return;
				startActivity(new Intent(getApplicationContext(),
						PlacementDetailsActivity.class).putExtra("documentId",
						v.getTag().toString()));
			}
		});
		// The tag is set in showViews. It points to the member page unless the current user is the
		// captain; until the first load completes it is null and a tap does nothing.
		head_btn_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() == null)
					return;
				startActivity(new Intent(getApplicationContext(),
						CaptainNoticeActivity.class).putExtra("url",
						v.getTag().toString()));
			}
		});
	}

	private void init() {
		fragments.add(memberFg);
		fragments.add(applyFg);
		fragments.add(commentFg);
		fragments.add(orderFg);
		fragments.add(discussFg);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.fragmentactivity, radiogroup);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						// The member tab has no case because setMemberData pushes its data on
						// every load. Apply, comment and order are passed their cached lists only
						// when those are non-empty, so an empty list leaves the fragment with
						// whatever it was last given.
						switch (checkedId) {
						case R.id.rbtn_discuss:
							// The discuss fragment gets the group id and the captain id set by the
							// last load.
							discussFg.getInfor(getIntent().getStringExtra("id"),
									captainId);
							break;
						case R.id.rbtn_apply:
							setApplyData();
							break;
						case R.id.rbtn_comment:
							if (CommentUsers != null
									&& !CommentUsers.isEmpty()) {
								commentFg.init(CommentUsers,
										CompleteEvaluation);
							}
							break;
						case R.id.rbtn_order:
							setOrderData();
							break;
						}
					}
				});
	}

	protected void setOrderData() {
		if (Orders != null && !Orders.isEmpty()) {
			orderFg.init(Orders);
		}
	}

	// 申请列表数据
	protected void setApplyData() {
		if (ApplyGroupUsers != null && !ApplyGroupUsers.isEmpty()) {
			applyFg.init(ApplyGroupUsers);
		}
	}

	private void setMemberData() {
		memberFg.init(GroupUsers);
		// Passes the group Status and group id to the fragment, then writes the count into the tab
		// label; for example, three entries in GroupUsers give 成员(3).
		memberFg.setStatus(Group.getInt("Status"),
				getIntent().getStringExtra("id"));
		((RadioButton) findViewById(R.id.rbtn_member)).setText("成员("
				+ GroupUsers.size() + ")");
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

	@Override
	public void doBusiness(Context mContext) {
		init();
	}

	public String getGroupId() {
		return getIntent().getStringExtra("id");
	}

	public String getDocumentId() {
		return Document.getString("DocumentId");
	}

	public String getGroupName() {
		return Group.getString("Title");
	}

	private void getInfor() {
		PathMap args = getArgs();
		args.put("GroupId", getIntent().getStringExtra("id"));
		// On failure only a toast is shown; the cached data and views from any earlier load stay
		// as they were.
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(this, "/Group/GroupDetail", args, new HttpPathMapResp() {
					@Override
					public void success(PathMap data) {
						// The old map is cleared before the field is pointed at the new map taken
						// from the response.
						Group.clear();
						Group = data.getPathMap("Data/Group");
						Document.clear();
						Document = data.getPathMap("Data/Document");
						User.clear();
						User = data.getPathMap("Data/User");
						GroupUsers.clear();
						GroupUsers.addAll(data.getList("Data/GroupUsers",
								PathMap.class));
						ApplyGroupUsers.clear();
						ApplyGroupUsers.addAll(data.getList(
								"Data/ApplyGroupUsers", PathMap.class));

						CommentUsers.clear();
						CommentUsers.addAll(data.getList("Data/GroupUsers",
								PathMap.class));
						Orders.clear();
						Orders.addAll(data
								.getList("Data/Orders", PathMap.class));
						// The key is tested through getString so that a response without it keeps
						// the earlier flag instead of resetting it.
						if (data.getString("Data/CompleteEvaluation") != null) {
							CompleteEvaluation = data
									.getBoolean("Data/CompleteEvaluation");
						}
						// setActData and showViews read the maps just assigned, and showViews also
						// sets captainId, which the discuss tab uses later.
						setActData();
						setMemberData();
						showViews();
					}

					@Override
					public void fail(HttpError error) {
						showToast(error);
					}
				});
	}

	public int getGroupStatus() {
		return Group.getInt("Status");
	}

	// 项目名称
	public String getProductName() {
		return Document.getString("Name");
	}

	private void show(int id) {
		findViewById(id).setVisibility(View.VISIBLE);
	}

	private void hide(int id) {
		findViewById(id).setVisibility(View.GONE);
	}

	public void isMember() {
		show(R.id.rbtn_member);
		show(R.id.rbtn_order);
		show(R.id.rbtn_discuss);
	}

	public void notMember() {
		show(R.id.rbtn_member);
		hide(R.id.rbtn_order);
		hide(R.id.rbtn_discuss);
	}

	@Override
	protected void onResume() {
		// Reloading before super.onResume means every return to this screen, for example from
		// EditTeamActivity, refetches and redraws the team.
		getInfor();
		super.onResume();
	}

	protected void showViews() {
		// Default notice page for members; it is overwritten with the leader page below when the
		// current user is the captain.
		head_btn_notice.setTag(Apps.apiUrl() + "/docs/teammember.html");
		captainId = User.getString("UserId");
		// Everything below runs only for the captain; for anyone else this method leaves tab
		// visibility and the edit button untouched.
		if (captainId.equals(UserInfor.getInstance().getUserID(this))) {
			// 队长时编辑按钮才出现
			findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
			// Set again on every load, replacing the previous listener. The extras are read from
			// the fields at tap time, so they reflect the latest load.
			findViewById(R.id.btn_edit).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									EditTeamActivity.class);
							intent.putExtra("GroupId",
									getIntent().getStringExtra("id"));
							intent.putExtra("DocumentId",
									Document.getString("DocumentId"));
							intent.putExtra("DocumentName",
									Document.getString("Name"));
							intent.putExtra("Title", Group.getString("Title"));
							intent.putExtra("Intro", Group.getString("Intro"));
							intent.putExtra("Price", Group.getString("Price"));
							startActivity(intent);
						}
					});
			if (captainId.equals(UserInfor.getInstance().getUserID(
					getApplicationContext()))) {
				memberFg.setCaptain();
				// 是队长且没打过分
				if (!CompleteEvaluation && Group.getInt("Status") == 3) {
					showNoticeCommentDialog();
				}
			}
			head_btn_notice.setTag(Apps.apiUrl() + "/docs/teamleader.html");
			show(R.id.rbtn_member);
			show(R.id.rbtn_order);
			show(R.id.rbtn_discuss);
			int status = Group.getInt("Status");
			// 状态为3时显示评分页，隐藏申请页
			if (status == 3) {
				hide(R.id.rbtn_apply);
				show(R.id.rbtn_comment);
			} else {
				// The applicant count is written into the label only when it is above zero, so an
				// empty list keeps the label's previous text.
				if (ApplyGroupUsers.size() > 0) {
					((RadioButton) findViewById(R.id.rbtn_apply)).setText("申请"
							+ "(" + ApplyGroupUsers.size() + ")");
				}
				show(R.id.rbtn_apply);
				hide(R.id.rbtn_comment);
			}
		}
	}

	private void showNoticeCommentDialog() {
		// Builds the popup anchored at R.id.parent from dialog_takeout_confirm; the only action
		// wired is the positive button dismissing it.
		final TPopup pop = new TPopup(this, findViewById(R.id.parent),
				R.layout.dialog_takeout_confirm);
		pop.setText("请先为所有队员本次组队的表现打分,然后再提交管理员进行审核.",
				R.id.tv_content);
		Button btn_positive = ((Button) pop.getView(R.id.btn_positive));
		btn_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	protected void setActData() {
		setTVText(R.id.tv_name, Group.getString("Title"));
		setTVText(R.id.tv_des, Group.getString("Intro"));
		// CompletePrice and Price pass through Utils.for2f and get the unit 万; the current amount
		// ends in a slash so the two read as current/total.
		setTVText(R.id.tv_current,
				Utils.for2f(Group.getString("CompletePrice")) + "万" + "/");
		setTVText(R.id.tv_total, Utils.for2f(Group.getString("Price")) + "万");
		setTVText(R.id.tv_edu, Utils.for2f(Group.getString("Price")) + "万");
		// The rate is CompletePrice / Price * 100 computed as floats. For example, 30 and 120 give
		// 25.0, which is turned into the string "25.0", passed to Utils.for2f, and followed by
		// "%". A Price of 0 yields Infinity, or NaN when CompletePrice is also 0.
		setTVText(
				R.id.tv_rate,
				Utils.for2f("" + Float.parseFloat(Group.getString("CompletePrice"))
						/ Float.parseFloat(Group.getString("Price")) * 100)
						+ "%");
		// The third argument is the document id that the tv_intent click handler reads back as the
		// view tag.
		setTVText(R.id.tv_intent, Document.getString("Name"),
				Document.getString("DocumentId"));
		setHeadTitle(Group.getString("Title"));
		// By default the current-amount row is shown and the quota row hidden; status 1 swaps
		// them. A status outside 1 to 5 keeps whatever icon was shown before.
		int status = Group.getInt("Status");
		findViewById(R.id.linear_current).setVisibility(View.VISIBLE);
		findViewById(R.id.linear_edu).setVisibility(View.GONE);
		if (status == 1) {
			iv_status.setImageResource(R.drawable.team_st_1);
			findViewById(R.id.linear_current).setVisibility(View.GONE);
			findViewById(R.id.linear_edu).setVisibility(View.VISIBLE);
		} else if (status == 2) {
			iv_status.setImageResource(R.drawable.team_st_2);
		} else if (status == 3) {
			iv_status.setImageResource(R.drawable.team_st_3);
		} else if (status == 4) {
			iv_status.setImageResource(R.drawable.team_st_4);
		} else if (status == 5) {
			iv_status.setImageResource(R.drawable.team_st_5);
		}
		// Non-captains never see the current amount or rate, whatever the status; the quota row is
		// shown instead.
		if (!User.getString("UserId").equals(
				UserInfor.getInstance().getUserID(getApplicationContext()))) {
			findViewById(R.id.tv_current).setVisibility(View.GONE);
			findViewById(R.id.tv_rate).setVisibility(View.GONE);
			findViewById(R.id.linear_current).setVisibility(View.GONE);
			findViewById(R.id.linear_edu).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public String getHeadTitle() {
		return "队伍详情";
	}
}
