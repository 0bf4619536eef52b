/*
 * Shows a back button and makes the search bar layout visible; the screen loads no data and has no
 * search handling of its own.
 */
package com.lanterix.tanghulu.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;

public class SearchActivity extends JRToneBaseActivity{

	@Override
	public int bindLayout() {
		return R.layout.activity_search;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		findViewById(R.id.relative_search).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void doBusiness(final Context mContext) {
	}
	
	@Override
	public String getHeadTitle() {
		return "";
	}

	@Override
	public void getBundle(Bundle bundle) {
	}
	
}
