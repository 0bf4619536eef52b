/*
 * Detail screen for one order, looked up by the "orderId" extra. doBusiness wires the name tap and
 * calls getInfor, which fetches /Order/Get; on success it keeps Data/Order in the order field and
 * hands Data to setText, which fills the status, contract, investor, amount, rebate and five
 * picture strips. While the order is pending review, modify and cancel buttons appear. Modify
 * opens the order form with the loaded order, and cancel asks for confirmation before posting
 * /Order/Cancel and closing. Tapping the name opens the linked placement once a DocumentId has
 * loaded.
 */
package com.lanterix.tanghulu.activity.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.placement.OrderNowActivity;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.utils.Utils;

import org.nutz.lang.Strings;

public class OrderDetailsForUndoneActivity extends JRToneBaseActivity implements
		View.OnClickListener {

	/**
	 * Points at the most recently created screen; it is set in findViews and is not cleared in
	 * this class.
	 */
	public static OrderDetailsForUndoneActivity instance = null;
	private LinearLayout linear_yinhangka;
	private LinearLayout linear_shenfenzheng;
	private LinearLayout linear_hetong;
	private LinearLayout linear_qita;
	private LinearLayout linear_kehuziliao;

	/**
	 * Empty until an order loads, which keeps the name tap inert until then.
	 */
	private String DocumentId = "";
	/**
	 * Filled from the response before setText runs, so the modify button sends the loaded order
	 * rather than this empty map.
	 */
	private PathMap order = new PathMap();

	private void setListeners() {
		findViewById(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (DocumentId != null && !DocumentId.isEmpty()) {
					startActivity(new Intent(getApplicationContext(),
							PlacementDetailsActivity.class).putExtra(
							"documentId", DocumentId));
				}
			}
		});
	}

	private void getInfor() {
		PathMap map = getArgs();
		map.put("orderId", getIntent().getStringExtra("orderId"));
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Order/Get", map, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap result) {
				// Stored before setText, which is the step that shows the buttons reading this
				// field.
				order = result.getPathMap("Data/Order");
				setText(result.getPathMap("Data"));
			}
			
			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}

	/**
	 * Fills the view from the order getInfor loads when the screen opens.
	 */
	protected void setText(PathMap pathMap) {
		PathMap order = pathMap.getPathMap("Order");
		String rejectResult = order.getString("RejectResult");
		String statusText;
		String orderStatus = order.getString("OrderStatus");
		// Only "OrderStatus-1" (pending review, compared ignoring case) reveals the modify and
		// cancel buttons; "cancel" shows cancelled, and any other status shows commission paid.
		if ("OrderStatus-1".equalsIgnoreCase(orderStatus)) {
			statusText = " 待审核 ";
			findViewById(R.id.btn_modify).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_modify).setOnClickListener(this);
			findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_cancel).setOnClickListener(this);
		} else if ("cancel".equalsIgnoreCase(orderStatus)) {
			statusText = " 已取消 ";
		} else {
			statusText = " 已返佣 ";
		}
		// A non-blank rejection reason overrides whatever status was chosen above and shows the
		// reason row.
		if (!Strings.isBlank(rejectResult)) {
			statusText = " 报单被拒 ";
			((TextView)findViewById(R.id.tv_jujue)).setText(rejectResult);
			findViewById(R.id.jujue_line).setVisibility(View.VISIBLE);
			findViewById(R.id.jujue_view).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.tv_status)).setText(statusText);
		((TextView) findViewById(R.id.tv_hetongno)).setText(order
				.getString("ContractNumber"));
		((TextView) findViewById(R.id.tv_people)).setText(order
				.getString("InvestPeople"));
		((TextView) findViewById(R.id.tv_tele)).setText(order
				.getString("InvestPhone"));
		((TextView) findViewById(R.id.tv_sum)).setText(order
				.getString("TotalPrice") + "万");
		((TextView) findViewById(R.id.tv_mark)).setText(order
				.getString("InvestRemark"));
		String rebate = order.getString("TotalRebate");
		// A missing TotalRebate is shown as 0.0 yuan instead of an empty field.
		if (rebate == null) {
			((TextView) findViewById(R.id.tv_fanyong)).setText("0.0元");
		} else {
			((TextView) findViewById(R.id.tv_fanyong)).setText(rebate);
		}
		// A missing picture field falls back to a blank string, which initImage skips, so that
		// strip gets no thumbnails.
		initImage(order.getString("BankCardPic", ""), "银行卡图片", linear_yinhangka);
		initImage(order.getString("IdCardPic", ""), "身份证图片", linear_shenfenzheng);
		initImage(order.getString("ContractSignPic", ""), "合同签字图", linear_hetong);
		initImage(order.getString("PeoplePic", ""), "客户资料图", linear_kehuziliao);
		initImage(order.getString("OtherPic", ""), "其他图片", linear_qita);
		// Read last, so the name tap opens the placement only after the whole view has been
		// filled.
		DocumentId = order.getString("DocumentId");
	}

	private void initImage(String list, final String mark,
			LinearLayout container) {
		// The field holds semicolon-separated paths: "a.jpg;b.jpg" gives two 64dp-wide thumbnails
		// 10dp apart, each loaded from the image base URL plus its path.
		if (!Strings.isBlank(list)) {
			final String[] pics = list.split(";");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Utils.dip2px(this, 64),
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.rightMargin = Utils.dip2px(this, 10);
			for (int i = 0; i < pics.length; i++) {
				ImageView image = new ImageView(this);
				image.setLayoutParams(params);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(
						Apps.imageUrl() + pics[i], image);
				container.addView(image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								ImageBrowseActivity.class);
						// The viewer gets the whole group, not just the tapped image, with the
						// group's label as caption; no "pos" is passed, so it opens at the first
						// picture.
						intent.putExtra("pics", pics);
						intent.putExtra("text", mark);
						startActivity(intent);
					}
				});
			}
		}
	}

	private void findViews() {
		showBackBtn();
		setHeadTitle("预约详情");
		((TextView)findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
		linear_yinhangka = (LinearLayout) findViewById(R.id.linear_yinhangka);
		linear_shenfenzheng = (LinearLayout) findViewById(R.id.linear_shenfenzheng);
		linear_hetong = (LinearLayout) findViewById(R.id.linear_hetong);
		linear_kehuziliao = (LinearLayout) findViewById(R.id.linear_kehuziliao);
		linear_qita = (LinearLayout) findViewById(R.id.linear_qita);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modify:
			// 修改
			Bundle bundle = new Bundle();
			// The form is given the update endpoint together with the order id, document id and
			// the loaded order map.
			bundle.putString("url", "/Order/Update");
			bundle.putString("orderid", getIntent().getStringExtra("orderId"));
			bundle.putString("documentId", order.getString("DocumentId"));
			bundle.putSerializable("order", order);
			startActivity(new Intent(getApplicationContext(),
					OrderNowActivity.class).putExtras(bundle));
			break;
		case R.id.btn_cancel:
			// 取消预约
			showAndRm();
			break;
		default:
			break;
		}
	}

	private void showAndRm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作确认");
		builder.setMessage("你确定需要取消当前预约吗？");
		// Back press and outside taps can't dismiss the dialog, so only its two buttons close it.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String orderId = getIntent().getStringExtra("orderId");
				HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post("/Order/Cancel", PathMap.one("orderId", orderId), new HttpPathMapResp() {
					
					@Override
					public void success(PathMap result) {
						showToast("恭喜您，取消预约完成");
						// The screen closes only after the server confirms; a failure keeps it
						// open with the error toast.
						finish();
					}
					
					@Override
					public void fail(HttpError error) {
						showToast(error);
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_order_details_for_undone;
	}

	@Override
	public void findViews(View view) {
		instance = this;
		findViews();
	}

	@Override
	public void doBusiness(Context mContext) {
		setListeners();
		getInfor();
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

	@Override
	public String getHeadTitle() {
		return "预约详情";
	}
}
