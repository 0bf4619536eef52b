/*
 * Edits the user's delivery address. getBundle wraps the "data" intent extra in a PathMap, and
 * doBusiness fills the address, phone and name fields from it, so doBusiness depends on getBundle
 * having set data first. The header save button posts the address to "/Account/UpdateAddress" once
 * checkInput passes, and a successful save closes the screen.
 */
package com.lanterix.tanghulu.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;

public class MyAddressActivity extends JRToneBaseActivity {
	private EditText et_address,et_username,et_tele;
	private PathMap data;

	private void findViews() {
		showBackBtn();
		showSaveBtn();
		setHeadTitle("修改收件地址");
		et_address = (EditText) findViewById(R.id.et_address);
		et_username = (EditText) findViewById(R.id.et_username);
		et_tele = (EditText) findViewById(R.id.et_tele);
		findViewById(R.id.head_btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkInput()){
					doSubmit();
				}
			}

		});
	}
	
	protected void doSubmit() {
		PathMap map = getPostArgs();
		// Only the address is sent; edits made in the name and phone fields are not submitted.
		map.put("Address", et_address.getText().toString());
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Account/UpdateAddress", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap result) {
				showToast("保存成功");
				finish();
			}

			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}

	@SuppressLint("NewApi")
	protected boolean checkInput() {
		boolean b = true;
		// Only empty text fails here; the name and phone fields are not checked at all.
		if(et_address.getText().toString().isEmpty()){
			showToast("请输入您的收件地址");
			b = false;
		}
		return b;
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_my_address;
	}
	

	@Override
	public void findViews(View view) {
		findViews();
	}

	@Override
	public void doBusiness(Context mContext) {
		et_address.setText(data.getString("Address"));
		et_tele.setText(data.getString("Phone"));
		// When the data has no Authentication value, a prompt text is put in the name field
		// instead.
		if(data.getString("Authentication") == null){
			et_username.setText("请先认证");
		}else{
			et_username.setText(data.getString("Authentication"));
		}
	}

	@Override
	public String getHeadTitle() {
		return "修改收件地址";
	}

	@Override
	public void getBundle(Bundle bundle) {
		// Reads the extra from getIntent() rather than from the bundle argument.
		data = new PathMap(getIntent().getSerializableExtra("data"));
	}

}
