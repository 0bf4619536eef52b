/*
 * Shows the details of one fund manager, taken from the "data" intent extra: getBundle stores the
 * map, and doBusiness copies its fields into the views and loads the logo.
 */
package com.lanterix.tanghulu.activity.placement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bririvo.kits.Apps;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

/**
 * 基金管理人详情
 * 
 */
public class ManageDetailsActivity extends JRToneBaseActivity {
	/**
	 * Replaced in getBundle by the map from the intent.
	 */
	private PathMap data = new PathMap();

	@Override
	public int bindLayout() {
		return R.layout.activity_manage_details;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
	}

	@SuppressLint("NewApi")
	@Override
	public void doBusiness(Context mContext) {
		setText(R.id.tv_mtitle, data.getString("Title"));
		setText(R.id.et_2, data.getString("SerialNumber"));
		setText(R.id.et_3, data.getString("Size"));
		setText(R.id.et_4, data.getString("Merit"));
		setText(R.id.et_5, data.getString("Intro"));
		// The logo is loaded only when the stored value is non-empty; it is resolved through the
		// image base URL.
		if(!data.getString("Logo").isEmpty()){
			ImageLoader.getInstance().displayImage(Apps.imageUrl(data.getString("Logo")), (CircularImage) findViewById(R.id.bigthumb));
		}
	}

	@Override
	public String getHeadTitle() {
		return "基金管理人";
	}

	@Override
	public void getBundle(Bundle bundle) {
		// The extra is wrapped in a PathMap so that doBusiness can read fields by key.
		data = new PathMap(getIntent().getSerializableExtra("data"));
	}
}
