/*
 * Shows a pull-to-refresh, paged list of the user's document applications from
 * /Document/ApplyList. Tapping an entry checks that document's contracts, then either opens order
 * creation or offers to request a paper contract. The adapter and getInfor share the data list,
 * and pageNo decides whether a response replaces the list or is added to it. The contract path
 * runs getContractList, then showContractDialog, then getContractDialog, which needs a cached
 * address before it asks for a count and a price and sends them via doSubmitContractCount.
 * findViews must run before doBusiness, because setListeners uses listview.
 */
package com.lanterix.tanghulu.activity.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.placement.OrderNowActivity;
import com.lanterix.tanghulu.adapter.MyPreAdapter;
import com.lanterix.tanghulu.entity.UserInfor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyPreActivity extends JRToneBaseActivity {
	
	
/**
 * The adapter is built over this same list, which is changed in place and never reassigned, so
 * notifyDataSetChanged is enough to show new rows.
 */
private List<PathMap> data = new ArrayList<PathMap>();
	
	private PullToRefreshListView listview;
	private MyPreAdapter adapter;
	/**
	 * One-based page index: pull-down sets it to 1, pull-up increments it before the request, and
	 * a failed later page decrements it again.
	 */
	private int pageNo = 1;

	@Override
	public int bindLayout() {
		return R.layout.activity_my_pre;
	}

	@Override
	public void doBusiness(Context mContext) {
		setListeners();
		getInfor();
	}

	private void setListeners(){
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header takes position 0
				getContractList(data.get(position-1));
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting to 1 makes getInfor clear data before adding the response, so a
				// refresh replaces the list instead of duplicating it.
				pageNo = 1;
				getInfor();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// For example, after page 2 has loaded, a pull-up requests page 3 and its rows are
				// added after the existing ones.
				pageNo++;
				getInfor();
			}
			
		});
	}

	
	/**
	 * Only whether the first page of up to 20 contracts is empty matters here; the contract rows
	 * themselves are not used.
	 */
	protected void getContractList(final PathMap docMap) {
		PathMap map = getArgs();
		map.put("DocumentId", docMap.getString("DocumentId"));
		map.put("Page", 1);
		map.put("PageSize", 20);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Document/ContractList",
				map, new HttpPathMapResp() {
					
					@Override
					public void success(PathMap result) {
						List<PathMap> list = new ArrayList<PathMap>();
						list.addAll(result.getList("Data", PathMap.class));
						// no contract yet: offer to apply for one before placing an order
						if(list.size()==0){
							showContractDialog(docMap.getString("DocumentId"));
						}else{
							 // The document id goes in twice, under DocumentId and productid, and
							 // the name goes in as productname, along with the create-order path.
							 Bundle bundle = new Bundle();
							 bundle.putString("url", "/Order/Create");
							 bundle.putString("DocumentId",docMap.getString("DocumentId"));
							 bundle.putString("productid", docMap.getString("DocumentId"));
							 bundle.putString("productname", docMap.getString("DocumentName"));
							 startActivity(new Intent(getApplicationContext(), OrderNowActivity.class).putExtras(bundle));
						}
					}
					
					@Override
					public void fail(HttpError error) {
						showToast(error);
					}
				});
	}

	/**
	 * Pressing the positive button goes on to getContractDialog; the negative button only closes
	 * the dialog.
	 */
	protected void showContractDialog(final String DocumentId) {
		new AlertDialog.Builder(this).setTitle("提示"). setMessage("请先申请合同，才能进行报单。如果你已经申请了合同，请等待我们邮寄纸质合同。\n点[确定]立刻申请纸质合同")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() { 
            @Override 
            public void onClick(DialogInterface dialog, int whichButton) { 
            	getContractDialog(DocumentId);
            } 
        }) 
        .setNegativeButton("取消", new DialogInterface.OnClickListener() { 

            @Override 
            public void onClick(DialogInterface dialog, int whichButton) { 
            } 
        }) 
        .show(); 
	}

	/**
	 * If the cached user info fails to parse, userinfor stays an empty map with no Address, so the
	 * user is sent to the address screen.
	 */
	protected void getContractDialog(final String DocumentId) {
		PathMap userinfor=new PathMap();
		try {
			userinfor = UserInfor.getInstance().getUserInforJson(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// a mailing address is needed for the paper contract
		if(!userinfor.containsKey("Address")||userinfor.getString("Address")==null){
			startActivity(new Intent(getApplicationContext(),
					MyAddressActivity.class).putExtra("data", userinfor));
			return;
		}
		// Count is filled in with 1, and price starts empty, so the user must type an amount.
		View view = View.inflate(this, R.layout.dialog_contract, null);
		final EditText count=(EditText) view.findViewById(R.id.count);
		final EditText price=(EditText) view.findViewById(R.id.price);
		count.setText("1");
		
		new AlertDialog.Builder(this).setTitle("").setIcon(android.R.drawable.ic_dialog_info).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String num=count.getText().toString();
						String money=price.getText().toString();
						// Empty fields are checked first; then the count must be a whole number of
						// at most nine digits and the price a decimal number, so a sign, other text
						// or an oversized count is refused. Zero passes both checks.
						if(num.isEmpty()){
							showToast("请输入数量");
						}else if(!num.matches("\\d{1,9}")){
							showToast("请输入正确的数量");
						}else if(money.isEmpty()){
							showToast("请输入预约金额");
						}else if(!money.matches("\\d+\\.?\\d*|\\.\\d+")){
							showToast("请输入正确的金额");
						}else{
							doSubmitContractCount(num,money ,DocumentId);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
	
	
	/**
	 * Count and price are posted as the strings that were typed; success only shows a toast and
	 * does not reload the list.
	 */
	protected void doSubmitContractCount(String num, String money, String DocumentId) {
		PathMap map = getPostArgs();
		map.put("DocumentId", DocumentId);
		map.put("Count", num);
		map.put("Price", money);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Document/SendContract",
				map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						
						 showToast("请求成功");
					}

					@Override
					public void fail(HttpError error) {
						showToast(error);
					}
				});

		
	}



	/**
	 * Fetches page pageNo with PAGE_SIZE rows, both sent as query arguments.
	 */
	protected void getInfor() {
		PathMap map = getArgs();
		map.put("Page", pageNo);
		map.put("PageSize", PAGE_SIZE);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Document/ApplyList",
				map, new HttpPathMapResp() {
					@Override
					public void success(PathMap result) {
						// Stops the refresh animation before the rows are processed, so it ends
						// however many rows come back.
						listview.onRefreshComplete();
						List<PathMap> list = new ArrayList<PathMap>();
						list.addAll(result.getList("Data", PathMap.class));
						
						// a page shorter than the page size means there is nothing more to load
						if(list.size()<PAGE_SIZE){
							listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						}else{
							listview.setMode(PullToRefreshBase.Mode.BOTH);
						}
						
						// Page 1 replaces the contents; any later page is added to the end.
						if(pageNo==1){
							data.clear();
						}
						
						data.addAll(result.getList("Data", PathMap.class));
						adapter.notifyDataSetChanged();
						// An empty list after the merge shows the blank placeholder instead of an
						// empty view.
						if(data.size()==0){
							showBlankList();
						}else{
							hideBlankList();
						}
						
					}

					@Override
					public void fail(HttpError error) {
						// On failure the spinner is stopped and a failed pull-up's page is
						// asked for again next time.
						listview.onRefreshComplete();
						if(pageNo>1){
							pageNo--;
						}
						showToast(error.getMessage());
					}
				});
	}

	@Override
	public void getBundle(Bundle bundle) {

	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		// The list view and adapter are created here, and setListeners and getInfor later rely on
		// both.
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new MyPreAdapter(this, data);
		listview.setAdapter(adapter);
	}

	@Override
	public String getHeadTitle() {
		return "我的预约";
	}
}
