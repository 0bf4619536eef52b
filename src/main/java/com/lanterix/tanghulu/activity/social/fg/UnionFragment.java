/*
 * Inflates the fragment_union layout and does nothing else: it binds no views and loads no data.
 */
package com.lanterix.tanghulu.activity.social.fg;

import android.content.Context;
import android.view.View;

import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

public class UnionFragment extends BaseFragment {

	public int bindLayout() {
		return R.layout.fragment_union;
	}

	public void initView(View view) {
		
	}

	public void doBusiness(Context mContext) {
		
	}

}
