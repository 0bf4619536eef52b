/*
 * Edits the user's display name: the field is filled from the "name" extra, and Save posts the
 * trimmed-free text to /Account/UpdateName. On success the name is written into the cached user
 * info and the screen closes.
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
import com.lanterix.tanghulu.entity.UserInfor;

import org.json.JSONException;

public class NickNameActivity extends JRToneBaseActivity {

	EditText et;

	@Override
	public int bindLayout() {

		return R.layout.activity_nickname;
	}

	@Override
	public void findViews(View view) {
		// The private overload shows the back and save buttons, binds et and attaches doSave to
		// the save button.
		findViews();
	}

	@Override
	public void doBusiness(Context mContext) {
		setText(R.id.et, getIntent().getStringExtra("name"));
	}

	@Override
	public String getHeadTitle() {
		return "昵称";
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

	private void findViews() {
		showBackBtn();
		showSaveBtn("保存");
		et = (EditText) findViewById(R.id.et);
		findViewById(R.id.head_btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doSave();
			}
		});
	}

	@SuppressLint("NewApi")
	protected void doSave() {
		// An empty field only shows a toast and sends nothing; text made only of spaces is not
		// empty and is sent.
		if(et.getText().toString().isEmpty()){
			showToast("请输入昵称");
		}else{
			PathMap map = getPostArgs();
			map.put("name", et.getText().toString());
			HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Account/UpdateName", map, new HttpPathMapResp() {

				@Override
				public void success(PathMap result) {

					// keep the locally cached user info in sync with the server
					try {
						PathMap map = UserInfor.getInstance().getUserInforJson(getApplicationContext());
						// The field is read again when the response arrives; the cache stores it
						// under "Name", while the request used "name".
						map.put("Name", et.getText().toString());
						UserInfor.getInstance().setUserInforJson(getApplicationContext(), map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The screen closes even if updating the cache threw and was caught.
					finish();
				}

				@Override
				public void fail(HttpError error) {
					
					showToast(error);
				}
			});
		}

	}

}
