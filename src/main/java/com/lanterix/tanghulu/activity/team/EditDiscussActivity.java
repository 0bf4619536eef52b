/*
 * Edits an existing post's title, body and picture list, then saves it with a POST to
 * /Forum/UpdatePost. getBundle splits the imgs extra into the imgs list, doBusiness prefills the
 * fields, and setInfor redraws a thumbnail strip from imgs whenever it changes. On save, entries
 * that are paths under external storage are compressed and uploaded first. The path returned by
 * the upload is then appended to the server paths still in the list before submit runs.
 */
package com.lanterix.tanghulu.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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

public class EditDiscussActivity extends JRToneBaseActivity {
	private EditText et_title,et_content;
	private LinearLayout linear_image;
	/**
	 * Mixed list of server paths kept from the post and local file paths added through the picker;
	 * both the strip and the upload read it.
	 */
	private ArrayList<String> imgs = new ArrayList<String>();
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
		
		findViewById(R.id.head_btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(checkInput()){
					// With no pictures at all, PicUrl is sent empty and no upload happens.
					if(imgs.size()==0){
						submit("");
					}else{
						upload();
					}
				}
			}
		});
	}
	protected void upload() {
		PathMap map = new PathMap();
		for(int j=0;j<imgs.size();j++){
			// An entry counts as local when it contains the external storage directory path; it is
			// shrunk by PictureUtil, encoded as PNG and sent under a key made from its index, such
			// as file2.
			if(imgs.get(j).contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap bmp = PictureUtil.getSmallBitmap(imgs.get(j));
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] data = baos.toByteArray();
				map.put("file" + j, HttpFile.getInstance(data, this));
			}
		}
		// With nothing local to upload, the server paths left on the strip are submitted.
		if(map.isEmpty()){
			submit(TextUtils.join(";", imgs));
		}else{
			HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Upload/ContractUpload", map, new HttpPathMapResp() {
				@Override
				public void success(PathMap result) {
					// Server paths are rebuilt in list order, each followed by a semicolon, and
					// the upload's Data/Path goes last: ["p1.jpg", a local path] gives "p1.jpg;"
					// plus that path.
					String pics="";
					for(int i=0;i<imgs.size();i++){
						if(!imgs.get(i).contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
							pics+=imgs.get(i)+";";
						}
					}
					submit(pics+result.getString("Data/Path"));
				}
				@Override
				public void fail(HttpError error) {
					showToast(error);
				}
			});
		}
	}
	@SuppressLint("NewApi")
	protected boolean checkInput() {
		boolean flag = false;
		if(et_title.getText().toString().isEmpty()){
			showToast("请输入标题");
		}else if(et_content.getText().toString().isEmpty()){
			showToast("请输入内容");
		}else{
			flag = true;
		}
		return flag;
	}
	protected void submit(String pics) {
		PathMap map = getPostArgs();
		map.put("PicUrl", pics);
		map.put("Title", et_title.getText().toString());
		map.put("Intro", et_content.getText().toString());
		map.put("PostId", getIntent().getStringExtra("PostId"));
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(this, "/Forum/UpdatePost", map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						showToast("编辑成功");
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
		et_title.setText(getIntent().getStringExtra("title"));
		et_content.setText(getIntent().getStringExtra("content"));
		setInfor();
	}
	
	private void setInfor() {
		// The strip is rebuilt from scratch on every change, which keeps each thumbnail's captured
		// index equal to its position in imgs.
		if(linear_image.getChildCount()>0){
			linear_image.removeAllViews();
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this, 60),Utils.dip2px(this, 60));
		params.rightMargin = Utils.dip2px(this, 10);
		for(int i=0;i<imgs.size();i++){
			final int count=i;
			ImageView image = new ImageView(this);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			if(imgs.get(i).startsWith("/")){
				ImageLoader.getInstance().displayImage("file://"+imgs.get(i), image);
			}else{
				ImageLoader.getInstance().displayImage(Apps.imageUrl()+imgs.get(i), image);
			}
			linear_image.addView(image);
			image.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Long-press removes the picture from imgs only; nothing is sent until save.
					imgs.remove(count);
					setInfor();
					return true;
				}
			});
		}
		// The add tile always comes last; a picked image is appended only when both a bitmap and a
		// non-empty path come back.
		ImageView image = new ImageView(this);
		image.setLayoutParams(params);
		image.setImageResource(R.drawable.icon_add);
		linear_image.addView(image);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getPicker().start(EditDiscussActivity.this, R.layout.layout_image_select, new VIImagePicker.DoComplete() {
					@SuppressLint("NewApi")
					public void complete(Bitmap bitmap, String path) {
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
		return "修改帖子";
	}

	@Override
	public void getBundle(Bundle bundle) {
		// Empty pieces are dropped, so an empty extra yields no pictures and "a;b;" yields two.
		String[] pics=getIntent().getStringExtra("imgs").split(";");
		for(int i=0;i<pics.length;i++){
			if(!pics[i].isEmpty()){
				imgs.add(pics[i]);
			}
		}
	}

}
