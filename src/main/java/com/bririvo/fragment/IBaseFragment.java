/*
 * Hooks that BaseFragment calls in order: bindLayout, initView, doBusiness.
 */
package com.bririvo.fragment;

import android.content.Context;
import android.view.View;

public interface IBaseFragment {

	public int bindLayout();

	public void initView(View view);

	public void doBusiness(Context mContext);
}
