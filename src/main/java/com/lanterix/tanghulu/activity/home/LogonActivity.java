/*
 * Password login screen for a phone number passed in the "tele" extra. The logon button hands that
 * number and the typed password to the inherited doLogon, and the clear icon empties the password
 * field. The forgot button asks /Phone/SendPhoneCode to send a code to the same number and, on
 * success, opens the reset-password screen with it. afterLogin opens the main screen.
 */
package com.lanterix.tanghulu.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.personal.ResetPwdActivity;

public class LogonActivity extends JRToneBaseActivity {
	private String tele;

	@Override
	public int bindLayout() {
		return R.layout.activity_logon;
	}

	@Override
	public void findViews(View view) {
		findViews();
		findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((EditText) findViewById(R.id.et_pwd)).setText("");
			}
		});
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

	@Override
	public String getHeadTitle() {
		return "登录";
	}

	private void findViews() {
		showBackBtn();
		setHeadTitle("登录");
		// Read once here; both login and the reset-code request use this number, not any field on
		// screen.
		tele = getIntent().getStringExtra("tele");
		findViewById(R.id.btn_logon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginNow();
			}
		});
		findViewById(R.id.btn_forget).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
	}
	
	protected void sendCode() {
		
		PathMap map = getArgs();
		map.put("phone", tele);
		HttpKit.create(HttpKit.PLATFORM.OTHER).get(this,
				"/Phone/SendPhoneCode", map, new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						// The reset screen opens only after the code request succeeds, so a
						// failure leaves the user here with a toast.
						startActivity(new Intent(getApplicationContext(),ResetPwdActivity.class).putExtra("tele", tele));
					}

					@Override
					public void fail(HttpError error) {
						showToast(error);
					}
				});
	}

	@Override
	protected void afterLogin(PathMap pathMap) {
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
	}

	void loginNow() {
		EditText et_pwd = (EditText) findViewById(R.id.et_pwd);
		doLogon(tele, et_pwd.getText().toString());
	}
}
