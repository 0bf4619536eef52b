/*
 * Edits an existing team: the screen is prefilled from the launching intent's extras, and the save
 * button validates and sends the changes to /Group/UpdateGroup. The product field can be replaced
 * by picking from SelectProductActivity, whose result overwrites the document id that submit
 * sends. A separate button asks the server to dissolve the group. Both requests close the screen
 * on success and toast the error on failure.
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

/**
 * 修改队伍资料
 */
public class EditTeamActivity extends JRToneBaseActivity {

	private EditText et_name, et_des, et_sum;
	private TextView tv_select;
	/**
	 * Starts as the DocumentId extra and is overwritten by the product picker's "id" result, so
	 * submit sends whichever was set last.
	 */
	private String id = "";
	private String groupId = "";

	@Override
	public int bindLayout() {

		return R.layout.activity_edit_team;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		showSaveBtn("修改");
		et_name = (EditText) findViewById(R.id.et_name);
		et_des = (EditText) findViewById(R.id.et_des);
		et_sum = (EditText) findViewById(R.id.et_sum);
		tv_select = (TextView) findViewById(R.id.tv_select);

		findViewById(R.id.head_btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkInput()) {
					submit();
				}

			}
		});
		tv_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 11 is not read back; onActivityResult keys on the result code
				// instead.
				startActivityForResult(new Intent(getApplicationContext(), SelectProductActivity.class),
						11);

			}
		});
		findViewById(R.id.btn_dis).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doDissolve();
			}
		});
	}

	@Override
	public void doBusiness(Context mContext) {
		Bundle bundle = getIntent().getExtras();
		// GroupId is kept apart from DocumentId because both update and dissolve requests identify
		// the team by it.
		id = bundle.getString("DocumentId");
		groupId = bundle.getString("GroupId");
		tv_select.setText(bundle.getString("DocumentName"));
		et_name.setText(bundle.getString("Title"));
		et_des.setText(bundle.getString("Intro"));
		et_sum.setText(bundle.getString("Price"));

	}

	@Override
	public String getHeadTitle() {
		return "修改队伍";
	}

	@Override
	public void getBundle(Bundle bundle) {
	}
	
	protected void doDissolve(){
		PathMap map = getPostArgs();
		// Only the group id is added to the base post arguments; none of the edited fields matter
		// for dissolving.
		map.put("GroupId", groupId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Group/DeleteGroup", map, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap result) {
				showToast("解散成功");
				finish();
			}
			
			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}

	protected void submit() {
		PathMap map = getPostArgs();
		map.put("DocumentId", id);
		map.put("GroupId", groupId);
		map.put("Title", et_name.getText().toString());
		map.put("Intro", et_des.getText().toString());
		map.put("Price", et_sum.getText().toString());

		// Fields are sent as typed, without trimming, so whitespace-only input passes checkInput
		// and is submitted.
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Group/UpdateGroup", map, new HttpPathMapResp() {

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

	/**
	 * Fields are checked in a fixed order (name, intro, product, amount) and only the first empty
	 * one is toasted, so the user fixes them one at a time.
	 */
	protected boolean checkInput() {
		
		boolean isValid = false;
		
		if (et_name.getText().toString().length() == 0) {
			showToast("请输入队伍名称");
		} else if (et_des.getText().toString().length() == 0) {
			showToast("请输入队伍简介");
		} else if (tv_select.getText().toString().length() == 0) {
			showToast("请选择意向产品");
		} else if (et_sum.getText().toString().length() == 0) {
			showToast("请输入认购金额");
		} else {
			isValid = true;
		}
		
		return isValid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when the returned result code is 11; the request code is not consulted, and
		// other results leave id and the product label unchanged.
		if (resultCode == 11) {
			id = data.getStringExtra("id");
			tv_select.setText(data.getStringExtra("name"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
