/*
 * Lets the user write a follow-up to a forum post. The text goes as Title to the reply endpoint,
 * along with the PostId and ReplyId from the launching intent, and the screen closes on success.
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

public class AddReplyActivity extends JRToneBaseActivity {

	private String ReplyId = "";
	private String PostId = "";

	@Override
	public int bindLayout() {
		return R.layout.activity_add_reply;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		showSaveBtn("发送");
		findViewById(R.id.head_btn_save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						doSubmit();
					}
				});
	}

	@SuppressLint("NewApi")
	protected void doSubmit() {
		String reply = ((EditText) findViewById(R.id.et_des)).getText()
				.toString();
		// Empty text stops here with a prompt and nothing is sent. Text of only spaces still
		// passes, because only isEmpty is checked.
		if (reply.isEmpty()) {
			showToast("请输入回复内容");
		} else {
			PathMap map = getPostArgs();
			// ReplyId is sent even when empty; getBundle treats an empty value as a reply to the
			// post itself.
			map.put("ReplyId", ReplyId);
			map.put("PostId", PostId);
			map.put("Title", reply);

			HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
					.post(this, "/Forum/CreateReply", map, new HttpPathMapResp() {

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
	public String getHeadTitle() {
		return "我要跟帖";
	}

	@Override
	@SuppressLint("NewApi")
	public void getBundle(Bundle bundle) {
		ReplyId = getIntent().getStringExtra("ReplyId");
		PostId = getIntent().getStringExtra("PostId");

		// An empty ReplyId selects the prompt for replying to the post; any other value selects
		// the prompt for replying to the original poster.
		if (ReplyId.isEmpty()) {
			setTVText(R.id.tv_text, "回复帖子内容");
		} else {
			setTVText(R.id.tv_text, "回复楼主内容");
		}

	}

}
