/*
 * Collects a team order: the user picks a group and a contract, enters an amount and a remark, and
 * attaches images in three rows (contract signing page, payment proof, other), then submits. Each
 * row is backed by a list in images at the same index as in linears. A list entry that starts with
 * "/" is a local file; any other entry is a server path. Submitting uploads the local images of
 * the contract, payment and other rows in that order, swaps each local path for the returned
 * server path and writes the joined row into args. doSubmit then posts args with the form fields.
 * Results from the pickers come back through onActivityResult, keyed by the request codes 111, 112
 * and 1234.
 */
package com.lanterix.tanghulu.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanterix.tanghulu.activity.home.SelectImageActivity;
import com.lanterix.tanghulu.utils.PictureUtil;
import com.lanterix.tanghulu.utils.Utils;
import com.lanterix.tanghulu.widget.TPopup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TeamOrderNowActivity extends JRToneBaseActivity {

	private LinearLayout linear_contract_image, linear_other_image,
			linear_vip_image;
	private TextView tv_contract;
	private EditText et_sum, et_des;
	/**
	 * Rows in index order: contract, vip, other. The vip row sits at index 1, so it holds the PAY
	 * images. linears and images must stay index-aligned, because init and the upload code pair
	 * them by position.
	 */
	private List<LinearLayout> linears = new ArrayList<LinearLayout>();
	private List<ArrayList<String>> images = new ArrayList<ArrayList<String>>();
	/**
	 * Index of the row whose add button opened the image picker; onActivityResult writes the
	 * returned list back at this index.
	 */
	private int current = 0;
	/**
	 * Number of non-empty image rows. The submit handler sets it, and the batch
	 * uploadImageForCreate() counts it down to zero.
	 */
	private int upCount = 0;
	/**
	 * Collects the uploaded image paths under ContractSignPic, PayPic and OtherPic; doSubmit adds
	 * the form fields to this same map and posts it.
	 */
	PathMap args = new PathMap();
	PathMap order = new PathMap();
	private String groupId = "";
	private String groupName = "";
	private String DocumentId = "";

	@Override
	public int bindLayout() {
		return R.layout.activity_order_now;
	}

	@Override
	public void findViews(View view) {
		findViews();
		// groupName and groupId are the values read from the intent in getBundle.
		setTVText(R.id.tv_group, groupName, groupId);
		setTVText(R.id.tv_product, getIntent().getStringExtra("productname"), getIntent().getStringExtra("DocumentId"));
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public String getHeadTitle() {
		return "我要报单";
	}

	@Override
	public void getBundle(Bundle bundle) {
		// args starts from getPostArgs(), and the image keys are later added on top of it.
		args = getPostArgs();
		groupName = getIntent().getStringExtra("groupName");
		groupId = getIntent().getStringExtra("groupId");
		DocumentId = getIntent().getStringExtra("DocumentId");
	}

	private void findViews() {

		showBackBtn();
		findViewById(R.id.tv_group).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Request code 111; onActivityResult reads the "id" and "name" extras back
						// into groupId and groupName.
						startActivityForResult(
								new Intent(getApplicationContext(),
										SelectTeamActivity.class).putExtra(
										"DocumentId", DocumentId),
								111);
					}
				});
		findViewById(R.id.tv_contract).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Request code 112; the returned "id" is shown in tv_contract and is later
						// sent as contractNumber.
						startActivityForResult(
								new Intent(getApplicationContext(),
										SelectContractActivity.class).putExtra(
										"DocumentId", DocumentId),
								112);
					}
				});
		findViewById(R.id.btn_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (checkInput()) {
							upCount = 0;
							// The contract and payment rows are required and the other row is
							// optional; the check inside the loop runs before any row is counted,
							// so a missing required row aborts with nothing counted.
							for (int i = 0; i < images.size(); i++) {
								if (images.get(CONTRACT).size() == 0) {
									showToast("请上传合同签字页图片");
									return;
								} else if (images.get(PAY).size() == 0) {
									showToast("请上传打款凭据图片");
									return;
								}
								if (images.get(i).size() != 0) {
									upCount++;
								}
							}

							showToast("数据提交中，请耐心等待");
							// Starts the chain at the contract row; each row hands off to the next
							// one when all its uploads succeed.
							uploadImageForCreate(CONTRACT, "合同","ContractSignPic");
						}
					}
				});

		et_sum = (EditText) findViewById(R.id.et_sum);
		tv_contract = (TextView) findViewById(R.id.tv_contract);
		et_des = (EditText) findViewById(R.id.et_des);
		linear_contract_image = (LinearLayout) findViewById(R.id.linear_contract_image);
		linear_other_image = (LinearLayout) findViewById(R.id.linear_other_image);
		linear_vip_image = (LinearLayout) findViewById(R.id.linear_vip_image);

		// These tags are passed to the image picker as "remark".
		linear_contract_image.setTag("合同图片");
		linear_other_image.setTag("其他图片");
		linear_vip_image.setTag("会员凭据");

		linears.add(linear_contract_image);
		linears.add(linear_vip_image);
		linears.add(linear_other_image);
		images.add(new ArrayList<String>());
		images.add(new ArrayList<String>());
		images.add(new ArrayList<String>());
		for (int i = 0; i < linears.size(); i++) {
			init(linears.get(i), images.get(i), i);
		}

	}
	
	/**
	 * Counts the local entries still to upload, skipping server paths; for example,
	 * ["/sdcard/a.jpg", "up/b.png"] gives 1.
	 */
	private int getTotalUpcount(int index) {
		int count = 0;
		for (int j = 0; j < images.get(index).size(); j++) {
			if (images.get(index).get(j).startsWith("/")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Uploads finished so far for the row in progress; every success callback of that row shares
	 * it.
	 */
	int imageCurrent = 0;

	/**
	 * 上传
	 */
	protected void uploadImageForCreate(final int index, final String des, final String key) {
		final int total = getTotalUpcount(index);
		// These totals are taken up front so the success callback can pick which row comes next.
		final int payTotal = getTotalUpcount(PAY);
		final int otherTotal = getTotalUpcount(OTHER);
		// A row with nothing to upload skips ahead to the next row that has local images, or to
		// doSubmit when none do.
		if (total == 0) {
			if(payTotal>0){
				uploadImageForCreate(PAY, "打款凭据", "PayPic");
			}else if(otherTotal>0){
				uploadImageForCreate(OTHER, "其他图片", "OtherPic");
			}else{
				doSubmit();
			}
			return;
		}
		// The progress counter restarts for each group. It is compared against this group's total
		// to decide when to move on.
		imageCurrent = 0;
		final TPopup pop = new TPopup(this, findViewById(R.id.parent),
				R.layout.loading_upimage);
		final TextView text = (TextView) pop.getView(R.id.text);
		for (int j = 0; j < images.get(index).size(); j++) {
			final int count = j;
			// Each local image goes in its own POST; count keeps its position so the callback can
			// replace that entry in place.
			if (images.get(index).get(j).startsWith("/")) {
				text.setText(imageCurrent + "/" + total);
				PathMap map = getPostArgs();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap bitmap = PictureUtil.getSmallBitmap(images.get(index).get(count));
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
				byte[] data = baos.toByteArray();
				// The form key is "file" followed by (index+1)*(count+1); for example, row PAY (1)
				// at position 2 gives "file6".
				map.put("file"+(index+1)*(count+1), HttpFile.getInstance(data, this));
				HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
						.post("/Upload/ContractUpload", map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						imageCurrent++;
						text.setText(imageCurrent + "/" + total + des);
						// Replacing at the same position keeps the row's order, so the positions
						// captured by other pending callbacks still point at their own entries.
						images.get(index).remove(count);
						images.get(index).add(count, result.getString("Data/Path"));
						String finalStr = "";
						// The whole row is rejoined on every success, so args holds the current
						// mix of server and not-yet-uploaded paths; entries P and Q give "P;Q"
						// once the trailing separator is cut.
						for (int i = 0; i < images.get(index).size(); i++) {
							finalStr += images.get(index).get(i)+";";
						}
						args.put(key, finalStr.substring(0, finalStr.length() - 1));
						// Only the callback that completes the row moves on: contract leads to
						// payment, then to other, skipping rows with no local images, and the last
						// row calls doSubmit.
						if(imageCurrent==total){
							pop.dismiss();
							if(index==CONTRACT){
								if(payTotal>0){
									uploadImageForCreate(PAY, "打款凭据", "PayPic");
								}else if(otherTotal>0){
									uploadImageForCreate(OTHER, "其他图片", "OtherPic");
								}else{
									doSubmit();
								}
							}else if(index==PAY){
								if(otherTotal>0){
									uploadImageForCreate(OTHER, "其他图片", "OtherPic");
								}else{
									doSubmit();
								}
							}else{
								doSubmit();
							}
						}
					}
					@Override
					public void fail(HttpError error) {
						// A failed upload closes the progress popup and shows a message. imageCurrent
						// never reaches total, so the chain stops and no order is created.
						pop.dismiss();
						showToast(error);
					}
				});
			}
		}
	}

	@SuppressLint("NewApi")
	private void setText() {
		// Strips ".0" from the price text, so "5000.0" shows as "5000".
		et_sum.setText(order.getString("TotalPrice").replace(".0", ""));
		tv_contract.setText(order.getString("ContractNumber"));
		et_des.setText(order.getString("InvestRemark"));
		args.put("ContractSignPic", order.getString("ContractSignPic"));
		// ContractSignPic is always copied; PeoplePic and OtherPic are copied only when present
		// and non-empty.
		if (order.getString("PeoplePic") != null
				&& !order.getString("PeoplePic").isEmpty()) {
			args.put("PeoplePic", order.getString("PeoplePic"));
		}
		if (order.getString("OtherPic") != null
				&& !order.getString("OtherPic").isEmpty()) {
			args.put("OtherPic", order.getString("OtherPic"));
		}
	}

	/**
	 * 上传
	 */
	protected void uploadImageForCreate() {
		// Uploads each row in a single request that carries all its local images, and appends each
		// returned Data/Path to the row's key with ";". It relies on upCount holding the number of
		// non-empty rows; a skipped row or a success lowers the count, and doSubmit runs when it
		// reaches zero.
		for (int i = 0; i < images.size(); i++) {
			final int count = i;
			if (images.get(i).size() == 0) {
				// An empty other row clears OtherPic, so a value set earlier, for example by
				// setText, is not sent.
				if (i == OTHER) {
					args.put("OtherPic", "");
				}
				continue;
			}
			PathMap map = getPostArgs();
			for (int j = 0; j < images.get(i).size(); j++) {
				if (images.get(i).get(j).startsWith("/")) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					Bitmap bitmap = PictureUtil.getSmallBitmap(images.get(i)
							.get(j));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] data = baos.toByteArray();
					map.put("file"+(i+1)*(j+1),
							HttpFile.getInstance(data, this));
				}
			}
			// A row whose map has no entries posts nothing but still counts down upCount.
			if (map.isEmpty()) {
				upCount--;
				continue;
			}
			HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
					.post(this, "/Upload/ContractUpload", map, new HttpPathMapResp() {

						@Override
						public void success(PathMap result) {
							upCount--;
							switch (count) {
							case CONTRACT:
								// When the key already has a value, for example from setText, the
								// new path is appended after ";".
								if (args.getString("ContractSignPic") != null) {
									args.put("ContractSignPic", args
											.getString("ContractSignPic")+";"+result.getString("Data/Path"));
								} else {
									args.put("ContractSignPic", result.getString("Data/Path"));
								}
								break;
							case PAY:
								if (args.getString("PayPic") != null) {
									args.put("PayPic", args
											.getString("PayPic")+";"+result.getString("Data/Path"));
								} else {
									args.put("PayPic", result.getString("Data/Path"));
								}
								break;
							case OTHER:
								if (args.getString("OtherPic") != null) {
									args.put("OtherPic", args
											.getString("OtherPic")+";"+result.getString("Data/Path"));
								} else {
									args.put("OtherPic", result.getString("Data/Path"));
								}
								break;
							}

							if (upCount == 0) {
								doSubmit();
							}
						}

						@Override
						public void fail(HttpError error) {
							showToast(error);
						}
					});
		}

	}

	private void init(final LinearLayout linear, final ArrayList<String> list,
			final int index) {
		// Rebuilds the row from scratch: the add button first, then one thumbnail per entry.
		linear.removeAllViews();
		// 45dp square thumbnails with a 10dp left margin, sharing the same layout params.
		int width = Utils.dip2px(this, 45);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width);
		params.leftMargin = Utils.dip2px(this, 10);
		ImageView add = new ImageView(this);
		add.setImageResource(R.drawable.icon_add);
		add.setLayoutParams(params);
		linear.addView(add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Records which row is being edited and passes that row's current list and tag, so
				// the picker starts from them.
				current = index;
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("data", list);
				bundle.putString("remark", linear.getTag().toString());
				startActivityForResult(new Intent(getApplicationContext(),
						SelectImageActivity.class).putExtras(bundle),
						1234);
			}
		});

		for (int i = 0; i < list.size(); i++) {
			ImageView image = new ImageView(this);
			if (list.get(i).startsWith("/")) {
				ImageLoader.getInstance()
						.displayImage("file://" + list.get(i), image);
			} else {
				ImageLoader.getInstance().displayImage(
						Apps.imageUrl() + list.get(i), image);
			}
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			linear.addView(image);
		}
	}

	/**
	 * 验证
	 */
	@SuppressLint("NewApi")
	protected boolean checkInput() {
		// The amount and the contract number are required; the remark may be empty.
		if (et_sum.getText().toString().isEmpty()) {
			showToast("请输入预约金额");
			return false;
		} else if (tv_contract.getText().toString().isEmpty()) {
			showToast("请输入合同编号");
			return false;
		} else {
			return true;
		}
	}

	protected void doSubmit() {
		// map is args itself, so the form fields stay in args after the call and a retry resends
		// the same map.
		PathMap map = args;
		map.put("GroupId", groupId);
		map.put("DocumentId", DocumentId);
		map.put("Price", et_sum.getText().toString());
		map.put("Remark", et_des.getText().toString());
		map.put("contractNumber", tv_contract.getText().toString());
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(this, "/Order/CreateOrder", map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						showToast("提交成功,等待系统审核");
						finish();
					}

					@Override
					public void fail(HttpError error) {
						showToast(error);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && requestCode == 1234) {
			// The returned list replaces the row at current. Every row is rebuilt so that each add
			// button captures the new list object.
			images.remove(current);
			images.add(current, data.getStringArrayListExtra("data"));
			for (int i = 0; i < linears.size(); i++) {
				init(linears.get(i), images.get(i), i);
			}
		}
		if (data != null && requestCode == 111) {
			groupId = data.getStringExtra("id");
			groupName = data.getStringExtra("name");
			setTVText(R.id.tv_group, groupName, groupId);
		}
		if (data != null && requestCode == 112) {
			setTVText(R.id.tv_contract, data.getStringExtra("id"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Row indices into images and linears; PAY is the vip row.
	 */
	private final int CONTRACT = 0;
	private final int PAY = 1;
	private final int OTHER = 2;

	private final String KEY_CONTRACT = "ContractSignPic";
	private final String KEY_PAY = "PayPic";
	private final String KEY_OTHER = "OtherPic";
}
