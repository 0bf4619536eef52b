/*
 * Shows the details of one fund document and lets the user act on it. The document is identified
 * by the "documentId" extra of the launching intent. getBundle stores that id, and every request
 * sends it, so it must be set before doBusiness calls getInfor. getInfor's success callback fills
 * the value rows, the detail and notice sections and the company list. A radio group switches
 * among six panels held in views by index. The team and discussion tabs fetch their lists on first
 * selection and cache them in groupList and discussList. Users can also share, request material by
 * mail, ask for paper contracts and place an order. Every request goes through HttpKit with the
 * base class's header and args, and failures are shown as toasts.
 */
package com.lanterix.tanghulu.activity.placement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpKit.PLATFORM;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.AndroidFile;
import com.bririvo.util.PathMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.personal.AuthActivity;
import com.lanterix.tanghulu.activity.team.CreateDiscussActivity;
import com.lanterix.tanghulu.activity.team.CreateTeamActivity;
import com.lanterix.tanghulu.activity.team.DiscussDetailsActivity;
import com.lanterix.tanghulu.activity.team.TeamDetailsActivity;
import com.lanterix.tanghulu.entity.CategoryType;
import com.lanterix.tanghulu.entity.DocumentStatus;
import com.lanterix.tanghulu.entity.OpenType;
import com.lanterix.tanghulu.entity.OrganizationType;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.JRMap;
import com.lanterix.tanghulu.utils.Utils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.nutz.lang.Strings;

public class PlacementDetailsActivity extends JRToneBaseActivity
		implements OnClickListener{
	/**
	 * Enabled only when the document's Status is 2, decided in initText; for any other status it
	 * is greyed and disabled.
	 */
	private Button btn_order;
	private RadioGroup radiogroup;
	/**
	 * The six content panels in tab order, so that switchSelect's index means 0 trend, 1 details,
	 * 2 notice, 3 rate, 4 group, 5 discussion; findViews must add them in exactly this order.
	 */
	private List<View> views=new ArrayList<View>();
	private String documentId="";
	/**
	 * Source of the share-class labels in initTop: row i gets the i-th letter, so the third row
	 * (index 2) is labelled "C类".
	 */
	private String A2Z="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private LinearLayout linear;
	private PathMap userinfor=new PathMap();
	/**
	 * Filled from the Document map in initText and forwarded to OrderNowActivity by
	 * getContractList; it stays empty until getInfor has succeeded.
	 */
	private String productid="";
	private String productname="";
	
	/**
	 * Cache for the team tab; while it is empty, getGroupList fetches again on each selection.
	 */
	private List<PathMap> groupList=new ArrayList<PathMap>();
	/**
	 * Cache for the discussion tab; while it is empty, getDiscussList fetches again on each
	 * selection.
	 */
	private List<PathMap> discussList=new ArrayList<PathMap>();
	
	@Override
	public int bindLayout() {
		return R.layout.activity_placement_details;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_doc:
		{
			showGetInforDialog();
		}break;
		case R.id.btn_ordernumber:{
			getContractDialog();
		}break;
		case R.id.btn_order:
		{
			// Ordering is open only to authenticated users; anyone else gets a toast and is sent
			// to AuthActivity instead.
			if(UserInfor.getInstance().isAuth(this)){
				getContractList();//获取合同列表
			}else{
				showToast("报单仅对认证用户开放,请先认证");
				startActivity(new Intent(getApplicationContext(),AuthActivity.class));
			}
		}break;
		case R.id.head_btn_share_doc:{
			share();
		}
		break;

		default:
			break;
		}
		
	}
	/**
	 * Writes the launcher icon to test.jpg on external storage, so that OnekeyShare can attach it
	 * by file path, then opens the share UI.
	 */
	private void share() {
		ShareSDK.initSDK(this);
		// 获取ShareSDK 对象
		OnekeyShare oks = new OnekeyShare();
		
		Bitmap bt=BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
	   try {
		// If writing the image fails, the stack trace is printed and sharing still goes ahead with
		// whatever file is at that path.
		FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/test.jpg");
		bt.compress(Bitmap.CompressFormat.PNG, 90, out);
		out.flush();
		out.close();

	} catch (Exception e) {
		e.printStackTrace();

	}

		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle(getString(R.string.app_name));
		
		// Share text and URL come from the stored "appcfg" map; the literal fallbacks apply only
		// when those keys are absent.
		PathMap shareTxt=AndroidFile.readMapFromShare("appcfg", "appcfg");
		String shareText=shareTxt.getString("GoodShareText", "淘葫芦是一款为成长型私募基金、专业投顾、三方理财机构搭建信息对接平台的全新APP。");
		String shareURL=shareTxt.getString("ShareUrl", "http://www.shareapp.example");
		oks.setTitleUrl(shareURL);
		oks.setText(shareText);
		oks.setImagePath(Environment.getExternalStorageDirectory().getPath() + "/test.jpg");
		oks.setUrl(shareURL);
		// 启动分享GUI
		oks.show(this);
	}
	/**
	 * Contract request dialog with quantity preset to 1 and address prefilled from the stored user
	 * address. Confirm passes the three fields as typed to doSubmitContractCount.
	 */
	private void getContractDialog(){
		View view=View.inflate(this, R.layout.dialog_contract, null);
		final EditText count=(EditText) view.findViewById(R.id.count);
		final EditText price=(EditText) view.findViewById(R.id.price);
		final EditText address=(EditText) view.findViewById(R.id.address);
		count.setText("1");
		address.setText(UserInfor.getInstance().getUserAddress(getApplicationContext()));
		
		new AlertDialog.Builder(this)
		.setTitle("")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(view)
		.setPositiveButton("确定",  
				new DialogInterface.OnClickListener() {  
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				String num=count.getText().toString();
				String money=price.getText().toString();
				doSubmitContractCount(num,money,address.getText().toString());
			}  
		})
		.setNegativeButton("取消", null)
		.show();
	
	}
	/**
	 * Asks for the address that should receive the document material, prefilled with the last mail
	 * that was sent successfully.
	 */
	private void showGetInforDialog(){
		final EditText mail=new EditText(this);
		mail.setText(UserInfor.getInstance().getUserMail(getApplicationContext()));
		new AlertDialog.Builder(this)
		.setTitle("请输入你接收资料的邮箱地址")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(mail)
		.setPositiveButton("确定",  
				new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				// Only an address accepted by Utils.isMail is submitted; otherwise a toast is
				// shown, and the dialog still closes because button presses dismiss it.
				if(Utils.isMail(mail.getText().toString()))
				doSubmitMail(mail.getText().toString());
				else
					showToast("请输入正确的邮箱");
			}  
		})
		.setNegativeButton("取消", null)
		.show();
	}
	/**
	 * Checks whether the user already holds contracts for this document by reading the first page
	 * of up to 20. None leads to the contract prompt; any leads to OrderNowActivity with the
	 * order-create path, the document id and the product id and name.
	 */
	private void getContractList(){
		PathMap map=getArgs();
		map.put("DocumentId", documentId);
		map.put("Page", 1);
		map.put("PageSize", 20);
		
		HttpKit.create(PLATFORM.OTHER).setHeader(getHeader())
		.get(this, "/Document/ContractList", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				List<PathMap> list=new ArrayList<PathMap>();
				list.addAll(result.getList("Data", PathMap.class));
				if(list.size()==0){
					showContractDialog();
				}else{
					Bundle bundle=new Bundle();
					bundle.putString("url", "/Order/Create");
					bundle.putString("DocumentId", documentId);
					bundle.putString("productid", productid);
					bundle.putString("productname", productname);
					startActivity(new Intent(getApplicationContext(),OrderNowActivity.class).putExtras(bundle));
				}
			}

			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
		
	}
	
	/**
	 * Confirming the prompt chains straight into getContractDialog, so a user without contracts
	 * can request one without leaving the screen.
	 */
	protected void showContractDialog() {
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("请先申请合同，才能进行报单。如果你已经申请了合同，请等待我们邮寄纸质合同。\n点[确定]立刻申请纸质合同")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int whichButton) {
				//发起合同需求
				getContractDialog();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
			}  
		})
		.show();  
	}
	/**
	 * Posts quantity, price and address for this document. On success the address is saved, so the
	 * next contract dialog starts with it.
	 */
	protected void doSubmitContractCount(String num, String money, final String address) {
		PathMap map=getPostArgs();
		map.put("DocumentId", documentId);
		map.put("Count", num);
		map.put("Price", money);
		map.put("Address", address);
		
		HttpKit.create(PLATFORM.OTHER).setHeader(getHeader())
		.post(this, "/Document/SendContract", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap result) {
				showToast("请求成功");
				UserInfor.getInstance().setUserAddress(getApplicationContext(), address);
			}

			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}
	/**
	 * On success the mail is saved as the default that showGetInforDialog prefills next time.
	 */
	private void doSubmitMail(final String mail){
		PathMap map=getPostArgs();
		map.put("DocumentId", documentId);
		map.put("Email", mail);
		
		HttpKit.create(PLATFORM.OTHER).setHeader(getHeader())
		.post(this, "/Document/SendEmail", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap result) {
				UserInfor.getInstance().setUserMail(getApplicationContext(), mail);
				showToast("资料已发送至您的邮箱,请注意查收");
			}

			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}
	/**
	 * Loads the full document. This request uses the lower-case key "documentId", unlike the other
	 * requests here.
	 */
	private void getInfor() {
		PathMap map=getArgs();
		map.put("documentId", documentId);
		
		HttpKit.create(PLATFORM.OTHER).setHeader(getHeader())
		.get(this, "/Document/Get", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				// Order matters: initTop may hide the trend tab when there are no value rows, and
				// initText may hide it again when there is no trend image.
				initTop(result.getList("Data/DocumentValue", PathMap.class));
				initText(result.getPathMap("Data/Document"));
				initGuest(result.getList("Data/Companies", PathMap.class));
			}

			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}
	/**
	 * Adds one titled row per company. count captures the loop index, so each click hands its own
	 * map, as the "data" extra, to ManageDetailsActivity.
	 */
	protected void initGuest(final List<PathMap> list) {
		LinearLayout linear_guest=(LinearLayout) findViewById(R.id.linear_guest);
		for(int i=0;i<list.size();i++){
			final int count=i;
			View view=View.inflate(this, R.layout.item_placement_guest, null);
			TextView tv_des=(TextView) view.findViewById(R.id.tv_des);
			tv_des.setText(list.get(i).getString("Title"));
			linear_guest.addView(view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(),ManageDetailsActivity.class).putExtra("data", 
							list.get(count)));
				}
			});
		}
	}
	/**
	 * Fills the header and the parts of the page driven by the Document map, then delegates to
	 * initDetails, initNotice and the commission builders.
	 */
	@SuppressLint("NewApi")
	protected void initText(PathMap pathMap) {
		setHeadTitle(pathMap.getString("Name"));
		((TextView)findViewById(R.id.tv_publishtime)).setText((pathMap.getString("AddTime").substring(0, 10)));
		// A missing Highlights value shows the placeholder text instead.
		if(pathMap.getString("Highlights")!=null)
		((TextView)findViewById(R.id.tv_product_light)).setText(pathMap.getString("Highlights"));
		else
			((TextView)findViewById(R.id.tv_product_light)).setText("暂无");
		
		// Status 2 makes the order button transparent and clickable; every other status greys it
		// with #c0c0c0 and disables it.
		if(pathMap.getInt("Status")==2){
			btn_order.setBackgroundColor(Color.TRANSPARENT);
			btn_order.setEnabled(true);
		}else{
			btn_order.setBackgroundColor(Color.parseColor("#c0c0c0"));
			btn_order.setEnabled(false);
		}
		
		initDetails(pathMap);
		initNotice(pathMap);
		// Each commission section is built only when its key is present in the Document map; an
		// absent key leaves that section's layout untouched.
		if(pathMap.containsKey("PersonGainSharing"))
			initPersonalCommission(pathMap.getList("PersonGainSharing",Map.class));
		if(pathMap.containsKey("GroupGainSharing"))
			initGroupCommission(pathMap.getList("GroupGainSharing",Map.class));
		//设置趋势图片
		if(pathMap.getString("TrendUrl")!=null&&!pathMap.getString("TrendUrl").isEmpty())
		ImageLoader.getInstance().displayImage(Apps.imageUrl() +pathMap.getString("TrendUrl"), (ImageView)findViewById(R.id.image_trend));
		else
			findViewById(R.id.rbtn_trend).setVisibility(View.GONE);
		//视频
		String url=pathMap.getString("VideoUrl");
		// With a non-empty VideoUrl the button is shown. Its click handler parses the button's tag
		// as the URI and opens it as video/mp4.
		if(url!=null&&!url.isEmpty()){
			setTVText(R.id.btn_video, "视频介绍", url);
			findViewById(R.id.btn_video).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_video).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//调用系统自带的播放器
					try {
						// The URI is read from the tag rather than from url. Any exception, such
						// as no app able to play the video, is swallowed.
						Uri uri=Uri.parse(v.getTag().toString());
						Intent intent=new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "video/mp4");
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}else
			findViewById(R.id.btn_video).setVisibility(View.GONE);
		//电话
		String phone=pathMap.getString("Phone");
		// A non-blank phone shows the phone row. Tapping it dials the number read from the view's
		// tag through ACTION_CALL, which on Android needs the CALL_PHONE permission.
		if(!Strings.isBlank(phone)){
			setTVText(R.id.tv_tele, phone, phone);
			findViewById(R.id.linear_tele).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_tele).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//拨打电话
					Intent phoneIntent = new Intent("android.intent.action.CALL",
				            Uri.parse("tel:" + v.getTag().toString()));
				    startActivity(phoneIntent);
				}
			});
		}else
			findViewById(R.id.linear_tele).setVisibility(View.GONE);
		// Saved for getContractList, which passes them on when the user places an order.
		productid=pathMap.getString("DocumentId");
		productname=pathMap.getString("Name");
	}
	/**
	 * One row per personal commission entry. The "text" label is always shown, but "value" is
	 * replaced by a placeholder for users who are not authenticated.
	 */
	private void initPersonalCommission(List<Map> list) {
		LinearLayout linear_personal_commission=(LinearLayout) findViewById(R.id.linear_personal_commission);
		TextView tv_personal_fee=(TextView) findViewById(R.id.tv_personal_fee);
		//设置税前返点
		for(int i=0;i<list.size();i++){
			View view=View.inflate(this, R.layout.item_placement_rate_details, null);
			TextView tv_price=(TextView) view.findViewById(R.id.tv_price);
			TextView tv_rate=(TextView) view.findViewById(R.id.tv_rate);
			if(!UserInfor.getInstance().isAuth(this)){
				tv_rate.setText("认证后可见");
			}else
				tv_rate.setText(list.get(i).get("value").toString());
			tv_price.setText(list.get(i).get("text").toString());
			linear_personal_commission.addView(view);
		}
		// The fee header expands the section through the base class's showView.
		tv_personal_fee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showView(R.id.personal_commisson);
			}
		});
	}
	/**
	 * Same row building as the personal section. An empty list hides the header, the row container
	 * and the whole group section.
	 */
	private void initGroupCommission(List<Map> list) {
		LinearLayout linear_group_commission=(LinearLayout) findViewById(R.id.linear_group_commission);
		TextView tv_group_fee=(TextView) findViewById(R.id.tv_group_fee);
		if(list.size()==0){
			tv_group_fee.setVisibility(View.GONE);
			linear_group_commission.setVisibility(View.GONE);
			findViewById(R.id.group_commisson).setVisibility(View.GONE);
		}
		//设置税前返点
		for(int i=0;i<list.size();i++){
			View view=View.inflate(this, R.layout.item_placement_rate_details, null);
			TextView tv_price=(TextView) view.findViewById(R.id.tv_price);
			TextView tv_rate=(TextView) view.findViewById(R.id.tv_rate);
			if(!UserInfor.getInstance().isAuth(this)){
				tv_rate.setText("认证后可见");
			}else
				tv_rate.setText(list.get(i).get("value").toString());
			tv_price.setText(list.get(i).get("text").toString());
			linear_group_commission.addView(view);
		}
		// The header listener is attached even when the section has just been hidden because the
		// list was empty.
		tv_group_fee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showView(R.id.group_commisson);
			}
		});
	}
	/**
	 * Fills the subscription notice panel. Amounts get the suffix 万, fees are shown as percentages
	 * with "0" as default, and optional rows go through judgeText.
	 */
	private void initNotice(PathMap pathMap) {
		//设置起投金额
		((TextView)findViewById(R.id.tv_startline)).setText(pathMap.getString("StartPrice")+"万");//起投金额
		((TextView)findViewById(R.id.tv_activetime)).setText(Utils.getTime(pathMap.getString("CollectStartTime"))+"到"+Utils.getTime(pathMap.getString("CollectEndTime")));
		((TextView)findViewById(R.id.tv_buyprice)).setText(_killNull(pathMap.getString("SubscribePrice"),"0")+"%");//申购费率
		((TextView)findViewById(R.id.tv_exitprice)).setText(_killNull(pathMap.getString("ExitPrice"),"0")+"%");
		((TextView)findViewById(R.id.tv_manageprice)).setText(_killNull(pathMap.getString("ManagePrice"),"0")+"%");
		((TextView)findViewById(R.id.tv_rate)).setText(_killNull(pathMap.getString("BondRate"),"无保证金"));
		// The default text means this value is never blank, so this row is never hidden.
		judgeText((TextView)findViewById(R.id.tv_syfpei),_killNull(pathMap.getString("IncomeAllot"),"无介绍"));
		// Each judgeText row hides itself when its value is blank, so a document without an open
		// day, for example, shows no open-day row at all.
		judgeText((TextView)findViewById(R.id.tv_opendate),pathMap.getString("OpenDay"));//开放日：
		judgeText((TextView)findViewById(R.id.tv_lockdate),pathMap.getString("LockPeriod"));//锁定期：
		judgeText((TextView)findViewById(R.id.tv_foundtime),Utils.getTime(pathMap.getString("FoundTime")));//成立期：
		judgeText((TextView)findViewById(R.id.tv_opentime),Utils.getTime(pathMap.getString("OpenTime")));//开放期
		judgeText((TextView)findViewById(R.id.tv_payway),pathMap.getString("PayType"));//支付方式
		judgeText((TextView)findViewById(R.id.tv_locktime),pathMap.getString("LockTime"));//锁定时间
		judgeText((TextView)findViewById(R.id.tv_ivesttime),pathMap.getString("Period"));//投资期限
		// The suffix is added before judgeText sees the string, so it is never blank and this row
		// always stays visible.
		judgeText((TextView)findViewById(R.id.tv_readd),pathMap.getString("AddPrice")+"万");//追加金额
		judgeText((TextView)findViewById(R.id.tv_endtime),pathMap.getString("EndTime"));//封闭期
	}
	/**
	 * Fills the details panel. Coded fields (Status, OpenType, Category, OrganizationType) are
	 * turned into labels by their enum helpers, and the structuring answer is derived from
	 * OptimizeCount.
	 */
	private void initDetails(PathMap pathMap) {
		((TextView)findViewById(R.id.tv_status)).setText(DocumentStatus.getDescription(pathMap.getString("Status")));
		((TextView)findViewById(R.id.tv_size)).setText(pathMap.getString("Size")+"万");//基金规模
		((TextView)findViewById(R.id.tv_except)).setText(_killNull(pathMap.getString("IncomeRate"),"0"));//预期收益
		((TextView)findViewById(R.id.tv_nature)).setText(OpenType.getDescription(pathMap.getString("OpenType")));//基金性质
		((TextView) findViewById(R.id.tv_type)).setText(CategoryType.getDescription(pathMap.getString("Category")));//基金类型
		// Blank labels or values hide their rows through judgeText, just as in the notice panel.
		judgeText((TextView) findViewById(R.id.tv_orgtype), OrganizationType.getDescription(pathMap.getString("OrganizationType")));//机构类型
		judgeText((TextView) findViewById(R.id.tv_zqjj), pathMap.getString("Stock"));//证券交易
		judgeText((TextView) findViewById(R.id.tv_tzln), pathMap.getString("Idea"));//投资理念
		judgeText((TextView) findViewById(R.id.tv_zblx), pathMap.getString("CapitalType"));//资本类型
		judgeText((TextView) findViewById(R.id.tv_cxsj), pathMap.getString("SaveTime"));//产品存续时间
		// More than one tranche counts as structured: an OptimizeCount of 2 shows "是", while 0 or
		// 1 shows "否".
		if(pathMap.getInt("OptimizeCount")>1)
			((TextView) findViewById(R.id.tv_sfjgh)).setText("是");//是否结构化
		else
			((TextView) findViewById(R.id.tv_sfjgh)).setText("否");
		
		// A null or empty OptimizeIntro shows a placeholder instead.
		if(pathMap.getString("OptimizeIntro")==null||pathMap.getString("OptimizeIntro").isEmpty())
			((TextView) findViewById(R.id.tv_jghjs)).setText("暂无介绍");//结构化介绍
		else
			((TextView) findViewById(R.id.tv_jghjs)).setText(pathMap.getString("OptimizeIntro"));//结构化介绍
		
		((TextView) findViewById(R.id.tv_cpld)).setText(pathMap.getString("Direction"));//产品理念
		
		// These three headers expand or collapse the structuring intro, the product idea and the
		// company list.
		setIsShow(findViewById(R.id.tv_click1),findViewById(R.id.linear_jghjs));
		setIsShow(findViewById(R.id.tv_click2),findViewById(R.id.linear_cpld));				

		setIsShow(findViewById(R.id.tv_click3),findViewById(R.id.linear_guest_all));

	}
	/**
	 * Shows a value or hides its row. Any non-blank value containing a capital "T" is cut to 10
	 * characters, so a timestamp becomes its date, but other text with a T is cut too.
	 */
	private void judgeText(TextView textView, String value) {
		if(!Strings.isBlank(value)){
			if(value.contains("T"))
			textView.setText(value.substring(0,10));
			else
				textView.setText(value);
		}else
			((LinearLayout)textView.getParent().getParent()).setVisibility(View.GONE);
	}
	/**
	 * Makes click toggle show between GONE and VISIBLE, and swaps the right arrow on the clicked
	 * TextView between up (open) and down (closed).
	 */
	private void setIsShow(View click,final View show){
		click.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Drawable drawable;
				if(show.getVisibility()==View.GONE){
					drawable = getResources().getDrawable(R.drawable.arr_up);
					show.setVisibility(View.VISIBLE);
				}else{
					drawable = getResources().getDrawable(R.drawable.arr_down);
					show.setVisibility(View.GONE);
				}
				// setCompoundDrawables draws using the drawable's own bounds, so the bounds must
				// be set first or the arrow does not appear.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((TextView) v).setCompoundDrawables(null, null, drawable, null);      
			}
		});
	}
	/**
	 * Builds the value rows (NetWorth, NetValue, CountIncome%, each formatted by Utils.for2f). An
	 * empty or null list hides the trend tab.
	 */
	protected void initTop(List<PathMap> list) {
		if(list==null||list.size()==0){
				findViewById(R.id.rbtn_trend).setVisibility(View.GONE);
		}
		else if(list.size()==1){
			View view=View.inflate(this, R.layout.item_placement_category, null);
			TextView tv_1=(TextView) view.findViewById(R.id.tv_1);
			TextView tv_2=(TextView) view.findViewById(R.id.tv_2);
			TextView tv_3=(TextView) view.findViewById(R.id.tv_3);
			tv_1.setText(Utils.for2f(list.get(0).getString("NetWorth")));
			tv_2.setText(Utils.for2f(list.get(0).getString("NetValue")));
			tv_3.setText(Utils.for2f(list.get(0).getString("CountIncome"))+"%");
			linear.addView(view);
		}else{
			for(int i=0;i<list.size();i++){
				View view=View.inflate(this, R.layout.item_placement_category, null);
				TextView tv_cat=(TextView) view.findViewById(R.id.tv_cat);
				TextView tv_1=(TextView) view.findViewById(R.id.tv_1);
				TextView tv_2=(TextView) view.findViewById(R.id.tv_2);
				TextView tv_3=(TextView) view.findViewById(R.id.tv_3);
				tv_1.setText(Utils.for2f(list.get(i).getString("NetWorth")));
				tv_2.setText(Utils.for2f(list.get(i).getString("NetValue")));
				tv_3.setText(Utils.for2f(list.get(i).getString("CountIncome"))+"%");
				tv_cat.setText(A2Z.charAt(i)+"类");
				linear.addView(view);
			}
		}
	}
	/**
	 * Wires the header, the share button, the six panels and the tab listener, then loads the
	 * stored user info and registers the button clicks.
	 */
	@Override
	public void findViews(View view) {
		showBackBtn();
		if(getIntent().hasExtra("title"))
			setHeadTitle(getIntent().getStringExtra("title"));
		findViewById(R.id.head_btn_share_doc).setVisibility(View.VISIBLE);
		findViewById(R.id.head_btn_share_doc).setOnClickListener(this);
		
		btn_order=(Button) findViewById(R.id.btn_order);
		
		radiogroup=(RadioGroup) findViewById(R.id.radiogroup);
		//设置默认选中
		radiogroup.check(R.id.rbtn_details);
		views.add(findViewById(R.id.layout_trend));
		views.add(findViewById(R.id.layout_details));
		views.add(findViewById(R.id.layout_notice));
		views.add(findViewById(R.id.layout_rate));
		views.add(findViewById(R.id.layout_group));
		views.add(findViewById(R.id.layout_discuss));
		
		switchSelect(1);
		
		linear=(LinearLayout) findViewById(R.id.linear);
		//添加选择监听
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_trend: {
					switchSelect(0);
					findViewById(R.id.linear_top).setVisibility(View.VISIBLE);
					findViewById(R.id.bottom).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_create_discuss).setVisibility(View.GONE);
					findViewById(R.id.btn_create_team).setVisibility(View.GONE);
				}
					break;
				case R.id.rbtn_details: {
					switchSelect(1);
					findViewById(R.id.linear_top).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_create_discuss).setVisibility(View.GONE);
					findViewById(R.id.bottom).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_create_team).setVisibility(View.GONE);
				}
					break;
				case R.id.rbtn_notice: {
					switchSelect(2);
					findViewById(R.id.linear_top).setVisibility(View.VISIBLE);
					findViewById(R.id.bottom).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_create_discuss).setVisibility(View.GONE);
					findViewById(R.id.btn_create_team).setVisibility(View.GONE);
				}
					break;
				case R.id.rbtn_rate: {
					switchSelect(3);
					findViewById(R.id.linear_top).setVisibility(View.VISIBLE);
					findViewById(R.id.bottom).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_create_discuss).setVisibility(View.GONE);
					findViewById(R.id.btn_create_team).setVisibility(View.GONE);
				}
					break;
				case R.id.rbtn_group: {
					switchSelect(4);
					findViewById(R.id.linear_top).setVisibility(View.GONE);
					findViewById(R.id.bottom).setVisibility(View.GONE);
					findViewById(R.id.btn_create_discuss).setVisibility(View.GONE);
					findViewById(R.id.btn_create_team).setVisibility(View.VISIBLE);
					// The fetch happens only while groupList is empty, so coming back to this tab
					// after one successful load does not request again.
					getGroupList();
				}
					break;
				case R.id.rbtn_discuss: {
					switchSelect(5);
					findViewById(R.id.linear_top).setVisibility(View.GONE);
					findViewById(R.id.bottom).setVisibility(View.GONE);
					findViewById(R.id.btn_create_discuss).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_create_team).setVisibility(View.GONE);
					// Same lazy fetch for the discussion posts, gated on discussList being empty.
					getDiscussList();
				}
					break;
				default:
					break;
				}

			}
		});

		// If the stored user JSON cannot be parsed, the trace is printed and userinfor keeps its
		// empty initial map.
		try {
			userinfor=UserInfor.getInstance().getUserInforJson(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		findViewById(R.id.btn_order).setOnClickListener(this);
		findViewById(R.id.btn_get_doc).setOnClickListener(this);
		findViewById(R.id.btn_ordernumber).setOnClickListener(this);
	}
	
	
	/**
	 * Fetches the first page of posts of type 1 linked to this document. Results are appended to
	 * the cache and rendered once; an empty reply leaves the cache empty, so the next tab
	 * selection asks again.
	 */
	protected void getDiscussList() {
		if(discussList.isEmpty()){
			PathMap map=getArgs();
			map.put("postType", 1);
			map.put("dataId", documentId);
			map.put("page", 1);

			HttpKit.create(PLATFORM.OTHER).setHeader(getHeader())
			.get(this, "/Forum/PostList", map, new HttpPathMapResp() {
				@Override
				public void success(PathMap result) {
					discussList.addAll(result.getList("Data", PathMap.class));
					initDiscussList();
				}
				@Override
				public void fail(HttpError error) {
					showToast(error);
				}
			});
		}
	}
	/**
	 * Renders every cached post as a row followed by a divider. Rows open DiscussDetailsActivity
	 * with the post's id.
	 */
	protected void initDiscussList() {
		LinearLayout linear_discuss=(LinearLayout) findViewById(R.id.linear_discuss);
		for(int i=0;i<discussList.size();i++){
			View view=View.inflate(this, R.layout.item_team_discuss, null);
			final JRMap map=new JRMap(discussList.get(i));
			TextView tv_title=(TextView)ViewHolder.get(view, R.id.tv_title);
			TextView tv_name=(TextView)ViewHolder.get(view, R.id.tv_name);
			TextView tv_level=(TextView)ViewHolder.get(view, R.id.tv_level);
			ImageView iv_captain=(ImageView) ViewHolder.get(view, R.id.iv_captain);
			TextView tv_time=(TextView)ViewHolder.get(view, R.id.tv_time);
			TextView tv_num=(TextView)ViewHolder.get(view, R.id.tv_num);
			
			tv_title.setText(map.getString("Title"));
			// Only the presence of the IsOfficial key matters here; its value is not read.
			if(map.containsKey("IsOfficial")){
				tv_name.setTextColor(Color.parseColor("#287BAE"));
			}
			// Posts without a non-empty User map show the fixed site name as author, and their
			// level badge is made invisible.
			if(map.getPathMap("User")!=null&&!map.getPathMap("User").isEmpty()){
			tv_name.setText(map.getString("User/NickName"));
			tv_level.setText("LV"+map.getString("User/VipLevel"));
			}else{
				tv_level.setVisibility(View.INVISIBLE);
				tv_name.setText("淘葫芦官网");
			}
			tv_time.setText(map.getString("UpdateTime"));
			tv_num.setText(map.getString("ReplyCount"));
			
			iv_captain.setVisibility(View.INVISIBLE);
			//设置等级
			if(map.getInt("User/VipLevel")<2)
				tv_level.setBackgroundResource(R.drawable.vip2);
			else if(map.getInt("User/VipLevel")<10)
				tv_level.setBackgroundResource(R.drawable.vip10);
			else if(map.getInt("User/VipLevel")<15)
				tv_level.setBackgroundResource(R.drawable.vip15);
			else{
				tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
				tv_level.setTextColor(Color.parseColor("#ffeb00"));
			}
			
			linear_discuss.addView(view);
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					Bundle bundle=new Bundle();
					bundle.putString("PostId", map.getString("PostId"));
					bundle.putString("adminId","");
					startActivity(new Intent(getApplicationContext(),DiscussDetailsActivity.class).putExtras(bundle));
				}
			});
			
			View line=new View(this);
			// Adds a full-width divider 1 px tall after each post.
			line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			line.setBackgroundColor(Color.parseColor("#999999"));
			linear_discuss.addView(line);
		}
		// The create-post button gets its listener only after the first successful list load; it
		// passes type 1 and this document's id, matching the list query.
		findViewById(R.id.btn_create_discuss).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putInt("type", 1);
				bundle.putString("DataId", documentId);
				startActivity(new Intent(getApplicationContext(),CreateDiscussActivity.class).putExtras(bundle));
			}
		});
	}
	/**
	 * Fetches the first 20 teams for this document into the cache, then renders them; an empty
	 * reply leaves the cache empty, so the tab fetches again next time.
	 */
	protected void getGroupList() {
		if(groupList.isEmpty()){
			PathMap map=getArgs();
			map.put("DocumentId", documentId);
			map.put("Page", 1);
			map.put("PageSize", 20);

			HttpKit.create(PLATFORM.OTHER).setHeader(getHeader())
			.get(this, "/Group/DocumentGroupList", map, new HttpPathMapResp() {
				@Override
				public void success(PathMap result) {
					groupList.addAll(result.getList("Data", PathMap.class));
					initGroupList();
				}
				@Override
				public void fail(HttpError error) {
					showToast(error);
				}
			});
		}
	}
	/**
	 * Each entry carries a Group and a User sub-map. A row shows owner name and level, team title
	 * and intro, raised CompletePrice over target Price in 万, and member count.
	 */
	protected void initGroupList() {
		LinearLayout linear_group=(LinearLayout) findViewById(R.id.linear_group);
		for(int i=0;i<groupList.size();i++){
			View view=View.inflate(this, R.layout.item_team, null);
			
			TextView tv_username=(TextView)ViewHolder.get(view, R.id.tv_username);
			TextView tv_level=(TextView)ViewHolder.get(view, R.id.tv_level);
			TextView tv_proname=(TextView)ViewHolder.get(view, R.id.tv_proname);
			TextView tv_des=(TextView)ViewHolder.get(view, R.id.tv_des);
			TextView tv_current=(TextView)ViewHolder.get(view, R.id.tv_current);
			TextView tv_total=(TextView)ViewHolder.get(view, R.id.tv_total);
			TextView tv_num=(TextView)ViewHolder.get(view, R.id.tv_num);
			ImageView iv_status=(ImageView)ViewHolder.get(view, R.id.iv_status);
			LinearLayout linear_intent=(LinearLayout) ViewHolder.get(view, R.id.linear_intent);
			linear_intent.setVisibility(View.GONE);
			
			ImageView iv_captain=(ImageView) ViewHolder.get(view, R.id.iv_captain);
			iv_captain.setVisibility(View.GONE);
			
			final PathMap Group=groupList.get(i).getPathMap("Group");
			PathMap User=groupList.get(i).getPathMap("User");
			
			tv_username.setText(User.getString("NickName"));
			tv_level.setText("LV"+User.getString("VipLevel"));
			tv_proname.setText(Group.getString("Title"));
			tv_des.setText(Group.getString("Intro"));
			tv_current.setText(Utils.for2f(Group.getString("CompletePrice"))+"万");
			tv_total.setText("\t/\t"+Utils.for2f(Group.getString("Price"))+"万");
			tv_num.setText(Group.getString("MemberCount"));
			
			//设置等级
			if(User.getInt("VipLevel")<2)
				tv_level.setBackgroundResource(R.drawable.vip2);
			else if(User.getInt("VipLevel")<10)
				tv_level.setBackgroundResource(R.drawable.vip10);
			else if(User.getInt("VipLevel")<15)
				tv_level.setBackgroundResource(R.drawable.vip15);
			else{
				tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
				tv_level.setTextColor(Color.parseColor("#ffeb00"));
			}
			
			// Status 1 and 2 have their own icons, 3 and 4 share one, and any other status leaves
			// the layout's default image.
			int status=Group.getInt("Status");
			if(status==1)
				iv_status.setImageResource(R.drawable.team_04);
			else if(status==2)
				iv_status.setImageResource(R.drawable.team_03);
			else if(status==3)
				iv_status.setImageResource(R.drawable.team_20);
			else if(status==4)
				iv_status.setImageResource(R.drawable.team_20);
			
			linear_group.addView(view);
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the team by the Group's GroupId, captured through the final Group
					// reference for this row.
					startActivity(new Intent(getApplicationContext(),TeamDetailsActivity.class).putExtra("id", Group.getString("GroupId")));
				}
			});
		}
		// Like the create-post button, this listener is attached only once a group list has loaded
		// successfully.
		findViewById(R.id.btn_create_team).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),CreateTeamActivity.class));
			}
		});
	}
	@Override
	public void doBusiness(Context mContext) {
		getInfor();//获取产品详情
	}

	@Override
	public String getHeadTitle() {
		return "私募详情";
	}

	@Override
	public void getBundle(Bundle bundle) {
		documentId=getIntent().getStringExtra("documentId");
		
	}
	/**
	 * Shows the panel at index and hides all others; an index outside 0 to 5 hides every panel.
	 */
	private void switchSelect(int index){
		for(int i=0;i<views.size();i++){
			if(i==index){
				views.get(i).setVisibility(View.VISIBLE);
			}else
				views.get(i).setVisibility(View.GONE);
		}
	}
}
