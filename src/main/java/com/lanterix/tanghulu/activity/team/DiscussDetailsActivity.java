/*
 * Shows one forum post followed by its replies and lets the viewer reply or edit their own
 * content. When their user id equals the adminId passed in, they can also lock, delete or pin the
 * post. doBusiness starts a chain of requests: getInfor loads the post into data, and only in its
 * success callback calls setText and then getList. getList appends replies to ReplyList and has
 * initList build one row for the post plus one per reply in linear. PostId is sent with every
 * request, and the admin buttons are toggled at once while the author-only edit button waits for
 * the post detail.
 */
package com.lanterix.tanghulu.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.Utils;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class DiscussDetailsActivity extends JRToneBaseActivity implements View.OnClickListener {
	private String PostId="";
	private LinearLayout linear;
	private int page=1;
	/**
	 * Empty until getInfor succeeds; the post row in initList and the edit button's title and
	 * content extras all read it.
	 */
	private PathMap data = new PathMap();
	private List<PathMap> ReplyList = new ArrayList<PathMap>();
	/**
	 * Raw semicolon-separated PicUrl of the post, copied by initList and forwarded as the imgs
	 * extra to the editor; it stays empty when the post has no pictures.
	 */
	private String pics="";
	private String adminId="";
	@Override
	public int bindLayout() {
		return R.layout.activity_discuss_details;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		
		linear = (LinearLayout) findViewById(R.id.linear);
		
		findViewById(R.id.btn_op).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.btn_lock).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.btn_top).setOnClickListener(this);
	}

	private void show(int id) {
		findViewById(id).setVisibility(View.VISIBLE);
	}
	private void hide(int id) {
		findViewById(id).setVisibility(View.GONE);
	}

	@Override
	public void doBusiness(Context mContext) {
		getInfor();
		// getInfor is asynchronous, so this check runs before the post arrives; it depends only on
		// the adminId extra and the stored user id.
		if(adminId.equals(UserInfor.getInstance().getUserID(this))){
			show(R.id.btn_lock);
			show(R.id.btn_delete);
			show(R.id.btn_top);
		}else{
			hide(R.id.btn_lock);
			hide(R.id.btn_delete);
			hide(R.id.btn_top);
		}
	}

	//获取最新回复
	private void getList() {
		// Requests one page of replies for PostId; results are appended to ReplyList rather than
		// replacing it, and initList then renders the post row plus the whole list.
		PathMap map = getArgs();
		map.put("postId",PostId);
		map.put("page",page);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Forum/ReplyList", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				ReplyList.addAll(result.getList("Data",PathMap.class));
				initList();
			}
			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}
	@SuppressLint("NewApi")
	protected void initList() {
		// Index -1 stands for the post itself, read from data, so the loop yields ReplyList.size()
		// + 1 rows; for 3 replies it runs i = -1, 0, 1, 2.
		for(int i=-1;i<ReplyList.size();i++){
			View view=View.inflate(this, R.layout.item_discuss_details, null);
			PathMap map = new PathMap();
			if(i<0){
				map = data;
			}else{
				map = ReplyList.get(i);
			}
			LinearLayout linear_imgs=(LinearLayout)view.findViewById(R.id.linear_imgs);
			CircularImage bigthumb=(CircularImage) view.findViewById(R.id.bigthumb);
			TextView tv_name=(TextView)view.findViewById(R.id.tv_name);
			TextView tv_vip=(TextView)view.findViewById(R.id.tv_vip);
			TextView tv_floor=(TextView)view.findViewById(R.id.tv_floor);
			TextView tv_time=(TextView)view.findViewById(R.id.tv_time);
			TextView tv_content=(TextView)view.findViewById(R.id.tv_content);
			TextView tv_answer=(TextView)view.findViewById(R.id.tv_answer);
			TextView tv_edit=(TextView)view.findViewById(R.id.tv_edit);
			TextView tv_reply=(TextView)view.findViewById(R.id.tv_reply);
			//头像
			if(map.getString("User/Cover")!=null&&!map.getString("User/Cover").isEmpty()){
				// The avatar is loaded only when User/Cover is non-empty, leaving the layout's own
				// image otherwise.
				ImageLoader.getInstance().displayImage(Apps.imageUrl(map.getString("User/Cover")),bigthumb);
			}
			//姓名
			tv_name.setText(map.getString("User/NickName"));
			//VIP等级
			tv_vip.setText("LV"+map.getString("User/VipLevel"));
			//回复时间
			tv_time.setText(map.getString("User/UpdateTime"));
			//内容ID
			tv_answer.setTag(map.getString("ReplyId"));
			tv_edit.setTag(map.getString("ReplyId"));
			// Every row starts with the reply link visible and edit hidden; only a reply written
			// by the current user swaps them further down.
			tv_answer.setVisibility(View.VISIBLE);
			tv_edit.setVisibility(View.GONE);
			if(i<0){
				tv_content.setText(map.getString("Intro"));
				tv_floor.setText("楼主");
				//图片列表
				int width = Utils.getScreenWidth(this) / 4;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
				params.rightMargin = Utils.dip2px(this, 10);
				//帖子内容图片
				if(!(map.getString("PicUrl")==null||map.getString("PicUrl").isEmpty())){
					// Each semicolon-separated entry becomes one thumbnail; "a.jpg;b.jpg" gives
					// two, and tapping the second passes pos 1 together with the full PicUrl
					// string as urls.
					String[] imgs=map.getString("PicUrl").split(";");
					pics=map.getString("PicUrl");
					for(int j=0;j<imgs.length;j++){
						// A final copy of j, so each click listener keeps its own index.
						final int pos=j;
						ImageView image = new ImageView(this);
						image.setLayoutParams(params);
						image.setBackgroundResource(R.drawable.image_bg);
						image.setScaleType(ImageView.ScaleType.FIT_XY);
						image.setTag(map.getString("PicUrl"));
						ImageLoader.getInstance().displayImage(Apps.imageUrl(imgs[j]), image);
						linear_imgs.addView(image);
						image.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(), GoodsBrowseActivity.class);
								intent.putExtra("pos", pos);
								intent.putExtra("content", data.getString("Title"));
								intent.putExtra("urls", v.getTag().toString());
								startActivity(intent);
							}
						});	
					}
				}
			}else{
				PathMap ReplyVal=map.getPathMap("ReplyVal");
				if(!(ReplyVal==null||ReplyVal.isEmpty())){
					// A reply to another reply shows a prefix built from the quoted reply's floor
					// number and nickname.
					tv_reply.setText("回复"+ReplyVal.getString("Floor")+"# "+ReplyVal.getString("User/NickName"));
				}
				// Reply rows take their text from Title, while the post row uses Intro.
				tv_content.setText(map.getString("Title"));
				tv_floor.setText(map.getString("Floor")+"楼");
				if(map.getString("User/UserId").equals(UserInfor.getInstance().getUserID(this))){
					tv_answer.setVisibility(View.GONE);
					tv_edit.setVisibility(View.VISIBLE);
				}
			}
			//VIP等级
			int level=map.getInt("User/VipLevel");
			if(level<2){
				tv_vip.setBackgroundResource(R.drawable.vip2);
			}else if(level<10){
				tv_vip.setBackgroundResource(R.drawable.vip10);
			}else if(level<15){
				tv_vip.setBackgroundResource(R.drawable.vip15);
			}else{
				tv_vip.setBackgroundResource(R.drawable.vip_morethan_15);
				tv_vip.setTextColor(Color.parseColor("#ffeb00"));
			}
			linear.addView(view);
			tv_answer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					bundle.putString("PostId", PostId);
					// The tag holds the row's ReplyId; when it is null an empty ReplyId is sent,
					// the same value btn_submit uses for a reply to the post itself.
					if(v.getTag()!=null){
						bundle.putString("ReplyId", v.getTag().toString());
					}else{
						bundle.putString("ReplyId", "");
					}
					startActivity(new Intent(getApplicationContext(), AddReplyActivity.class).putExtras(bundle));
				}
			});
			tv_edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					bundle.putString("PostId", PostId);
					bundle.putString("ReplyId", (String) v.getTag());
					startActivity(new Intent(getApplicationContext(), EditReplyActivity.class).putExtras(bundle));
				}
			});
		}
	}
	private void getInfor() {
		PathMap map = getArgs();
		map.put("postId",PostId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Forum/PostDetail", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				// data is replaced before setText runs and before getList leads to initList, since
				// both read it.
				data=result.getPathMap("Data");
				setText();
				getList();
			}
			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}
	protected void setText() {
		setHeadTitle(data.getString("Title"));
		setTVText(R.id.tv_name, data.getString("Title"));
		setTVText(R.id.tv_num, data.getString("ReplyCount"));
		// The post's author gets the edit button; other users also lose the whole relative_top
		// area unless they match adminId.
		if(data.getString("User/UserId").equals(UserInfor.getInstance().getUserID(this))){
			show(R.id.btn_edit);
		}else{
			if(!adminId.equals(UserInfor.getInstance().getUserID(this))){
				hide(R.id.relative_top);
			}
			hide(R.id.btn_edit);
		}
	}
	@Override
	public String getHeadTitle() {
		return "";
	}

	@Override
	public void getBundle(Bundle bundle) {
		// PostId keys every request in this screen, and adminId decides whether the lock, delete
		// and top buttons appear.
		PostId=getIntent().getStringExtra("PostId");
		adminId=getIntent().getStringExtra("adminId");
	}
	public void onClick(View v) {
		Bundle bundle=new Bundle();
		switch (v.getId()) {
		case R.id.btn_submit:
			bundle.putString("PostId", PostId);
			bundle.putString("ReplyId", "");
			startActivity(new Intent(getApplicationContext(), AddReplyActivity.class).putExtras(bundle));
			break;
		case R.id.btn_op:
			showView(R.id.linear_op);
			break;
		case R.id.btn_lock:
			lock();
			break;
		case R.id.btn_delete:
			delete();
			break;
		case R.id.btn_top:
			top();
			break;
		case R.id.btn_edit:
			bundle.putString("PostId", PostId);
			// The editor is prefilled from data and pics, so it receives the title, body and
			// picture list as they were loaded.
			bundle.putString("title", data.getString("Title"));
			bundle.putString("content", data.getString("Intro"));
			bundle.putString("imgs", pics);
			startActivity(new Intent(getApplicationContext(), EditDiscussActivity.class).putExtras(bundle));
			break;
		default:
			break;
		}
	}
	
	private void lock() {
		PathMap map = getArgs();
		map.put("postId",PostId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Forum/LockPost", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				showToast("锁帖成功");
			}
			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}
	private void delete() {
		PathMap map = getArgs();
		map.put("postId",PostId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Forum/HidePost", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				showToast("删除成功");
				// Delete closes the screen after its toast, while lock and top leave it open.
				finish();
			}
			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}
	private void top() {
		PathMap map = getArgs();
		map.put("postId",PostId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Forum/TopPost", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				showToast("置顶成功");
			}
			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}

}
