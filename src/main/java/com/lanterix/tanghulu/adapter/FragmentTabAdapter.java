package com.lanterix.tanghulu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Tab switcher: the i-th RadioButton of the group shows the i-th fragment in the container. The
 * first fragment is added at once; the others are added the first time their tab is checked and
 * then only shown and hidden.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	/** Which fragments this adapter has added (commits run later, so isAdded() may lag). */
	private boolean[] added;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// One flag per fragment, in the order of the fragments list.
		added = new boolean[fragments.size()];
		// The list must hold at least one fragment: fragment 0 is added here and marked at once.
		added[0] = true;
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		// commit runs later, which is why added[] records the add itself.
		ft.commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The index counts every child of the group, so it maps to a fragment only while the group
		// holds just the tab buttons.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					// Called after showTab, so the listener sees the new tab already shown.
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (!added[i]) {
					// Added on first show and never removed, so each fragment keeps its state
					// across tab changes.
					ft.add(fragmentContentId, fragment);
					added[i] = true;
				}
				ft.show(fragment);
			} else if (added[i]) {
				// Only fragments already added are hidden; unadded ones have nothing to hide.
				ft.hide(fragment);
			}
		}
		ft.commit();
		// Run it now, so the listener called next finds the fragment attached and its views made.
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
