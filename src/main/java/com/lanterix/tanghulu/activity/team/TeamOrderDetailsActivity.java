/*
 * Shows one order's details. The order id comes from the "OrderId" extra, a single
 * /Order/OrderDetail request is started from doBusiness, and its success stores the order and
 * group maps and calls setText. setText maps the order Status to an icon and an error line, writes
 * the text fields, and hands each semicolon-separated picture list to initPics. initPics adds
 * tappable thumbnails that open GoodsBrowseActivity.
 */
package com.lanterix.tanghulu.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.utils.Utils;

public class TeamOrderDetailsActivity extends JRToneBaseActivity {
	private String OrderId = "";
	private PathMap Order = new PathMap();
	private PathMap Group = new PathMap();

	@Override
	public int bindLayout() {
		return R.layout.activity_team_order_details;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
	}

	@Override
	public void getBundle(Bundle bundle) {
		OrderId = getIntent().getStringExtra("OrderId");
	}

	@Override
	public void doBusiness(Context mContext) {
		// Loading is started here only; nothing in this class refetches when the user returns to
		// the screen.
		getInfor();
	}

	private void getInfor() {
		PathMap args = getArgs();
		// OrderId is read by getBundle; if that has not run yet, the empty string is sent.
		args.put("OrderId", OrderId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.get(this, "/Order/OrderDetail", args, new HttpPathMapResp() {
					@Override
					public void success(PathMap data) {

						Order = data.getPathMap("Data/Order");
						Group = data.getPathMap("Data/Group");
						setText();
					}

					@Override
					public void fail(HttpError error) {
						showToast(error);
					}
				});
	}

	protected void setText() {
		// Statuses 1, 3 and 6 each have their own icon, while 2, 4 and 5 share status2; any other
		// value leaves the layout's image.
		int status = Order.getInt("Status");
		ImageView iv_order_status = (ImageView) findViewById(R.id.iv_status);
		if (status == 1) {
			iv_order_status.setImageResource(R.drawable.icon_authing);
		} else if (status == 2) {
			iv_order_status.setImageResource(R.drawable.status2);
		} else if (status == 3) {
			iv_order_status.setImageResource(R.drawable.status3);
		} else if (status == 4) {
			iv_order_status.setImageResource(R.drawable.status2);
		} else if (status == 6) {
			iv_order_status.setImageResource(R.drawable.team_091);
		} else if (status == 5) {
			iv_order_status.setImageResource(R.drawable.status2);
		}
		// When Group is null the order is labelled 个人 instead of with a team title.
		if (Group == null) {
			setTVText(R.id.tv_group, "个人");
		} else {
			setTVText(R.id.tv_group, Group.getString("Title"));
		}
		// Statuses 3 and 6 show 审核失败: followed by a tab and the StatusIntro text; every other
		// status hides the line.
		if (status == 3 || status == 6) {
			findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
			setTVText(R.id.tv_error, "审核失败:\t" + Order.getString("StatusIntro"));
		} else {
			findViewById(R.id.tv_error).setVisibility(View.GONE);
		}
		setTVText(R.id.tv_price, Order.getString("Price") + "万");
		setTVText(R.id.tv_contract, Order.getString("ContractNumber"));
		setTVText(R.id.tv_des, Order.getString("Remark"));
		LinearLayout linear_bank = (LinearLayout) findViewById(R.id.linear_bank);
		LinearLayout linear_auth = (LinearLayout) findViewById(R.id.linear_auth);
		LinearLayout linear_contract = (LinearLayout) findViewById(R.id.linear_contract);
		LinearLayout linear_vip = (LinearLayout) findViewById(R.id.linear_vip);
		LinearLayout linear_customer = (LinearLayout) findViewById(R.id.linear_customer);
		LinearLayout linear_other = (LinearLayout) findViewById(R.id.linear_other);
		initPics(linear_bank, Order.getString("BankCardPic"), "银行卡");
		initPics(linear_auth, Order.getString("IdCardPic"), "身份证");
		initPics(linear_contract, Order.getString("ContractSignPic"), "合同签字页");
		initPics(linear_vip, Order.getString("PayPic"), "会员凭据");
		initPics(linear_customer, Order.getString("CustomerPic"), "客户资料");
		initPics(linear_other, Order.getString("OtherPic"), "其他");
	}

	@SuppressLint("NewApi")
	private void initPics(LinearLayout linear, String urls, final String content) {
		// A null or empty list adds nothing, leaving the row as the layout defines it.
		if (urls == null || urls.isEmpty()) {
			return;
		}
		// Each part becomes one thumbnail; for example, "a.jpg;b.jpg" gives two. String.split
		// drops trailing empty parts but keeps empty ones in the middle.
		String[] URLS = urls.split(";");
		int width = Utils.dip2px(this, 45);
		// One params object is shared by every thumbnail: 45dp squares with a 10dp gap on the
		// right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.rightMargin = Utils.dip2px(this, 10);
		for (int i = 0; i < URLS.length; i++) {
			// Copied into a final local so each click handler keeps its own index.
			final int count = i;
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(Apps.imageUrl(URLS[i]),
					image);
			// The tag holds the whole list rather than this image's URL, so the viewer gets all
			// pictures plus the tapped index. For example, tapping the second image of
			// "a.jpg;b.jpg" sends pos 1 with urls "a.jpg;b.jpg".
			image.setTag(urls);
			linear.addView(image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							GoodsBrowseActivity.class);
					intent.putExtra("pos", count);
					intent.putExtra("content", content);
					intent.putExtra("urls", v.getTag().toString());
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public String getHeadTitle() {
		return "报单详情";
	}
}
