/*
 * Fragment template whose onCreateView inflates bindLayout() with no parent, prints the class name
 * to stderr, then calls initView on the new root and doBusiness with the host activity.
 */
package com.bririvo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements IBaseFragment {

	private View mContextView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContextView = inflater.inflate(bindLayout(), null);
		System.err.println("进入页面:" + this.getClass().getName());
		initView(mContextView);
		doBusiness(getActivity());
		return mContextView;
	}
}
