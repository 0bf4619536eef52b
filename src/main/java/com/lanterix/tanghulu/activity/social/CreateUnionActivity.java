/*
 * A form for creating a guild from a name and an introduction. Tapping save runs checkInput and
 * posts only when both fields are non-empty. The values are sent as Title and Intro to
 * "/Sociaty/CreateSociaty". On success the screen shows a toast and closes; on failure it shows
 * the error and stays open so the input can be retried.
 */
package com.lanterix.tanghulu.activity.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;

public class CreateUnionActivity extends JRToneBaseActivity {

	@Override
	public int bindLayout() {
		return R.layout.activity_create_union;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		showSaveBtn();
		findViewById(R.id.head_btn_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkInput()) {
							doCreate();
						}
					}
				});
	}

	@SuppressLint("NewApi")
	protected boolean checkInput() {
		if (getViewText(R.id.et_name).isEmpty()) {
			showToast("请输入公会名称");
			return false;
		} else if (getViewText(R.id.et_des).isEmpty()) {
			showToast("请输入公会简介");
			return false;
		}
		return true;
	}

	protected void doCreate() {
		// The form fields are added to the base arguments returned by getPostArgs.
		PathMap map = getPostArgs();
		map.put("Title", getViewText(R.id.et_name));
		map.put("Intro", getViewText(R.id.et_des));
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.post(this, "/Sociaty/CreateSociaty", map,
						new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								showToast("创建成功");
								finish();
							}

							@Override
							public void fail(HttpError error) {
								showToast(error);
							}
						});
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public String getHeadTitle() {
		return "创建公会";
	}

	@Override
	public void getBundle(Bundle bundle) {

	}
}
