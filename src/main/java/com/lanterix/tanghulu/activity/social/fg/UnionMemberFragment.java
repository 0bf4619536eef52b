/*
 * Shows a union's member list, and shows either a join button or an invite button depending on
 * whether the current user is in that list. The host passes member maps to init, which appends
 * them to the list behind the adapter and then runs isMember. Join posts an application for the
 * host's union ID and closes the host screen on success. Invite opens the friend-invite screen
 * with that ID.
 */
package com.lanterix.tanghulu.activity.social.fg;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.social.InviteFriendActivity;
import com.lanterix.tanghulu.activity.social.UnionDetailsActivity;
import com.lanterix.tanghulu.adapter.UnionMemberAdapter;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class UnionMemberFragment extends BaseFragment implements View.OnClickListener {
	private ListView listview;
	/**
	 * Given to the adapter once and only appended to, so new entries appear after
	 * notifyDataSetChanged.
	 */
	private List<PathMap> data = new ArrayList<PathMap>();
	private UnionMemberAdapter adapter;
	private int page = 1;

	@Override
	public int bindLayout() {
		return R.layout.fragment_union_member;
	}

	@Override
	public void initView(View view) {
		initListView();
		btn_join = (Button) mContextView.findViewById(R.id.btn_join);
		btn_invite = (Button) mContextView.findViewById(R.id.btn_invite);

		btn_join.setOnClickListener(this);
		btn_invite.setOnClickListener(this);
	}

	@Override
	public void doBusiness(Context context) {
	}

	/**
	 * The list view and the adapter are created only on the first call; later calls rebind the
	 * same adapter over the same data list.
	 */
	private void initListView() {
		if (listview == null)
			listview = (ListView) mContextView.findViewById(R.id.listview);

		if (adapter == null)
			adapter = new UnionMemberAdapter(getActivity(), data);
		listview.setAdapter(adapter);
	}

	/**
	 * Appends rather than replaces, so passing the same users twice lists them twice. Must run
	 * after initView, because isMember sets the visibility of the buttons that initView looks up.
	 */
	public void init(List<PathMap> sociatyUsers) {
		data.addAll(sociatyUsers);
		initListView();
		adapter.notifyDataSetChanged();

		isMember();

	}

	// 是否是群员
	private void isMember() {
		// Stops at the first entry whose UserId equals the current user's ID. An empty list leaves
		// this false, so the join button shows.
		boolean isMember = false;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getString("UserId")
					.equals(UserInfor.getInstance().getUserID(getActivity()))) {
				isMember = true;
				break;
			}
		}

		if (isMember) {
			btn_join.setVisibility(View.GONE);
			btn_invite.setVisibility(View.VISIBLE);
		} else {
			btn_join.setVisibility(View.VISIBLE);
			btn_invite.setVisibility(View.GONE);
		}
	}

	Button btn_join;
	Button btn_invite;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invite:
			startActivity(new Intent(getActivity(), InviteFriendActivity.class)
					.putExtra("DataId", getSociatyId()));
			break;

		case R.id.btn_join:
			doJoin();
			break;
		}
	}

	/**
	 * The fragment must be hosted by UnionDetailsActivity; any other host fails this cast.
	 */
	private String getSociatyId() {
		return ((UnionDetailsActivity) getActivity()).getSociatyId();
	}

	private void doJoin() {
		PathMap map = getPostArgs();
		map.put("SociatyId", getSociatyId());
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(getActivity(), "/Sociaty/ApplySociaty", map,
						new HttpPathMapResp() {

							@Override
							public void success(PathMap result) {
								if (getActivity() == null) return; // the screen was left meanwhile
								showToast("提交成功");
								getActivity().finish();
							}

							@Override
							public void fail(HttpError error) {
								if (getActivity() == null) return; // the screen was left meanwhile
								showToast(error);
							}

						});
	}

	private boolean isCaptain = false;

	/**
	 * Uses the adapter, so call it only after initView or init has created it.
	 */
	public void setCaptain() {
		isCaptain = true;
		adapter.setCaptain(isCaptain);
	}
}
