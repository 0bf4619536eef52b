/*
 * Edits one reply: the ReplyId from the launching intent and the text in et_des are posted to
 * /Forum/UpdateReply, and the screen closes after a success toast.
 */
package com.lanterix.tanghulu.activity.team;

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

public class EditReplyActivity extends JRToneBaseActivity {
	private String ReplyId="";
	@Override
	public void findViews(View view) {
		showBackBtn();
		showSaveBtn("发送");
		
		findViewById(R.id.head_btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});

	}
	
	@SuppressLint("NewApi")
	protected void doSubmit() {
		// Empty text is rejected with a toast and nothing is sent; otherwise the new text goes in
		// the Title field.
		String reply=((EditText)findViewById(R.id.et_des)).getText().toString();
		if(reply.isEmpty()){
			showToast("请输入回复内容");
		}else{
			PathMap map = getPostArgs();
			map.put("ReplyId",ReplyId);
			map.put("Title",reply);
				HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
						.post(this, "/Forum/UpdateReply", map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						showToast("回复成功");
						finish();
					}
					@Override
					public void fail(HttpError error) {
						showToast(error);
					}
				});
		}
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_add_reply;
	}

	@Override
	public String getHeadTitle() {
		return "编辑内容";
	}

	@SuppressLint("NewApi")
	@Override
	public void getBundle(Bundle bundle) {
		// The post detail screen's edit link sends ReplyId, taken from the tag of the reply row it
		// sits on.
		ReplyId=getIntent().getStringExtra("ReplyId");
	}

}
