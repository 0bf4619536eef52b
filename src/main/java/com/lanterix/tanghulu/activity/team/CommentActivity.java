/*
 * Collects a star rating and a text remark about one user and posts them to the evaluation
 * endpoint with the GroupId and UserId from the launching intent. The screen closes on success,
 * and the title names the user from the name extra.
 */
package com.lanterix.tanghulu.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;

public class CommentActivity extends JRToneBaseActivity {

	private RatingBar ratingbar;

	@Override
	public int bindLayout() {
		return R.layout.activity_comment;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		showSaveBtn("提交");
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Mirrors the current rating as a label; for example, a rating of 3.5 shows as 3.5
				// followed by the star suffix.
				setTVText(R.id.tv_rate, rating + "星");
			}
		});
		findViewById(R.id.head_btn_save).setOnClickListener(
				new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View arg0) {
						// Only the remark is checked; the rating is submitted at whatever value
						// the bar holds.
						if (((EditText) findViewById(R.id.et_comment))
								.getText().toString().isEmpty()) {
							showToast("请输入评价");
						} else {
							doSubmit();
						}
					}
				});
	}

	protected void doSubmit() {
		PathMap map = getPostArgs();
		// Point is sent as the bar's float value, so fractional ratings such as 2.5, where the
		// bar's step allows them, are not rounded.
		map.put("Point", ratingbar.getRating());
		map.put("Remark", ((EditText) findViewById(R.id.et_comment)).getText()
				.toString());
		map.put("GroupId", getIntent().getStringExtra("GroupId"));
		map.put("UserId", getIntent().getStringExtra("UserId"));
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.post(this, "/Evaluation/CreateUserEvaluation", map,
						new HttpPathMapResp() {

							@Override
							public void success(PathMap result) {
								showToast("评价成功");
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
		return "评价" + getIntent().getStringExtra("name");
	}

	@Override
	public void getBundle(Bundle bundle) {

	}

}
