/*
 * Collects an order booking: amount, contract number, remark, group and three groups of images
 * chosen through SelectImageActivity. On submit it checks the input, uploads each image that is
 * still a local file to /Upload/ContractUpload, and swaps its path for the server path. It writes
 * each group's paths into args as one semicolon-joined string, then posts args and the form fields
 * to /Order/CreateOrder. The lists images and linears run in parallel, and current records which
 * group the image picker is editing.
 */
package com.lanterix.tanghulu.activity.placement;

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
import com.lanterix.tanghulu.activity.team.SelectContractActivity;
import com.lanterix.tanghulu.activity.team.SelectTeamActivity;
import com.lanterix.tanghulu.utils.PictureUtil;
import com.lanterix.tanghulu.utils.Utils;
import com.lanterix.tanghulu.widget.TPopup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class OrderNowActivity extends JRToneBaseActivity {

	private EditText et_sum;
	private TextView tv_contract;
	private EditText et_des;// 备注
	private LinearLayout linear_contract_image, linear_other_image, linear_vip_image;
	/**
	 * Index i of images backs the strip at linears index i, in the order contract, vip, other,
	 * which matches the CONTRACT, PAY and OTHER constants.
	 */
	private List<LinearLayout> linears = new ArrayList<LinearLayout>();
	private List<ArrayList<String>> images = new ArrayList<ArrayList<String>>();
	/**
	 * Set when an add button is tapped and read when request 1234 returns, so the picked list
	 * replaces the right group.
	 */
	private int current = 0;
	/**
	 * Counts the non-empty groups at submit time; only the no-argument upload counts it back down
	 * to zero.
	 */
	private int upCount = 0;
	/**
	 * Starts from getPostArgs() in getBundle, gathers the image path fields during upload and
	 * becomes the CreateOrder request body.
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
	public void findViews(View containerView) {
		findViews();
		setTVText(R.id.tv_group, groupName, groupId);
		setTVText(R.id.tv_product, getIntent().getStringExtra("productname"),
				getIntent().getStringExtra("productid"));
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public String getHeadTitle() {
		return "立即预约";
	}

	@Override
	public void getBundle(Bundle b) {
		// Values come from getIntent() rather than from the passed Bundle.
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
						// Request 111 returns the chosen group's id and name to onActivityResult.
						startActivityForResult(new Intent(
								getApplicationContext(),
								SelectTeamActivity.class).putExtra(
								"DocumentId", DocumentId), 111);
					}
				});
		findViewById(R.id.tv_contract).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Request 112 returns the contract id that fills tv_contract.
						startActivityForResult(new Intent(
								getApplicationContext(),
								SelectContractActivity.class).putExtra(
								"DocumentId", DocumentId), 112);
					}
				});
		findViewById(R.id.btn_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (checkInput()) {
							upCount = 0;
							// The contract group and the second group must both be non-empty
							// before anything is sent; upCount ends as the number of non-empty
							// groups, e.g. sizes [2, 1, 0] give 2.
							for (int i = 0; i < images.size(); i++) {
								if (images.get(0).size() == 0) {
									showToast("请上传合同签字页图片");
									return;
								}
								if (images.get(1).size() == 0) {
									showToast("请上传打款凭据图片");
									return;
								}
								if (images.get(i).size() != 0) {
									upCount++;
								}
							}
							showToast("数据提交中，请耐心等待");
							// Only the contract stage is started here; each stage starts the next
							// one itself.
							uploadImageForCreate(CONTRACT, "合同", KEY_CONTRACT);
						}
					}
				});

		et_sum = (EditText) findViewById(R.id.et_sum);
		tv_contract = (TextView) findViewById(R.id.tv_contract);
		et_des = (EditText) findViewById(R.id.et_des);
		linear_contract_image = (LinearLayout) findViewById(R.id.linear_contract_image);
		linear_other_image = (LinearLayout) findViewById(R.id.linear_other_image);
		linear_vip_image = (LinearLayout) findViewById(R.id.linear_vip_image);
		// Each tag is sent to the picker as its "remark" extra.
		linear_contract_image.setTag("合同图片");
		linear_other_image.setTag("其他图片");
		linear_vip_image.setTag("会员凭据");
		linears.add(linear_contract_image);
		linears.add(linear_vip_image);
		linears.add(linear_other_image);
		// The three lists are created once; onActivityResult later replaces them one at a time.
		images.add(new ArrayList<String>());
		images.add(new ArrayList<String>());
		images.add(new ArrayList<String>());
		for (int i = 0; i < linears.size(); i++) {
			init(linears.get(i), images.get(i), i);
		}
	}

	private final int CONTRACT = 0, PAY = 1, OTHER = 2;

	private final String KEY_CONTRACT = "ContractSignPic", KEY_PAY = "PayPic",
			KEY_OTHER = "OtherPic";

	int imageCurrent = 0;
	/**
	 * Entries that start with "/" are local file paths not yet uploaded, while other entries are
	 * server paths. For example, ["/sdcard/a.jpg", "up/b.png"] gives 1.
	 */
	private int getTotalUpcount(int index) {
		int total = 0;
		for (int i = 0; i < images.get(index).size(); i++) {
			if (images.get(index).get(i).startsWith("/")) {
				total++;
			}
		}
		return total;
	}

	/**
	 * Uploads every local image in one group, then moves on to the next group in the fixed order
	 * contract, pay, other, and finally calls doSubmit. Each image is posted on its own, and the
	 * next stage starts only once imageCurrent reaches total. A failed upload closes the popup and
	 * shows a toast, so the chain stops and nothing is submitted.
	 */
	protected void uploadImageForCreate(final int index, final String des,
			final String key) {
		// total and contractTotal both count the group at index; the counts for the later groups
		// decide where the chain goes next.
		final int total = getTotalUpcount(index);
		final int contractTotal = getTotalUpcount(index);
		final int payTotal = getTotalUpcount(PAY);
		final int otherTotal = getTotalUpcount(OTHER);

		// A group with no local files shows no popup and passes straight to the next group that
		// has some, or to doSubmit.
		if (contractTotal == 0) {
			if (payTotal > 0) {
				uploadImageForCreate(PAY, "打款凭据", KEY_PAY);
			} else if (otherTotal > 0) {
				uploadImageForCreate(OTHER, "其他图片", KEY_OTHER);
			} else {
				doSubmit();
			}
		} else {
			// Reset for each group; each success callback adds one and compares the result with
			// total.
			imageCurrent = 0;

			final TPopup pop = new TPopup(OrderNowActivity.this,
					findViewById(R.id.parent), R.layout.loading_upimage);
			 final TextView text = (TextView) pop.getView(R.id.text);

				// All uploads in a group are sent at once without waiting, so their callbacks can
				// come back in any order.
				for (int i = 0; i < images.get(index).size(); i++) {
					final int count = i;
					if (images.get(index).get(count).startsWith("/")) {
						text.setText(imageCurrent + "/" + total);
						PathMap map = getPostArgs();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						PictureUtil.getSmallBitmap(images.get(index).get(count))
								.compress(Bitmap.CompressFormat.PNG, 90, baos);
						byte[] data = baos.toByteArray();
						// The part name is built from both indexes, e.g. PAY (1) and image 2 give
						// "file" + 2*3 = "file6".
						map.put("file" + (index+1)*(count+1), HttpFile.getInstance(data, OrderNowActivity.this));

						HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post("/Upload/ContractUpload", map, new HttpPathMapResp() {
						
							@Override
							public void success(PathMap result) {
								if (!pop.isShowing())
									return; // a failed upload ended this round; a new submit uploads again
								imageCurrent++;
								text.setText(imageCurrent + "/" + total+des);
								// The server path replaces the local entry at the same position,
								// so the order is kept and the entry no longer counts as local.
								images.get(index).remove(count);
								images.get(index).add(count,
										result.getString("Data/Path"));
								// The whole group is joined again after each success, e.g.
								// ["p/1.png", "p/2.png"] becomes "p/1.png;p/2.png" once substring
								// drops the trailing semicolon.
								String  finalStr="";
								for (int j = 0; j < images.get(index).size(); j++) {
									finalStr+=images.get(index).get(j)+";";
								}
								args.put(key,finalStr.substring(0, finalStr.length()-1));
								// Only the callback that completes the group goes on to the next
								// stage.
								if (imageCurrent == total) { 
									pop.dismiss();
									if (index == CONTRACT) {
										if (payTotal > 0) {
											uploadImageForCreate(PAY, "打款凭据",
													KEY_PAY);
										} else if (otherTotal > 0) {
											uploadImageForCreate(OTHER, "其他图片",
													KEY_OTHER);
										} else {
											doSubmit();
										}
									} else if (index == PAY) {
										if (otherTotal > 0) {
											uploadImageForCreate(OTHER, "其他图片",
													KEY_OTHER);
										} else {
											doSubmit();
										}
									} else {
										doSubmit();
									}
								}
							}

							@Override
							public void fail(HttpError error) {
								// Closing the popup makes any later success in this round return
								// early through the isShowing check.
								pop.dismiss();
								showToast(error);
							}
						});
					} 
				}
			} 
	}

	@SuppressLint("NewApi")
	private void setText() {
		// Removes ".0" from the stored price, e.g. "1200.0" becomes "1200".
		et_sum.setText(order.getString("TotalPrice").replace(".0", ""));
		tv_contract.setText(order.getString("ContractNumber"));
		et_des.setText(order.getString("InvestRemark"));
		// ContractSignPic is always copied; PeoplePic and OtherPic are copied only when non-empty.
		args.put("ContractSignPic",
				order.getString("ContractSignPic"));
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
	 * Sends one request per non-empty group holding all of its local images. Each returned
	 * Data/Path is appended to that group's field with ";". doSubmit runs when upCount, which the
	 * submit click set to the number of non-empty groups, reaches zero.
	 */
	protected void uploadImageForCreate() {
		for (int i = 0; i < images.size(); i++) {
			final int count = i;
			if (images.get(i).size() != 0) {
				PathMap map = getPostArgs();
				for (int j = 0; j < images.get(i).size(); j++) {
					if (images.get(i).get(j).startsWith("/")) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						PictureUtil
								.getSmallBitmap(images.get(i).get(j))
								.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] data = baos.toByteArray();
						map.put("file" + (i+1)*(j+1),
								HttpFile.getInstance(data, OrderNowActivity.this));
					}
				}
				// A group made only of server paths gives an empty map and counts as finished
				// without a request.
				if (map.isEmpty()) {
					upCount--;
				} else {
					HttpKit.create(HttpKit.PLATFORM.OTHER)
							.setHeader(getHeader())
							.post(OrderNowActivity.this,
									"/Upload/ContractUpload", map,
									new HttpPathMapResp() {

										@Override
										public void success(
												PathMap result) {

											upCount--;
											switch (count) {
											case 0:
												if (args.getString("ContractSignPic") != null) {
													args.put("ContractSignPic",
															args.getString("ContractSignPic")
																	+ ";"
																	+ result.getString("Data/Path"));
												} else {
													args.put("ContractSignPic",
															result.getString("Data/Path"));
												}

												break;

											case 1:
												if (args.getString("PayPic") != null) {
													args.put("PayPic", args
															.getString("PayPic")
															+ ";"
															+ result.getString("Data/Path"));
												} else {
													args.put("PayPic", result
															.getString("Data/Path"));
												}
												break;
											case 2:
												if (args.getString("OtherPic") != null) {
													args.put("OtherPic",
															args.getString("OtherPic")
																	+ ";"
																	+ result.getString("Data/Path"));
												} else {
													args.put("OtherPic",
															result.getString("Data/Path"));
												}
												break;
											}
											// Whichever group finishes last triggers the submit.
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
			} else {
				// An empty other group sends OtherPic as an empty string.
				if (i == OTHER) {
					args.put("OtherPic", "");
				}
			}
		}
	}

	/**
	 * Rebuilds one strip: the add button comes first, then a thumbnail per entry, each a 45dp
	 * square with a 10dp left margin.
	 */
	private void init(final LinearLayout linear, final ArrayList<String> list,
			final int index) {
		linear.removeAllViews();

		int width = Utils.dip2px(this, 45.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width);
		params.leftMargin = Utils.dip2px(this, 10.0F);
		ImageView add = new ImageView(this);
		add.setImageResource(R.drawable.icon_add);
		add.setLayoutParams(params);
		linear.addView(add);

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				current = index;
				Bundle b = new Bundle();
				// The current list goes out as "data", and the picker returns the replacement
				// under the same key.
				b.putStringArrayList("data", list);
				b.putString("remark", linear.getTag().toString());
				startActivityForResult(new Intent(getApplicationContext(),
						SelectImageActivity.class).putExtras(b), 1234);
			}
		});

		for (int i = 0; i < list.size(); i++) {
			ImageView image = new ImageView(this);
			// Local files are decoded here, while server paths load through ImageLoader with the
			// Apps.imageUrl() prefix.
			if (list.get(i).startsWith("/")) {
				image.setImageBitmap(PictureUtil.get2SmallBitmap(list.get(i)));
			} else {
				ImageLoader.getInstance()
						.displayImage(Apps.imageUrl() + list.get(i), image);
			}
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			linear.addView(image);
		}

	}

	@SuppressLint("NewApi")
	protected boolean checkInput() {
		// Checks the amount first, then the contract number, and shows one toast; it returns true
		// only when both are non-empty.
		if (et_sum.getText().toString().isEmpty()) {
			showToast("请输入预约金额");
		} else if (tv_contract.getText().toString().isEmpty()) {
			showToast("请输入合同编号");
		} else {
			return true;
		}
		return false;
	}

	protected void doSubmit() {
		// map is args itself, so these fields are written into args, and a second submit
		// overwrites the same entries.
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
						// Closes the screen only after the order is accepted; on failure the form
						// stays open.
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
		if (data != null) {
			if (requestCode == 1234) {
				// The list object at current is replaced. All strips are then rebuilt, because
				// each add button's listener holds the list object it was built with.
				images.remove(current);
				images.add(current, data.getStringArrayListExtra("data"));
				for (int i = 0; i < linears.size(); i++) {
					init(linears.get(i), images.get(i), i);
				}
			}
		}
		if (data != null) {
			if (requestCode == 111) {
				groupId = data.getStringExtra("id");
				groupName = data.getStringExtra("name");
				setTVText(R.id.tv_group, groupName, groupId);
			}
		}
		if (data != null) {
			if (requestCode == 112) {
				setTVText(R.id.tv_contract, data.getStringExtra("id"));
			}
		}
		// The superclass call runs for every request code, including those with null data.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
