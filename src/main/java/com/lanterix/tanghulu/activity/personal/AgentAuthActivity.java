/*
 * Collects an agent verification application (three pictures, bank details, address and gender)
 * and posts it to the server. getBundle reads the "data" extra into loginMap, starts a login with
 * the stored phone and password, and parses its "Authentication" entry into authMap. afterLogin
 * then swaps in the fresh maps and reruns doBusiness. doBusiness fills the form from those maps
 * and shows or hides the submit area by review status. Each picture slot uploads its picked image
 * at once and keeps the returned server path in the view's tag, which doSubmit later sends along
 * with the text fields.
 */
package com.lanterix.tanghulu.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpFile;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.PictureUtil;
import com.lanterix.tanghulu.utils.VIImagePicker;

import java.io.ByteArrayOutputStream;

import org.nutz.json.Json;

/**
 * 经纪人认证
 * 
 */
public class AgentAuthActivity extends JRToneBaseActivity implements
		View.OnClickListener {

	private ImageView image1, image2, image3;
	private RadioGroup radiogroup;
	private EditText et_banknumber, et_bankname, et_address;
	/**
	 * Shared layout params applied to each picture slot once it holds an image; built in
	 * getBundle.
	 */
	RelativeLayout.LayoutParams params;
	/**
	 * authMap holds the verification record (picture paths) and loginMap the account record (bank
	 * fields and Authentication/Status). Both start empty, so doBusiness can read them before any
	 * data arrives.
	 */
	private PathMap authMap = new PathMap(), loginMap = new PathMap();
	private LinearLayout linear_bottom;
	private TextView tv_notice;
	/**
	 * Endpoint that doSubmit posts to; it stays empty until doBusiness sets it.
	 */
	private String URL = "";

	@Override
	public int bindLayout() {
		return R.layout.activity_agent_auth;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		radiogroup = (RadioGroup) findViewById(R.id.radioroup);
		// Gender defaults to this button, so doSubmit sends 男 unless the user changes it.
		radiogroup.check(R.id.rbtn_man);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		// Only the name-card slot gets an empty tag up front, because checkInput calls toString on
		// it and treats empty as no picture chosen.
		image3.setTag("");
		et_banknumber = (EditText) findViewById(R.id.et_banknumber);
		et_bankname = (EditText) findViewById(R.id.et_bankname);
		et_address = (EditText) findViewById(R.id.et_address);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.jjrxy).setOnClickListener(this);
		linear_bottom = (LinearLayout) findViewById(R.id.linear_bottom);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
	}

	@SuppressLint("NewApi")
	@Override
	public void doBusiness(Context mContext) {
		// A non-empty authMap means an earlier application exists, so its pictures and bank
		// details are shown and the agreement box is pre-ticked.
		if (authMap != null && !authMap.isEmpty()) {
			imageInit(image1, authMap.getString("IdCardFrontPic"));
			imageInit(image2, authMap.getString("IdCardBackPic"));
			imageInit(image3, authMap.getString("NameCardPic"));
			et_banknumber.setText(loginMap.getString("BankCardNumber"));
			et_bankname.setText(loginMap.getString("BankName"));
			et_address.setText(loginMap.getString("Address"));
			((CheckBox) findViewById(R.id.checkbox)).setChecked(true);
			URL = "/Account/CreateUserAuthentication";
			// Statuses 1 and 2 hide both the submit area and the notice. Status 3 shows the submit
			// area, plus the reason if the server gave one. Any other value leaves the layout's
			// visibility as it is.
			int status = loginMap.getInt("Authentication/Status");

			if (status == 1)
			{
				linear_bottom.setVisibility(View.GONE);
				tv_notice.setVisibility(View.GONE);
			} else if (status == 2) {
				linear_bottom.setVisibility(View.GONE);
				tv_notice.setVisibility(View.GONE);
			} else if (status == 3)/** 审核失败 */
			{
				linear_bottom.setVisibility(View.VISIBLE);
				String StatusIntro = loginMap
						.getString("Authentication/StatusIntro");
				if (StatusIntro != null && !StatusIntro.isEmpty()) {
					tv_notice.setText("审核未通过:\t" + StatusIntro);
					tv_notice.setVisibility(View.VISIBLE);
				} else {
					tv_notice.setVisibility(View.GONE);
				}
			}
		} else {
			// With no earlier record the user starts fresh, so the submit area is shown.
			linear_bottom.setVisibility(View.VISIBLE);
			URL = "/Account/CreateUserAuthentication";
		}
	}

	@Override
	public String getHeadTitle() {
		return "经纪人认证";
	}

	@Override
	public void getBundle(Bundle bundle) {
		// Width and height both match the parent, so loaded pictures fill their slot.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Both maps are filled here so doBusiness has something to show before the login reply.
		loginMap = new PathMap(getIntent().getSerializableExtra("data"));

		try {
			// Any exception from the login call or the JSON parse is dropped, leaving authMap as
			// it was (empty at first), so doBusiness treats the user as a new applicant.
			doLogon(
					UserInfor.getInstance().getUserTele(this),
					UserInfor.getInstance().getUserPwd(this));
			// Concatenating with "" turns whatever the entry holds into its string form, which
			// Json.fromJson then parses.
			PathMap value = Json.fromJson(PathMap.class, "" + loginMap.get("Authentication"));
			authMap = new PathMap(value);
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void afterLogin(PathMap pathMap) {
		// Replaces both maps with the login reply and redraws the form, so values shown from the
		// intent are overwritten by the fresh ones.
		loginMap = pathMap;
		authMap = loginMap.getPathMap("Authentication");
		doBusiness(this);
	}

	/**
	 * Shows a stored picture by loading the full URL that Apps.imageUrl builds from the path.
	 */
	private void imageInit(ImageView image, String url) {
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The tag holds the server path of the picture; doSubmit sends the tags, so they have to
		// stay paths and not full URLs.
		image.setTag(url);
		ImageLoader.getInstance().displayImage(Apps.imageUrl(url), image);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image1:
			// All three slots open the same picker; a null bitmap uploads nothing and keeps the
			// old tag.
			getPicker().start(this, R.layout.layout_image_select,
					new VIImagePicker.DoComplete() {

						@Override
						public void complete(Bitmap bitmap, String path) {
							if (bitmap != null) {
								doImageUpload(image1, bitmap, path);
							}

						}
					});

			break;
		case R.id.image2:
			getPicker().start(this, R.layout.layout_image_select,
					new VIImagePicker.DoComplete() {

						@Override
						public void complete(Bitmap bitmap, String path) {
							if (bitmap != null) {
								doImageUpload(image2, bitmap, path);
							}

						}
					});
			break;
		case R.id.image3:
			getPicker().start(this, R.layout.layout_image_select,
					new VIImagePicker.DoComplete() {

						@Override
						public void complete(Bitmap bitmap, String path) {
							if (bitmap != null) {
								doImageUpload(image3, bitmap, path);
							}

						}
					});
			break;
		case R.id.jjrxy: {
			Intent intent = new Intent(getApplicationContext(),
					AboutUsActivity.class);
			// The agreement page opens in AboutUsActivity, which reads these two extras.
			intent.putExtra("content", Apps.apiUrl() + "/docs/jjr.html");
			intent.putExtra("title", "用户协议");
			startActivity(intent);
			break;
		}
		case R.id.btn_submit:
			if (checkInput()) {
				doSubmit();
			}
			break;

		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	private boolean checkInput() {
		boolean flag = true;
		// Only the name-card picture is required; the two ID pictures are sent with whatever tag
		// they hold.
		if (image3.getTag().toString().isEmpty()) {
			showToast("请选择名片正面照片");
			flag = false;
		} else if (!((CheckBox) findViewById(R.id.checkbox)).isChecked()) {
			showToast("请先阅读经纪人协议");
			flag = false;
		}
		return flag;
	}

	private void doSubmit() {
		PathMap map = getPostArgs();
		// These tags carry server paths set by imageInit or UploadImage, not local files.
		map.put("NameCardPic", image3.getTag());
		map.put("IdCardFrontPic", image1.getTag());
		map.put("IdCardBackPic", image2.getTag());
		map.put("BankName", et_bankname.getText().toString());
		map.put("BankCardNumber", et_banknumber.getText().toString());
		map.put("Address", et_address.getText().toString());
		if (radiogroup.getCheckedRadioButtonId() == R.id.rbtn_man) {
			map.put("Gender", "男");
		} else {
			map.put("Gender", "女");
		}

		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(this, URL, map, new HttpPathMapResp() {

					@Override
					public void success(PathMap response) {
						// On success the screen closes; on failure it stays open with the entered
						// data.
						showToast("提交成功,请等待审核");
						finish();
					}

					@Override
					public void fail(HttpError error) {
						showToast(error.getMessage());
					}
				});

	}

	private void doImageUpload(final ImageView image, final Bitmap bitmap,
			String path) {
		HttpFile httpFile = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The upload bytes come from re-reading the file at path through
		// PictureUtil.getSmallBitmap and encoding it as PNG, which is lossless, so the quality of
		// 100 has no effect. The picker's bitmap is kept only for display.
		PictureUtil.getSmallBitmap(path).compress(
				Bitmap.CompressFormat.PNG,
				100,
				baos);
		byte[] data = baos.toByteArray();
		httpFile = HttpFile.getInstance(data, getApplicationContext());
		UploadImage(image, httpFile, bitmap);
	}

	protected void UploadImage(final ImageView image, HttpFile httpFile,
			final Bitmap bitmap) {
		PathMap map = getPostArgs();
		map.put("file", httpFile);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(this, "/Upload/CoverUpload", map, new HttpPathMapResp() {

					@Override
					public void success(PathMap response) {
						// Data/Path from the reply becomes the tag that doSubmit sends. The
						// preview switches to the local bitmap only after the upload succeeds, so
						// a failed upload leaves the old picture and tag in place.
						image.setTag(response.getString("Data/Path"));
						image.setScaleType(ImageView.ScaleType.FIT_XY);
						image.setImageBitmap(bitmap);
						image.setLayoutParams(params);

					}

					@Override
					public void fail(HttpError error) {
						showToast(error.getMessage());
					}
				});

	}

}
