/*
 * Shows forum sections in a column of inflated rows. doBusiness requests the section list from
 * /Forum/ForumList with the activity's arguments and header; success replaces the cached data, and
 * initList rebuilds the column from it. Each section with entries adds a title row followed by one
 * row per entry. Tapping an entry opens FrontDiscussListActivity with that entry's title and
 * ForumId.
 */
package com.lanterix.tanghulu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.adapter.ViewHolder;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.front.FrontDiscussListActivity;
import com.lanterix.tanghulu.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FrontDiscussFragment extends BaseFragment {
	/**
	 * Host activity, set in initView. getInfor uses it for the arguments, header and toasts, so it
	 * must be set before doBusiness runs.
	 */
	MainActivity base;
	private List<PathMap> data = new ArrayList<>();
	private LinearLayout linear;
	
	private void getInfor(){
		PathMap map = base.getArgs();
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(base.getHeader())
		.get(base, "/Forum/ForumList", map, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap result) {
				// Clearing before adding keeps only the latest response, since the views are
				// rebuilt from this list.
				data.clear();
				data.addAll(result.getList("Data", PathMap.class));
				initList();
			}
			
			@Override
			public void fail(HttpError error) {
				// The failure body is parsed as a PathMap and its "Message" field is shown to the
				// user; a failure without a body (a reply that is no JSON) shows nothing.
				if (error.getResponse() == null)
					return;
				PathMap map = new PathMap(error.getResponse());
				base.showToast(map.getString("Message"));
			};
		});
	}
	
	protected void initList() {
		// An empty response leaves the rows from the previous load on screen, because
		// removeAllViews runs only when there is data.
		if(data.size()!=0){
			linear.removeAllViews();
			for(int i = 0; i<data.size();i++){
				@SuppressWarnings("static-access")
				final List<PathMap> list = data.get(i).getList("List", PathMap.class);
				// Sections whose List is empty get no title row.
				if(list.size()!=0){
					final String Title = data.get(i).getString("Title");
					View titleView = View.inflate(getActivity(), R.layout.item_front_discuss_title, null);
					TextView tv_title = ViewHolder.get(titleView, R.id.tv_title);
					tv_title.setText(Title);
					//添加
					linear.addView(titleView);
					for(int j = 0; j<list.size();j++){
						// Copied into a final local so that each click listener opens the entry it
						// was created for.
						final int index = j;
						View contentView = View.inflate(getActivity(), R.layout.item_front_discuss_content, null);
						TextView tv_content = ViewHolder.get(contentView, R.id.tv_content);
						TextView tv_num = ViewHolder.get(contentView, R.id.tv_num);
						tv_content.setText(list.get(j).getString("Title"));
						tv_num.setText(list.get(j).getString("ReplyCount"));
						// The title is kept as the view's tag and read back in onClick as the next
						// screen's title.
						contentView.setTag(list.get(j).getString("Title"));
						linear.addView(contentView);
						contentView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("title", v.getTag().toString());
								bundle.putString("ForumId", list.get(index).getString("ForumId"));
								startActivity(new Intent(getActivity(),FrontDiscussListActivity.class).putExtras(bundle));
							}
						});
						
					}
				}
			}
		}
		
	}
	@Override
	public int bindLayout() {
		return R.layout.fragment_front_discuss;
	}

	@Override
	public void initView(View view) {
		TextView title_head = (TextView) mContextView.findViewById(R.id.head_title);
    	title_head.setText("讨论");
		// Cast to MainActivity, so this fragment can only be hosted by that activity.
		base = (MainActivity)getActivity();
		linear = (LinearLayout) mContextView.findViewById(R.id.linear);
	}
	
	
	@Override
	public void doBusiness(Context mContext) {
		getInfor();
	}

}
