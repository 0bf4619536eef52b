/*
 * Lists commission orders with pull-to-refresh paging. The top radio group switches between the
 * unpaid tab and the paid tab, and the bottom group picks the personal, captain or member
 * endpoint. Every switch resets pageNo to 1 and calls getInfor. getInfor fetches one page from the
 * current url, replaces or extends the shared data list, and attaches the adapter that matches the
 * url. It also updates the total, except on the paid tab, where the total comes from UserInfor.
 * The url, pageNo and isMyBack fields are the state the listeners and getInfor share.
 */
package com.lanterix.tanghulu.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.MyFeeAdapter;
import com.lanterix.tanghulu.adapter.MyFeeAlreadyAdapter;
import com.lanterix.tanghulu.entity.UserInfor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyFeeActivity extends JRToneBaseActivity {
	private RadioGroup top_radiogroup,radiogroup;
	private PullToRefreshListView listview;
	/**
	 * One list backs both adapters, so whichever adapter is attached shows the same rows. Page 1
	 * replaces its contents and later pages append to it.
	 */
	private List<PathMap> data = new ArrayList<PathMap>();
	private MyFeeAdapter adapter;
	private MyFeeAlreadyAdapter adapterAl;
	/**
	 * One-based page index. Pull-up increments it before fetching, and a failed fetch of a later
	 * page steps it back so the next pull retries the same page.
	 */
	private int pageNo = 1;
	private final String URL_PERSONAL = "/Order/MyPersonalOrderList";//我的个人佣金接口
	private final String URL_CAPTAIN = "/Order/MyGroupOrderList";//我的团长佣金接口
	private final String URL_MEMBER = "/Order/MyJoinGroupOrderList";//我的团员佣金接口
	private final String URL_FEE = "/Order/RebateList";//已返佣金接口
	private String url = URL_PERSONAL;
	/**
	 * Formats amounts with two decimals and at least one integer digit, e.g. 3.5 becomes "3.50"
	 * and .7 becomes "0.70".
	 */
	DecimalFormat fnum = new DecimalFormat("##0.00");
	/**
	 * True while the paid tab is selected; it keeps getInfor from overwriting the total that tab
	 * sets from UserInfor.
	 */
	boolean isMyBack = false;
	

	@Override
	public int bindLayout() {
		return R.layout.activity_my_fee;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		top_radiogroup = (RadioGroup)findViewById(R.id.top_radiogroup);
		radiogroup = (RadioGroup)findViewById(R.id.radiogroup);
		top_radiogroup.setVisibility(View.VISIBLE);
		top_radiogroup.check(R.id.rbtn_left);
		radiogroup.check(R.id.rbtn_personal);
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		adapterAl = new MyFeeAlreadyAdapter(this, data);
		adapter = new MyFeeAdapter(this, data);
		adapter.setType(MyFeeAdapter.TYPE_PERSONAL);
		listview.setAdapter(adapter);
	}

	@Override
	public void doBusiness(Context mContext) {
		setListeners();
		getInfor();
	}

	private void getInfor(){
		PathMap map = getArgs();
		map.put("Page", pageNo);
		map.put("PageSize", PAGE_SIZE);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, url, map, new HttpPathMapResp() {

			@Override
			public void success(PathMap result) {
				listview.onRefreshComplete();
				List<PathMap> list= new ArrayList<PathMap>();
				list.addAll(result.getList("Data/DataList", PathMap.class));
				// A page shorter than PAGE_SIZE means there is no more data, so pull-up is turned
				// off. If the last page holds exactly PAGE_SIZE rows, one more pull-up is needed
				// to get an empty page and switch the mode.
				if(list.size() < PAGE_SIZE){
					listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				}else{
					listview.setMode(PullToRefreshBase.Mode.BOTH);
				}
				if(pageNo == 1){
					data.clear();
				}
				data.addAll(result.getList("Data/DataList", PathMap.class));
				// The adapter is re-attached on each reply. adapterAl is used only for the rebate
				// endpoint, and adapter for the others; both read the same data list.
				if(url.equals(URL_FEE)){
					listview.setAdapter(adapterAl);
					adapterAl.notifyDataSetChanged();
				}else{
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				//个人佣金设置返佣下金额
				if(!isMyBack){
					setTVText(R.id.tv_total,fnum.format(result.getFloat("Data/RebatePriceCount")));
				}
				if(data.size() == 0){
					findViewById(R.id.tv_none).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.tv_none).setVisibility(View.GONE);
				}
			}

			@Override
			public void fail(HttpError error) {
				listview.onRefreshComplete();
				// Only later pages roll back, so a failed first page never pushes pageNo below 1.
				if(pageNo > 1){
					pageNo--;
				}
				showToast(error.getMessage());
			}
		});
	}

	private void setListeners() {
		top_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				pageNo = 1;
				switch (checkedId) {
				case R.id.rbtn_left:
					//未返佣金
					isMyBack = false;
					findViewById(R.id.relative).setVisibility(View.VISIBLE);
					// Returning to the unpaid tab reloads whichever bottom option is still
					// checked, which also restores url and the adapter type.
					doSwitch(radiogroup.getCheckedRadioButtonId());
					//金额提示文字
					setTVText(R.id.tv_feenotice, "累计未返佣(元)");
					break;
				case R.id.rbtn_right:
					isMyBack = true;
					setTVText(R.id.tv_feenotice, "累计已返佣(元)");
					//设置已返佣個人佣金
					adapter.setType(MyFeeAdapter.TYPE_FEE);
					findViewById(R.id.relative).setVisibility(View.GONE);
					String value = UserInfor.getInstance().getUserBack(getApplicationContext());
					// The stored value must parse as a number, or Double.valueOf throws
					// NumberFormatException.
					setTVText(R.id.tv_total,fnum.format(Double.valueOf(value)));
					url = URL_FEE;
					getInfor();
					break;
				default:
					break;
				}
			}
		});

		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// doSwitch replaces url and fetches page 1 whichever top tab is checked.
				doSwitch(checkedId);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});
		
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				getInfor();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo ++;
				getInfor();
			}
		});
	}
	/**
	 * An unknown id leaves url and the adapter type unchanged but still refetches page 1.
	 */
	private void doSwitch(int checkedId){
		pageNo = 1;
		switch (checkedId) {
		case R.id.rbtn_personal:
			url = URL_PERSONAL;
			adapter.setType(MyFeeAdapter.TYPE_PERSONAL);
			break;
		case R.id.rbtn_captain:
			url = URL_CAPTAIN;
			adapter.setType(MyFeeAdapter.TYPE_CAPTAIN);
			break;
		case R.id.rbtn_member:
			url = URL_MEMBER;
			adapter.setType(MyFeeAdapter.TYPE_MEMBER);
			break;
		default:
			break;
		}
		getInfor();
	}

	@Override
	public String getHeadTitle() {
		return "";
	}

	@Override
	public void getBundle(Bundle bundle) {
		
	}

}
