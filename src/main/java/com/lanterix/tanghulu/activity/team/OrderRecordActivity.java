/*
 * Lists one user's order records within a group, paged 20 at a time, with pull-down reloading page
 * 1 and pull-up loading the next page. Each response also fills a header with the user's name,
 * avatar, VIP badge and the CountPrice total. The page counter is shared state between the refresh
 * callbacks and getInfor's response handlers, which use it to decide whether to replace or append
 * the list.
 */
package com.lanterix.tanghulu.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.adapter.OrderRecordAdapter;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class OrderRecordActivity extends JRToneBaseActivity {

	private PullToRefreshListView listview;
	private List<PathMap> data= new ArrayList<PathMap>();
	private OrderRecordAdapter adapter;
	private int page=1;

	@Override
	public int bindLayout() {
		return R.layout.activity_order_record;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new OrderRecordAdapter(OrderRecordActivity.this, data);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the success handler clear the list before adding the new
                // orders.
                page=1;
                getInfor();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// The page is advanced before the request, and stepped back if the request
            	// fails.
            	page++;
                getInfor();
            }

        });
	}

	@Override
	public void doBusiness(Context mContext) {
		// The first load runs with page still at 1.
		getInfor();

		setListeners();
	}

	private void getInfor() {
		
		PathMap map=getArgs();
		// Group and user ids come from the launching intent on every request, so each page queries
		// the same user.
		map.put("GroupId", getIntent().getStringExtra("GroupId"));
		map.put("UserId", getIntent().getStringExtra("UserId"));
		map.put("Page", page);
		map.put("PageSize", 20);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(OrderRecordActivity.this, "/Order/GroupUserOrderList", map, new HttpPathMapResp(){

			@Override
			public void success(PathMap result) {
				listview.onRefreshComplete();
				List<PathMap> maps = new ArrayList<PathMap>();
				maps.addAll(result.getList("Data/Orders", PathMap.class));
				// Pull-up stays enabled only when at least 10 orders arrive; for example, 15
				// orders with PageSize 20 still allow loading another page, while 9 switch to
				// pull-down only.
				if (maps.size() < 10) {
					listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				}else{
					listview.setMode(PullToRefreshBase.Mode.BOTH);
				}
				if (page == 1) {
					data.clear();
				}
				// The header is refreshed on every page, not only the first.
				setText(result.getPathMap("Data"));
				data.addAll(result.getList("Data/Orders", PathMap.class));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail(HttpError error) {
				listview.onRefreshComplete();
				// Page 1 is never stepped back, so a failed reload keeps page at 1.
				if (page > 1) {
					page--;
				}
				showToast(error);
			}
			
		});
	}

	@SuppressLint("NewApi")
	protected void setText(PathMap pathMap) {
		PathMap user = pathMap.getPathMap("User");
		setTVText(R.id.tv_name, user.getString("NickName"));
		// A null or empty Cover leaves the current avatar image in place.
		if (user.getString("Cover") != null && !user.getString("Cover").isEmpty()) {
			ImageLoader.getInstance().displayImage(Apps.imageUrl(user.getString("Cover")), (CircularImage) findViewById(R.id.bigthumb));
		}
		TextView tv_vip = (TextView) findViewById(R.id.tv_level);
		// Badge bands by level: below 2, 2 to 9, 10 to 14, and 15 or more; for example level 12
		// gets vip15, and only the top band also turns the text yellow.
		if (user.getInt("VipLevel") < 2) {
			tv_vip.setBackgroundResource(R.drawable.vip2);
		}else if (user.getInt("VipLevel") < 10) {
			tv_vip.setBackgroundResource(R.drawable.vip10);
		}else if (user.getInt("VipLevel") < 15) {
			tv_vip.setBackgroundResource(R.drawable.vip15);
		}else{
			tv_vip.setBackgroundResource(R.drawable.vip_morethan_15);
			tv_vip.setTextColor(Color.parseColor("#ffeb00"));
		}
		// Label reads "LV" plus the level, e.g. "LV12".
		setTVText(R.id.tv_level, "LV"+user.getInt("VipLevel"));
		
		setTVText(R.id.tv_money, pathMap.getString("CountPrice"));
	}

	private void setListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	@Override
	public String getHeadTitle() {
		return "个人报单记录";
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

	
}
