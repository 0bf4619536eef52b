/*
 * Submits the user's area and business card picture for identity review in two requests. Tapping
 * the placeholder text or the image opens a picker, and the picked picture is compressed to PNG
 * bytes held in httpFile. The save button validates the input, uploads the file, and passes the
 * returned path to submitInfor. When that post succeeds, the cached user info is updated with the
 * new area and card path and the screen closes. On start, setInfor fills the form from the cached
 * user info.
 */
package com.lanterix.tanghulu.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpFile;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.ui.NetImageView;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.PictureUtil;
import com.lanterix.tanghulu.utils.VIImagePicker;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;

/**
 * 身份认证
 *
 */
public class AuthActivity extends JRToneBaseActivity {
	private EditText et_area;
	private TextView tv_image;
	private NetImageView iv_image;
	/**
	 * Starts as a new file; checkInput treats one with no content as no picture chosen.
	 */
	HttpFile httpFile = new HttpFile();

	private void setInfor() {
		try {
			PathMap data = UserInfor.getInstance().getUserInforJson(this);
			// Keys missing from the cached info leave the field and the placeholder untouched.
			if (data.containsKey("Area")) {
				et_area.setText(data.getString("Area"));
			}
			if (data.containsKey("BusinessCard")) {
				ImageLoader.getInstance().displayImage(Apps.imageUrl(data.getString("BusinessCard")), iv_image);
				// Hides the placeholder once a stored card is shown, as complete does for a picked
				// one.
				tv_image.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		showBackBtn();
		showSaveBtn("提交");
		et_area = (EditText) findViewById(R.id.et_area);
		tv_image = (TextView) findViewById(R.id.tv_image);
		iv_image = (NetImageView) findViewById(R.id.iv_image);
		tv_image.setOnClickListener(selectListener);
		iv_image.setOnClickListener(selectListener);
		findViewById(R.id.head_btn_save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (checkInput()) {
							UploadImage();
						}
					}
				});
	}

	protected boolean checkInput() {
		String area = et_area.getText().toString();
		// Area is checked first, so at most one message shows per tap.
		if (area.length() == 0) {
			showToast("请输入你的地区");

		} else {
			if (httpFile == null||httpFile.getFileContent()==null) {
				showToast("请选择名片图片");
			} else {
				return true;
			}
		}
		return false;
	}

	protected void UploadImage() {
		PathMap map = getPostArgs();
		map.put("file", httpFile);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Upload/CoverUpload", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap response) {
				// The second request runs only after the upload succeeds, using its Data/Path as
				// the card value.
				submitInfor(response.getString("Data/Path"));
			}

			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}

	protected void submitInfor(final String path) {
		PathMap map = getPostArgs();
		map.put("area", et_area.getText().toString());
		map.put("businessCard", path);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Account/AddBusinessCard", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap response) {
				showToast("修改成功,您的信息正在审核中");
				try {
					// Keeps the local cache in line with what was sent, so setInfor shows it next
					// time. A JSON error skips the cache update, but the screen still closes.
					PathMap map = UserInfor.getInstance().getUserInforJson(getApplicationContext());
					map.put("Area", et_area.getText().toString());
					map.put("BusinessCard", path);
					UserInfor.getInstance().setUserInforJson(getApplicationContext(), map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
			}

			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_auth;
	}

	@Override
	public void findViews(View view) {
		findViews();
	}

	@Override
	public void doBusiness(Context mContext) {
		setInfor();
	}

	@Override
	public String getHeadTitle() {
		return "身份认证";
	}

	@Override
	public void getBundle(Bundle bundle) {

	}

	View.OnClickListener selectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			getPicker().start(AuthActivity.this, new VIImagePicker.DoComplete() {

				@SuppressLint("NewApi")
				@Override
				public void complete(Bitmap bitmap, String path) {
					// A null bitmap or an empty path keeps the earlier choice and file.
					if (bitmap != null && path != null && !path.isEmpty()) {
						tv_image.setVisibility(View.GONE);
						iv_image.setImageBitmap(bitmap);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The bytes come from re-reading the file through getSmallBitmap, not from
						// the displayed bitmap.
						PictureUtil.getSmallBitmap(path).compress(
								Bitmap.CompressFormat.PNG,
								100,
								baos);
						byte[] data = baos.toByteArray();
						httpFile = HttpFile.getInstance(data, AuthActivity.this);
					}

				}
			});
		}
	};

}
