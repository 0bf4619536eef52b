/*
 * Shows one guild's details above three radio-button tabs for members, applications and
 * discussion. doBusiness first builds the tab adapter over the three fragments, then requests
 * /Sociaty/SociatyDetail with the guild id taken from the intent extra "id". The success callback
 * refills the guild, captain, member and applicant fields, then fills the header texts and tab
 * labels and shows or hides the captain-only controls. The tab listener in init hands data to the
 * applications and discussion fragments only when their tabs are checked, and it reads the
 * captainId that showViews sets from the response.
 */
package com.lanterix.tanghulu.activity.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.social.fg.UnionApplyFragment;
import com.lanterix.tanghulu.activity.social.fg.UnionDiscussFragment;
import com.lanterix.tanghulu.activity.social.fg.UnionMemberFragment;
import com.lanterix.tanghulu.adapter.FragmentTabAdapter;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UnionDetailsActivity extends JRToneBaseActivity {

	/**
	 * Filled in init in the order member, applications, discussion, and passed with the radio
	 * group to FragmentTabAdapter.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup radiogroup;
	/**
	 * Replaced, not refilled, by each successful detail response, so the edit button listener
	 * reads whichever map is current when it is clicked.
	 */
	PathMap Sociaty = new PathMap();// 公会
	PathMap User = new PathMap(); // 会长用户信息
	List<PathMap> ApplyUsers = new ArrayList<PathMap>();/* 联盟申请用户列表 */
	/**
	 * Holds the captain first and then the other members, so the count shown on the member tab
	 * includes the captain.
	 */
	List<PathMap> SociatyUsers = new ArrayList<PathMap>();/* 公会成员列表 */
	private UnionMemberFragment memberFg = new UnionMemberFragment();
	private UnionApplyFragment applyFg = new UnionApplyFragment();
	private UnionDiscussFragment discussFg = new UnionDiscussFragment();
	/**
	 * Stays empty until showViews runs after the detail response, so a discussion tab checked
	 * before then passes an empty captain id.
	 */
	private String captainId = "";

	public int bindLayout() {
		return R.layout.activity_union_details;
	}

	public String getSociatyId() {
		return getIntent().getStringExtra("id");
	}

	public void findViews(View view) {
		showBackBtn();
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.check(R.id.rbtn_member);
	}

	protected void onSaveInstanceState(Bundle outState) {
	}

	public void doBusiness(Context mContext) {
		// init runs before the request so that the tab listener is in place before the response
		// callback changes any views.
		init();
		getInfor();
	}

	private void getInfor() {
		PathMap map = getArgs();
		map.put("SociatyId", getSociatyId());
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(this, "/Sociaty/SociatyDetail", map, new HttpPathMapResp() {

					public void success(PathMap result) {
						Sociaty.clear();
						Sociaty = result.getPathMap("Data/Sociaty");
						User.clear();
						User = result.getPathMap("Data/User");
						SociatyUsers.clear();
						// The captain is put at index 0 ahead of the listed members; with 4
						// entries in Data/SociatyUsers the list holds 5 and the tab label reads
						// 成员(5).
						SociatyUsers.add(User);
						SociatyUsers.addAll(result.getList("Data/SociatyUsers",
								PathMap.class));

						ApplyUsers.clear();
						ApplyUsers.addAll(result.getList("Data/ApplyUsers",
								PathMap.class));
						// Header texts and tab labels are set before showViews, which decides
						// which tabs stay visible.
						setActData();
						setMemberData();
						showViews();
					}

					public void fail(HttpError error) {
						showToast(error);
					}

				});
	}

	private void show(final int id) {
		findViewById(id).setVisibility(View.VISIBLE);
	}

	private void hide(final int id) {
		findViewById(id).setVisibility(View.GONE);
	}

	protected void showViews() {
		captainId = User.getString("UserId");
		// Only the logged-in captain gets the edit button and the applications and discussion
		// tabs; any other user has those two tabs set to GONE.
		if (captainId.equals(UserInfor.getInstance().getUserID(this))) {
			findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);

			findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent( getApplicationContext(), EditUnionActivity.class);
							// The edit screen receives the guild id, title and intro as separate
							// extras rather than the whole map.
							intent.putExtra("SociatyId", Sociaty.getString("SociatyId"));
							intent.putExtra("Title", Sociaty.getString("Title"));
							intent.putExtra("Intro", Sociaty.getString("Intro"));
							UnionDetailsActivity.this.startActivity(intent);
						}
					});
			if (captainId.equals(UserInfor.getInstance().getUserID(getApplicationContext()))) {
				memberFg.setCaptain();
			}
			show(R.id.rbtn_apply);
			show(R.id.rbtn_discuss);
		} else {
			hide(R.id.rbtn_apply);
			hide(R.id.rbtn_discuss);
		}
	}

	private void setMemberData() {
		// The member fragment receives this activity's own list object, captain included.
		memberFg.init(SociatyUsers);
		((RadioButton) findViewById(R.id.rbtn_member)).setText("成员("
				+ SociatyUsers.size() + ")");
	}

	protected void setActData() {
		setTVText(R.id.tv_name, Sociaty.getString("Title"));// 标题
		setTVText(R.id.tv_des, Sociaty.getString("Intro"));// 描述
		// AddTime from the response is passed through Utils.getTime before display.
		setTVText(R.id.tv_time, Utils.getTime(Sociaty.getString("AddTime")));// 时间
		((RadioButton) findViewById(R.id.rbtn_apply)).setText("申请("+ ApplyUsers.size() + ")");
	}

	private void init() {
		fragments.add(memberFg);
		fragments.add(applyFg);
		fragments.add(discussFg);
		// The adapter swaps the three fragments inside the fragmentactivity container as the radio
		// group's checked button changes.
		FragmentTabAdapter	tabAdapter = new FragmentTabAdapter(this, fragments, R.id.fragmentactivity,	radiogroup);

		tabAdapter.setOnRgsExtraCheckedChangedListener(
						new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
							public void OnRgsExtraCheckedChanged(	RadioGroup radioGroup, int checkedId, int index) {
								switch (checkedId) {
								case R.id.rbtn_discuss:
									// The fragment loads only on the first call, since it keeps
									// the first id it gets; the captain id is passed again on
									// every selection.
									discussFg.getInfor(getSociatyId());
									discussFg.setCaptainId(captainId);
									break;
								case R.id.rbtn_apply:
									// An empty applicant list is not pushed, so the applications
									// fragment keeps whatever it already holds.
									if (ApplyUsers != null&& !ApplyUsers.isEmpty()) {
										applyFg.init(ApplyUsers);
									}
									break;
								}
							}
						});
	}

	public String getHeadTitle() {
		return "公会详情";
	}
	@Override
	public void getBundle(Bundle bundle) {
		
	}
}
