/*
 * Shows the social screen: it fills three child fragments, hands them with the radio group to
 * FragmentTabAdapter, which switches them into the container, and opens the union screen from a
 * button.
 */
package com.lanterix.tanghulu.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.social.UnionActivity;
import com.lanterix.tanghulu.activity.social.fg.FriendFragment;
import com.lanterix.tanghulu.activity.social.fg.NoticeFragment;
import com.lanterix.tanghulu.activity.social.fg.TalkFragment;
import com.lanterix.tanghulu.adapter.FragmentTabAdapter;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SocialFragment extends BaseFragment {

	private RadioGroup radiogroup_s;
	/**
	 * Filled in initView in the order friends, talk, notices, and passed as a whole to the tab
	 * adapter.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public int bindLayout() {
		return R.layout.fragment_social;
	}

	@Override
	public void initView(View view) {
		((TextView) mContextView.findViewById(R.id.head_title)).setText("社交");
		fragments.add(new FriendFragment());
		fragments.add(new TalkFragment());
		fragments.add(new NoticeFragment());
		radiogroup_s = (RadioGroup) mContextView.findViewById(R.id.radiogroup_s);
		// Selects the friend tab before the adapter is created.
		radiogroup_s.check(R.id.rbtn_friend);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getActivity(),
				fragments, R.id.fragmentactivity_s, radiogroup_s);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(
							RadioGroup radioGroup, int checkedId, int index) {

					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void doBusiness(Context mContext) {
		// The union button is wired here, after initView has set up the tabs.
		mContextView.findViewById(R.id.btn_union).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UnionActivity.class));
			}
		});
	}
}
