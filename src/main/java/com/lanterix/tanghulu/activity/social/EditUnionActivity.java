/*
 * Edits an existing guild using the same layout as creation. doBusiness pre-fills the name and
 * introduction from the "Title" and "Intro" intent extras. Save validates that both are non-empty
 * and posts them, together with the "SociatyId" extra, to "/Sociaty/UpdateSociaty". The screen
 * closes on success and shows the error on failure.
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

public class EditUnionActivity extends JRToneBaseActivity {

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
							doEdit();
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

	protected void doEdit() {
		PathMap map = getPostArgs();
		// The guild to update is identified only by the "SociatyId" extra supplied by the caller.
		map.put("SociatyId", getIntent().getStringExtra("SociatyId"));
		map.put("Title", getViewText(R.id.et_name));
		map.put("Intro", getViewText(R.id.et_des));
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.post(this, "/Sociaty/UpdateSociaty", map,
						new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								showToast("修改成功");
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
		// Pre-filling lets an unchanged field pass the non-empty check when the caller supplied
		// both extras.
		setTVText(R.id.et_name, getIntent().getStringExtra("Title"));
		setTVText(R.id.et_des, getIntent().getStringExtra("Intro"));
	}

	@Override
	public String getHeadTitle() {
		return "编辑公会";
	}

	@Override
	public void getBundle(Bundle bundle) {

	}
}
