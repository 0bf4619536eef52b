/*
 * Loads one order's details from /Order/OrderDetail, using the OrderId extra. On success the
 * Order, Document, User and Group sub-maps are stored in fields, and setText fills the views and
 * wires the clicks. The integer status picks the order and fee icons; status 5 also reveals the
 * rebate section. The status is stored as a tag on the details row, and its click handler reads it
 * back to choose between the edit screen and the team order details.
 */
package com.lanterix.tanghulu.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.placement.EditOrderActivity;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.activity.team.TeamOrderDetailsActivity;
import com.lanterix.tanghulu.utils.Utils;

public class OrderDetailsActivity extends JRToneBaseActivity{

	@Override
	public int bindLayout() {
		return R.layout.activity_order_details;
	}

	
	@Override
	public void findViews(View view) {
		showBackBtn();
	}

	  

	@Override
	public void doBusiness(Context mContext) {
		getInfor();
	}

	/**
	 * These start as empty maps and are replaced on success; the click handlers read the fields at
	 * click time.
	 */
	PathMap Order=new PathMap();
	PathMap  Document=new PathMap();
	PathMap User =new PathMap();
	PathMap Group=new PathMap();
	
	private void getInfor() {
		PathMap map = getArgs();
		map.put("OrderId", getIntent().getStringExtra("OrderId"));
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Order/OrderDetail", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap result) {
				 // Each call follows a slash path into the nested Data object of the response.
				 Order=result.getPathMap("Data/Order");
				 Document=result.getPathMap("Data/Document");
				 User=result.getPathMap("Data/User");
				 Group=result.getPathMap("Data/Group");
				setText();
			}

			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}

	protected void setText() {
        // Tapping the product name opens the placement details screen with the document id and the
        // name as the title.
        findViewById(R.id.tv_productname).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("documentId", Document.getString("DocumentId"));
				bundle.putString("title", Document.getString("Name"));
				startActivity(new Intent(getApplicationContext(), PlacementDetailsActivity.class).putExtras(bundle));
			}
        	
        });
		setTVText(R.id.tv_productname, Document.getString("Name"));
		setTVText(R.id.tv_createtime, Utils.getTime(Order.getString("AddTime")));
		
        // Statuses 1 to 4 show the unpaid-style fee icons, 5 and 6 show the paid fee icon, and any
        // other value leaves both images unchanged.
        int status=Order.getInt("Status");
        ImageView iv_order_status=(ImageView) findViewById(R.id.iv_order_status);
        ImageView iv_fee_status=(ImageView) findViewById(R.id.iv_fee_status);
        if(status==1){
        	iv_order_status.setImageResource(R.drawable.icon_authing);
     	    iv_fee_status.setImageResource(R.drawable.icon_unfee);

			
        }else if(status==2){
        	iv_order_status.setImageResource(R.drawable.status2);
     	    iv_fee_status.setImageResource(R.drawable.icon_unfee);

			
        }else if(status==3){
        	iv_order_status.setImageResource(R.drawable.status3);
     	    iv_fee_status.setImageResource(R.drawable.icon_unfee);

			
        }else if(status==4){
        	iv_order_status.setImageResource(R.drawable.status2);
     	    iv_fee_status.setImageResource(R.drawable.status4);

			
        }else if(status==6){
     	    iv_order_status.setImageResource(R.drawable.team_091);
     	    iv_fee_status.setImageResource(R.drawable.icon_fee);

			
        }else if(status==5){
        	iv_order_status.setImageResource(R.drawable.status2);
     	   iv_fee_status.setImageResource(R.drawable.icon_fee);//已拨
			findViewById(R.id.linear_fee).setVisibility(View.VISIBLE);
			// Each rebate field that is null shows the fallback text instead.
			setTVText(R.id.tv_float, Order.getString("RebateNumber")!=null?Order.getString("RebateNumber"):"无");
           setTVText(R.id.tv_fee_time, Order.getString("RebateTime")!=null?Order.getString("RebateTime"):"无");
           setTVText(R.id.tv_fee_remark, Order.getString("RebateRemark")!=null?Order.getString("RebateRemark"):"无");
			
        }
		
		// the click handler below reads the status back from the tag
		findViewById(R.id.linear_details).setTag(status+"");
        
        // A null Group means the order was placed alone; otherwise IsLeader chooses between the
        // leader and member labels.
        if(Group==null){
        	setTVText(R.id.tv_joinway, "个人");
        }else{
        	if(Group.getBoolean("IsLeader")){
    			setTVText(R.id.tv_joinway, "队长");
    		}else{
    			setTVText(R.id.tv_joinway, "队员");
    		}
        }
		setTVText(R.id.tv_total, Order.getString("Price")+"万");
		
		findViewById(R.id.linear_details).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle  bundle =new Bundle();
				// Tag "3" opens EditOrderActivity with the whole Order map serialized and the
				// document ids; any other status opens TeamOrderDetailsActivity.
				if(v.getTag().toString().equals("3")){
					   bundle.putString("url", "/Order/Create");
					   bundle.putString("DocumentId", Document.getString("DocumentId"));
					   bundle.putString("productid", Document.getString("DocumentId"));
					   bundle.putString("productname", Document.getString("Name"));
					   bundle.putSerializable("order",Order);
					   startActivity(new Intent(getApplicationContext(), EditOrderActivity.class).putExtras(bundle));
				}else{
					bundle.putString("OrderId", Order.getString("OrderId"));   
	                startActivity(new Intent(getApplicationContext(), TeamOrderDetailsActivity.class).putExtras(bundle));
				}
			}
		});
		
		// The two floats are added before the string is joined, so a reward of 50 and a rebate of
		// 100 show "150.0元", then the breakdown of both parts.
		if(Order.getFloat("RewardPrice")>0){
			setTVText(R.id.tv_fee_total, Order.getFloat("RewardPrice")+Order.getFloat("RebatePrice")+"元\t"
				   +"(基础奖励"+Order.getString("RebatePrice")+"元+"+"组队奖励"+Order.getFloat("RewardPrice")+"元"
				);
		}else{
			// With no positive reward, only the rebate amount is shown, as its stored string.
			setTVText(R.id.tv_fee_total, Order.getString("RebatePrice")+"元");
		}
		
		
		
		
	}

	


	@Override
	public String getHeadTitle() {
		return "订单详情";
	}


	@Override
	public void getBundle(Bundle bundle) {
	}

}
