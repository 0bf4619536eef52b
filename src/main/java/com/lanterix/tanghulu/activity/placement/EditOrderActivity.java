/*
 * Lets the user edit an existing order. It fills the form and three picture groups (contract
 * signature page, payment proof, other) from the "order" intent extra, and lets the user pick
 * pictures, the team and the contract in other screens. On submit it uploads any newly picked
 * local pictures, then posts the update. The group index is shared by images, linears, the
 * CONTRACT/PAY/OTHER constants and the key array in onActivityResult, so all of them must follow
 * the order contract, pay, other. Uploads run one group at a time (contract, then pay, then
 * other), each rewriting that group's ";"-joined value in args, and doSubmit sends args after the
 * last group that needs uploading is done.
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

import org.nutz.lang.Strings;

/**
 * 修改预约
 * 
 */
public class EditOrderActivity extends JRToneBaseActivity {

	private EditText et_sum, et_des;
	private TextView tv_contract,tv_message;
	private LinearLayout linear_contract_image, linear_other_image, linear_vip_image;
	/**
	 * Picture strips, one per group, added in the order contract, pay, other.
	 */
	private List<LinearLayout> linears = new ArrayList<LinearLayout>();
	/**
	 * Picture paths per group, at the same index as linears. An entry starting with "/" is a local
	 * file not yet uploaded; any other entry is a server path.
	 */
	private List<ArrayList<String>> images = new ArrayList<ArrayList<String>>();
	/**
	 * Index of the group whose picker was opened last, read back when the picker returns.
	 */
	private int current = 0;
	private int upCount = 0;
	/**
	 * Request body for the update. It holds each group's ";"-joined paths under its key, and
	 * doSubmit adds the form fields to this same map.
	 */
	PathMap args = new PathMap();
	PathMap order = new PathMap();
	private String groupId = "",groupName = "";
	private String DocumentId = "";

	@Override
	public int bindLayout() {
		return R.layout.activity_order_now;
	}

	@Override
	public void findViews(View view) {
		findViews();
		setTVText(R.id.tv_group, groupName, groupId);
		setTVText(R.id.tv_product, getIntent().getStringExtra("productname"),getIntent().getStringExtra("productid"));
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	public String getHeadTitle() {
		return "修改预约";
	}

	@Override
	public void getBundle(Bundle bundle) {
		// Base post arguments; the picture keys and form fields are added to this map later.
		args = getPostArgs();
		
		groupName = getIntent().getStringExtra("groupName");
		groupId = getIntent().getStringExtra("groupId");
		DocumentId = getIntent().getStringExtra("DocumentId");
	}

	private void findViews() {
		showBackBtn();
		
		findViewById(R.id.tv_group).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(
						new Intent(getApplicationContext(),
								SelectTeamActivity.class).putExtra(
								"DocumentId", DocumentId), 111);
			}
		});

		findViewById(R.id.tv_contract).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(
						new Intent(getApplicationContext(),
								SelectContractActivity.class).putExtra(
								"DocumentId", DocumentId), 112);
			}
		});
		
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Counts the groups that hold any picture. The contract and payment groups must
				// each hold at least one picture, existing or new, or submission stops with a
				// toast.
				if (checkInput()) {
					upCount = 0;
					for (int i = 0; i < images.size(); i++) {
						if(images.get(0).size() == 0){
							showToast("请上传合同签字页图片");
							return;
						}
						if(images.get(1).size() == 0){
							showToast("请上传打款凭据图片");
							return;
						}
						if(images.get(i).size() != 0){
							upCount++;
						}
					}
					
					showToast("数据提交中，请耐心等待");
					// Starts the upload chain at the contract group. Groups with no local file are
					// skipped, and doSubmit runs once no group is left.
					uploadImageForCreate(CONTRACT,"合同", KEY_CONTRACT);
				}
			}
		});
		
		et_sum = (EditText) findViewById(R.id.et_sum);
		tv_contract = (TextView) findViewById(R.id.tv_contract);
		et_des = (EditText) findViewById(R.id.et_des);
		tv_message = (TextView) findViewById(R.id.message_tip);

		linear_contract_image = (LinearLayout) findViewById(R.id.linear_contract_image);
		linear_other_image = (LinearLayout) findViewById(R.id.linear_other_image);
		linear_vip_image = (LinearLayout) findViewById(R.id.linear_vip_image);

		linear_contract_image.setTag("合同图片");
		linear_other_image.setTag("其他图片");
		linear_vip_image.setTag("打款凭据");

		linears.add(linear_contract_image);
		linears.add(linear_vip_image);
		linears.add(linear_other_image);

		// The order being edited; setText and the image lists are filled from it.
		order = new PathMap(getIntent().getSerializableExtra("order"));
		
		// These calls add to images in turn, so the order here gives indexes 0, 1 and 2 matching
		// CONTRACT, PAY and OTHER and the strips in linears.
		initImageData(KEY_CONTRACT);
		initImageData(KEY_PAY);
		initImageData(KEY_OTHER);
		
		setText();
		
		for (int i = 0; i < linears.size(); i++) {
			init(linears.get(i), images.get(i), i);
		}
	}
	
	@SuppressLint("NewApi")
	private void setText(){
		et_sum.setText(order.getString("Price"));
		tv_contract.setText(order.getString("ContractNumber"));
		et_des.setText(order.getString("Remark"));
		
		String msg = order.getString("StatusIntro");
		if(!Strings.isEmpty(msg)){
			tv_message.setVisibility(View.VISIBLE);
			tv_message.setText(msg);
		}
		
		// The contract key is always put, even when its value is null. Pay and other are put only
		// when they hold a non-empty value.
		args.put(KEY_CONTRACT, order.getString("ContractSignPic"));
		if(order.getString("OtherPic") != null && !order.getString("OtherPic").isEmpty()){
			args.put(KEY_OTHER, order.getString("OtherPic"));
		}
		if(order.getString("PayPic") != null && !order.getString("PayPic").isEmpty()){
			args.put(KEY_PAY, order.getString("PayPic"));
		}
	}

	private void initImageData(String key) {
		PathMap order = new PathMap(getIntent().getSerializableExtra("order"));
		
		ArrayList<String> list = new ArrayList<String>();
		if (order.getString(key) != null) {
			// Stored paths are joined with ";". For example "a.png;b.png" becomes two entries. Empty
			// parts, as of an empty string, give no entry.
			String[] paths = order.getString(key).split(";");
			for (int i = 0; i < paths.length; i++) {
				if (!paths[i].isEmpty())
					list.add(paths[i]);
			}
		}
		// Each call adds exactly one list, even an empty one, so the indexes stay aligned.
		images.add(list);
	}
	
	/**
	 * Counts the local files in a group. For example, ["a.png", "/sdcard/x.jpg"] gives 1.
	 */
	private int getTotalUpcount(int index){
		int count = 0;
		for (int j = 0; j < images.get(index).size(); j++) {
			if (images.get(index).get(j).startsWith("/")) {
				count++;
			}
		}
		
		return count;
	}
	
	private final int CONTRACT = 0, PAY = 1, OTHER = 2;
	private final String KEY_CONTRACT = "ContractSignPic",KEY_PAY = "PayPic", KEY_OTHER = "OtherPic";
	
	int imageCurrent = 0;
	/**
	 * Uploads every local picture of one group, then moves on to the next group that has local
	 * files, or submits.
	 */
	protected void uploadImageForCreate(final int index,final String des, final String key){
			final int total = getTotalUpcount(index);
			
			int contractTotal = getTotalUpcount(index);
			// The pay and other counts are taken now and kept by the callbacks below to choose the
			// next step.
			int payTotal = getTotalUpcount(PAY);
			int otherTotal = getTotalUpcount(OTHER);
			
			// The current group has nothing to upload, so the chain jumps ahead in the same order
			// as the success branch.
			if(contractTotal == 0){//不需要上传
				if(payTotal > 0) {//支付凭证
					uploadImageForCreate(PAY,"打款凭据", KEY_PAY);
				}
				else if(otherTotal > 0) {//其他
					uploadImageForCreate(OTHER,"其他图片", KEY_OTHER);
				}else{
					doSubmit();
				}
      		return;
      	}
			
			// Reset for each group, because the popup counter and the completion test use it.
			imageCurrent = 0;
			
			final TPopup pop = new TPopup(this, findViewById(R.id.parent), R.layout.loading_upimage);
			final TextView text = (TextView) pop.getView(R.id.text);
				
			for (int j = 0; j < images.get(index).size(); j++) {
				
				final int count = j;
				if (images.get(index).get(j).startsWith("/")) {
					text.setText(imageCurrent+"/"+total);
					
					PathMap map = getPostArgs();
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					Bitmap bitmap = PictureUtil.getSmallBitmap(images.get(index).get(count));
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);  
					byte[] data = baos.toByteArray();
					// The part name comes from the group and position. For example, the pay group
					// (index 1) at position 2 gives "file6".
					map.put("file" + ((index+1)*(count+1)), HttpFile.getInstance(data, this));
					
					// All requests for the group are sent from this loop without waiting, so
					// replies can arrive in any order.
					HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post("/Upload/ContractUpload", map, new HttpPathMapResp() {
						public void success(PathMap result) {
							if (!pop.isShowing())
								return; // a failed upload ended this round; a new submit uploads again
							imageCurrent ++;
							text.setText(imageCurrent+"/"+total + des);
							
							// Puts the server path in place of the local path at the same
							// position. Later strips then load it from the server, and
							// getTotalUpcount no longer counts it.
							images.get(index).remove(count);
							images.get(index).add(count, result.getString("Data/Path"));
							
							String finalStr = "";
							for (int i = 0; i < images.get(index).size(); i++) {
								finalStr += images.get(index).get(i) + ";";
							}
							// Drops the trailing ";". For example, "x.png;y.png;" becomes
							// "x.png;y.png".
							args.put(key, finalStr.substring(0, finalStr.length() - 1));
							
							// The next step waits until every reply for this group has arrived. A
							// failed upload closes the popup, so imageCurrent never reaches total
							// and nothing is submitted.
							if(imageCurrent == total){
								pop.dismiss();
								// After the last reply, the next group is chosen from the counts
								// taken at the start: contract goes to pay, then to other, then to
								// submit.
								if(index == CONTRACT) {//合同
									if(payTotal > 0) {//支付凭证
										uploadImageForCreate(PAY,"打款凭据", KEY_PAY);
									}
									else if(otherTotal > 0) {//其他
										uploadImageForCreate(OTHER,"其他图片", KEY_OTHER);
									}else{
										doSubmit();
									}
								}else if(index == PAY) {//支付凭证
									if(otherTotal > 0) {//其他
										uploadImageForCreate(OTHER,"其他图片", KEY_OTHER);
									}else{
										doSubmit();
									}
								}else{//其他
									doSubmit();
								}
							}
						}
						
						@Override
						public void fail(HttpError error) {
							// Closes the popup, so the other pending replies for this group return
							// early.
							pop.dismiss();
							showToast(error);
						}
						
					});
				}
			}
				
	}
	
	protected void uploadImageForCreate() {
		for (int i = 0; i < images.size(); i++) {
			final int count =  i;
			
			if (images.get(i).size() != 0) {
				PathMap map = getPostArgs();
				
				for (int j = 0; j < images.get(i).size(); j++) {
					if (images.get(i).get(j).startsWith("/")) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						Bitmap bitmap = PictureUtil.getSmallBitmap(images.get(i).get(j));
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);  
						byte[] data = baos.toByteArray();
						map.put("file" + ((i+1)*(j+1)), HttpFile.getInstance(data, this));
					}
				}
				if(map.isEmpty()){
					upCount --;
				}else{
					HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Upload/ContractUpload", map, new HttpPathMapResp() {
						public void success(PathMap result) {
							upCount--;
							switch (count) {
							case 0:
								String contractStr = args.getString("ContractSignPic");
								String finalStr = "";
								for (int j = 0; j < images.get(0).size(); j++) {
									if(contractStr.contains(images.get(0).get(j))){
										finalStr += images.get(0).get(j) + ";";
									}
								}
								args.put("ContractSignPic", finalStr + result.getString("Data/Path"));
								break;
							case 1:
								String payStr = args.getString("PayPic");
								String finalStr1 = "";
								for (int j = 0; j < images.get(0).size(); j++) {
									if(payStr.contains(images.get(0).get(j))){
										finalStr1 += images.get(0).get(j) + ";";
									}
								}
								args.put("PayPic", finalStr1 + result.getString("Data/Path"));
								break;
							case 2:
								String otherStr = args.getString("OtherPic");
								String finalStr2 = "";
								for (int j = 0; j < images.get(0).size(); j++) {
									if(otherStr.contains(images.get(0).get(j))){
										finalStr2 += images.get(0).get(j) + ";";
									}
								}
								args.put("OtherPic", finalStr2 + result.getString("Data/Path"));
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
			}else{
				if(i == OTHER){
					args.put("OtherPic", "");
				}
			}
		}
	}

	/**
	 * 显示图片
	 */
	private void init(final LinearLayout linear, final ArrayList<String> list, final int index) {
		// Rebuilds the strip from scratch: an add button first, then one thumbnail for each path.
		linear.removeAllViews();
		// Each tile is 45dp square with a 10dp left margin.
		int width = Utils.dip2px(this, 45);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.leftMargin = Utils.dip2px(this, 10);
		ImageView add = new ImageView(this);
		add.setImageResource(R.drawable.icon_add);
		add.setLayoutParams(params);
		linear.addView(add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				current = index;
				Bundle bundle = new Bundle();
				// The picker gets the current list and the strip's tag as its remark; its result
				// replaces the whole list.
				bundle.putStringArrayList("data", list);
				bundle.putString("remark", linear.getTag().toString());
				startActivityForResult(new Intent(getApplicationContext(), SelectImageActivity.class).putExtras(bundle),1234);
			}
		});
		for (int i = 0; i < list.size(); i++) {
			ImageView image = new ImageView(this);
			if (list.get(i).startsWith("/")) {
				ImageLoader.getInstance().displayImage("file://" + list.get(i), image);
			} else {
				ImageLoader.getInstance().displayImage(Apps.imageUrl() + list.get(i), image);
			}
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			linear.addView(image);
		}
	}
		
	@SuppressLint("NewApi")
	protected boolean checkInput() {
		// Checks run in this order and only the first failure is shown: amount, contract number,
		// then team.
		if (et_sum.getText().toString().isEmpty()) {
			showToast("请输入预约金额");
		}else if (tv_contract.getText().toString().isEmpty()) {
			showToast("请输入合同编号");
		}else if(Strings.isBlank(groupName)){
			showToast("请选择报单类型");
		}
		else
			return true;
		return false;
	}
	
	protected void doSubmit() {
		// Same object as args, so the form fields stay in args after the call.
		PathMap map = args;
		map.put("OrderId", order.getString("OrderId"));
		map.put("GroupId", groupId);
		map.put("DocumentId", DocumentId);
		map.put("Price", et_sum.getText().toString());
		map.put("Remark", et_des.getText().toString());
		map.put("contractNumber", tv_contract.getText().toString());
		
		// On success it shows a toast and closes the screen; on failure it only shows the error,
		// so the user can submit again.
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Order/UpdateOrder", map, new HttpPathMapResp() {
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
		// Request codes: 1234 is the image picker for group current, 111 is team selection, and
		// 112 is contract selection.
		if(data != null && requestCode == 1234){
			// Replaces the list at the same index so images stays aligned with linears.
			images.remove(current);
			images.add(current, data.getStringArrayListExtra("data"));
			// The group is sent as the picker left it, also when no new picture is uploaded.
			args.put(new String[]{KEY_CONTRACT, KEY_PAY, KEY_OTHER}[current], Utils.join(images.get(current), ";"));
			init(linears.get(current), images.get(current), current);
		}
		if (data != null && requestCode == 111) {
			// Updates the team used by checkInput and doSubmit.
			groupId = data.getStringExtra("id");
			groupName = data.getStringExtra("name");
			setTVText(R.id.tv_group, groupName , groupId);
		}
		if(data != null && requestCode == 112){
			// Shows the chosen contract id in the contract field, which doSubmit sends as
			// contractNumber.
			setTVText(R.id.tv_contract, data.getStringExtra("id"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
