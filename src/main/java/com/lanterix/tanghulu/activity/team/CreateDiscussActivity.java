/*
 * Builds a forum post with a title, body and optional pictures. Picked image paths collect in
 * imgs, and setInfor redraws the thumbnail strip from that list after every add or remove. On
 * send, a post without pictures goes straight to submit with an empty picture URL. Otherwise
 * upload first sends all pictures in one request and passes the Data/Path value from the response
 * to submit as PicUrl.
 */
package com.lanterix.tanghulu.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpFile;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.utils.PictureUtil;
import com.lanterix.tanghulu.utils.Utils;
import com.lanterix.tanghulu.utils.VIImagePicker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class CreateDiscussActivity extends JRToneBaseActivity {

	private EditText et_title;
	private EditText et_content;
	/**
	 * Holds local or server-relative paths; their order sets both the thumbnail order and the
	 * fileN index used in upload.
	 */
	private ArrayList<String> imgs = new ArrayList<String>();
	private LinearLayout linear_image;

	@Override
	public int bindLayout() {
		return R.layout.activity_create_discuss;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		showSaveBtn("发送");
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		linear_image = (LinearLayout) findViewById(R.id.linear_image);

		findViewById(R.id.head_btn_save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (checkInput()) {
							if (imgs.size() == 0) {
								submit("");
							} else {
								upload();
							}
						}
					}
				});

	}

	/**
	 * Each picture is scaled down by PictureUtil, encoded as PNG and added under the keys file0,
	 * file1 and so on; three pictures give file0 to file2. PNG is lossless, so the quality value
	 * of 100 has no effect.
	 */
	protected void upload() {
		PathMap map = new PathMap();
		for (int j = 0; j < imgs.size(); j++) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PictureUtil.getSmallBitmap(imgs.get(j)).compress(
					Bitmap.CompressFormat.PNG, 100, baos);
			byte[] data = baos.toByteArray();
			map.put("file" + j, HttpFile.getInstance(data, this));
		}
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.post(this, "/Upload/ContractUpload", map,
						new HttpPathMapResp() {

							@Override
							public void success(PathMap result) {
								// The whole upload yields one Data/Path value, which becomes the
								// post's picture URL.
								submit(result.getString("Data/Path"));
							}

							@Override
							public void fail(HttpError error) {
								showToast(error);
							}

						});
	}

	@SuppressLint("NewApi")
	protected boolean checkInput() {
		boolean ok = false;
		if (et_title.getText().toString().isEmpty()) {
			showToast("请输入标题");
		} else if (et_content.getText().toString().isEmpty()) {
			showToast("请输入内容");
		} else {
			ok = true;
		}
		return ok;
	}

	protected void submit(String pic) {
		PathMap map = getPostArgs();
		map.put("Title", et_title.getText().toString());
		map.put("Intro", et_content.getText().toString());
		// The post type is 2 when the intent has no type extra.
		map.put("PostType", getIntent().getIntExtra("type", 2));
		map.put("PicUrl", pic);
		map.put("DataId",getIntent().getStringExtra("DataId"));

		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.post(this, "/Forum/CreatePost", map, new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						showToast("提交成功");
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
		setInfor();
	}

	private void setInfor() {
		// Rebuilds the strip from scratch, so the indices captured below always match the current
		// list.
		if (linear_image.getChildCount() > 0) {
			linear_image.removeAllViews();
		}
		// One params object is shared by every tile: 60dp squares with a 10dp right margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Utils.dip2px(this, 60.0f), Utils.dip2px(this, 60.0f));
		params.rightMargin = Utils.dip2px(this, 10.0f);
		for (int i = 0; i < imgs.size(); i++) {
			final int count = i;
			ImageView image = new ImageView(this);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			if (imgs.get(i).startsWith("/")) {
				ImageLoader.getInstance().displayImage(
						"file://" + imgs.get(i), image);
			} else {
				ImageLoader.getInstance()
						.displayImage(
								Apps.imageUrl() + imgs.get(i), image);
			}
			linear_image.addView(image);

			// long press removes the picture
			image.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// count is the index at build time and stays valid because every removal
					// rebuilds the strip. For example, with two pictures, a long press on the
					// second removes index 1 and leaves one thumbnail plus the add tile.
					imgs.remove(count);
					setInfor();
					return true;
				}
			});
		}

		// The add tile always comes last, after all thumbnails.
		ImageView image = new ImageView(this);
		image.setLayoutParams(params);
		image.setImageResource(R.drawable.icon_add);
		linear_image.addView(image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPicker().start(CreateDiscussActivity.this,
						R.layout.layout_image_select, new VIImagePicker.DoComplete() {

							@SuppressLint("NewApi")
							@Override
							public void complete(Bitmap bitmap, String path) {
								// A cancelled or failed pick, with no bitmap or an empty path,
								// leaves the list unchanged.
								if (bitmap != null && !path.isEmpty()) {
									imgs.add(path);
									setInfor();
								}
							}
						});
			}
		});
	}

	@Override
	public String getHeadTitle() {
		return "我要发帖";
	}

	@Override
	public void getBundle(Bundle bundle) {

	}

}
