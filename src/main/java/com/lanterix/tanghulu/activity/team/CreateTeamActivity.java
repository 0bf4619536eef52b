/*
 * Creates a team from a name, a description, a chosen product and a subscription amount. The
 * product is picked on SelectProductActivity, whose result fills id and the product label. The
 * save button checks the four inputs and then posts them to the group-creation endpoint, closing
 * the screen on success.
 */
package com.lanterix.tanghulu.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;

public class CreateTeamActivity extends JRToneBaseActivity {

	private EditText et_name;
	private EditText et_des;
	private EditText et_sum;
	private TextView tv_select;
	/**
	 * ID of the chosen product, sent as DocumentId; it stays empty until a selection returns.
	 */
	private String id = "";

	@Override
	public int bindLayout() {
		return R.layout.activity_create_team;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		showSaveBtn();
		et_name = (EditText) findViewById(R.id.et_name);
		et_des = (EditText) findViewById(R.id.et_des);
		et_sum = (EditText) findViewById(R.id.et_sum);
		tv_select = (TextView) findViewById(R.id.tv_select);
		findViewById(R.id.head_btn_save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (checkInput()) {
							submit();
						}
					}
				});
		tv_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(getApplicationContext(),
						SelectProductActivity.class), 11);
			}
		});
	}

	protected void submit() {
		PathMap map = getPostArgs();
		// Price is sent as the raw text of the amount field; nothing here parses it as a number.
		map.put("DocumentId", id);
		map.put("Title", et_name.getText().toString());
		map.put("Intro", et_des.getText().toString());
		map.put("Price", et_sum.getText().toString());

		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(this, "/Group/CreateGroup", map, new HttpPathMapResp() {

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

	/**
	 * Checks the fields in screen order (name, description, product, amount) and reports only the
	 * first empty one.
	 */
	protected boolean checkInput() {
		boolean ok = false;
		if (et_name.getText().toString().length() == 0) {
			showToast("请输入队伍名称");
		} else if (et_des.getText().toString().length() == 0) {
			showToast("请输入队伍简介");
		} else if (tv_select.getText().toString().length() == 0) {
			showToast("请选择意向产品");
		} else if (et_sum.getText().toString().length() == 0) {
			showToast("请输入认购金额");
		} else {
			ok = true;
		}
		return ok;
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	public String getHeadTitle() {
		return "创建队伍";
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The selection is taken when the returned result code is 11, the same number used as the
		// request code. The id and name extras then fill the product fields.
		if (resultCode == 11) {
			id = data.getStringExtra("id");
			tv_select.setText(data.getStringExtra("name"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
