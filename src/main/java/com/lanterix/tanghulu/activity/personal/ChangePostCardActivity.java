/*
 * Edits the user's bank name and card number. getBundle loads the account record from the "data"
 * intent extra, and doBusiness puts its BankName and BankCardNumber into the fields. The save
 * button posts both values after checking that neither is empty, and closes the screen on success.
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

/**
 * 修改银行卡信息
 *
 */
public class ChangePostCardActivity extends JRToneBaseActivity {
	private EditText et_bankname,et_banknumber;
	/**
	 * Starts empty so doBusiness can read it even before getBundle replaces it.
	 */
	PathMap data =new PathMap();
	@Override
	public int bindLayout() {
		return R.layout.activity_change_post_card;
	}

	@Override
	public void findViews(View view) {
		findViews();
	}

	@Override
	public void doBusiness(Context mContext) {
		et_bankname.setText(data.getString("BankName"));
		et_banknumber.setText(data.getString("BankCardNumber"));
	}

	@Override
	public String getHeadTitle() {
		return "银行卡管理";
	}

	@Override
	public void getBundle(Bundle bundle) {
		data = new PathMap(getIntent().getSerializableExtra("data")); 
	}

	private void findViews() {
		showBackBtn();
		showSaveBtn();
		et_bankname=(EditText)findViewById(R.id.et_bankname);
		et_banknumber=(EditText)findViewById(R.id.et_banknumber);
		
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
		map.put("BankName", et_bankname.getText().toString());
		map.put("BankCardNumber", et_banknumber.getText().toString());
		HttpKit.create(HttpKit.PLATFORM.OTHER)
		.setHeader(getHeader())
		.post(this, "/Account/UpdateBankCard",map, new HttpPathMapResp() {

			@Override
			public void success(PathMap response) {
				showToast("保存成功");
				// A failure leaves the screen open with the input kept.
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
		boolean flag = true;
		// Name is checked before number, so only the first empty field is reported.
		if (et_bankname.getText().toString().isEmpty()) {
			showToast("请输入银行名称");
			flag = false;
		} else if (et_banknumber.getText().toString().isEmpty()) {
			showToast("请输入银行卡号");
			flag = false;
		}
		return flag;
	}

}
