/*
 * Shows a level screen with a back button and a save button whose click does nothing.
 */
package com.lanterix.tanghulu.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;

public class MyGradesActivity extends JRToneBaseActivity {

	@Override
	public int bindLayout() {
		return R.layout.activity_my_grades;
	}

	/**
	 * Delegates to the private no-argument overload below.
	 */
	@Override
	public void findViews(View view) {
		findViews();
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public String getHeadTitle() {
		return "我的等级";
	}

	@Override
	public void getBundle(Bundle bundle) {

	}

	private void findViews() {
		showBackBtn();
		findViewById(R.id.head_btn_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}
		);
	}
}
