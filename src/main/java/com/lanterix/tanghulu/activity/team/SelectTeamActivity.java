/*
 * Lists the groups tied to a document and adds a fixed "个人报单" option after them. It returns the
 * chosen group id and title with result code 111. The GET sends documentId from the launching
 * intent and asks for page 1 with 20 items. Button ids equal their list index, and the extra
 * option takes id list.size(), which is how onCheckedChanged tells the extra option apart from
 * real groups. Choosing the extra option sets id to "" and name to "个人报单", so it passes the
 * confirm check.
 */
package com.lanterix.tanghulu.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpKit.PLATFORM;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;

import java.util.ArrayList;
import java.util.List;

import org.nutz.lang.Strings;

public class SelectTeamActivity extends JRToneBaseActivity {

	@Override
	public int bindLayout() {
		return R.layout.activity_select_product;
	}

	private RadioGroup radiogroup;
	private String id = "";
	private String name = "";

	@Override
	public void findViews(View view) {
		showBackBtn();
		showSaveBtn("确定");
		findViewById(R.id.head_btn_save).setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Only name is tested because the extra option has an empty id but a non-blank
				// name.
				if (Strings.isBlank(name)) {
					showToast("请选择关联队伍");
				} else {
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					setResult(111, intent);
					onBackPressed();
				}

			}
		});

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
	}

	List<PathMap> list = new ArrayList<>();

	@Override
	public void doBusiness(Context mContext) {
		getInfor();
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// With three groups, ids 0 to 2 read from list and id 3 is the extra option.
				if (checkedId < list.size()) {
					id = list.get(checkedId).getString("Group/GroupId");
					name = list.get(checkedId).getString("Group/Title");
				} else {
					id = "";
					name = "个人报单";
				}
			}
		});
	}

	/**
	 * page stays at 1 here, so only the first 20 groups are requested.
	 */
	int page = 1;

	private void getInfor() {
		// Starts from the base arguments and adds the document and paging keys.
		PathMap map = getArgs();
		map.put("documentId", getIntent().getStringExtra("DocumentId"));
		map.put("Page", page);
		map.put("PageSize", 20);
		HttpKit.create(PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Group/DocumentGroupSimpleList", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						list.clear();
						radiogroup.removeAllViews();
						list.addAll(result.getList("Data", PathMap.class));
						init();
					}

					@Override
					public void fail(HttpError error) {
						showToast(error);
					}
				});
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

	@Override
	public String getHeadTitle() {
		return "选择队伍";
	}

	private void init() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Each group adds a button and a divider, as in the product picker.
		for (int i = 0; i < list.size(); i++) {
			RadioButton rbtn = (RadioButton) View.inflate(this, R.layout.item_select_product, null);
			rbtn.setId(i);
			rbtn.setGravity(Gravity.LEFT);
			rbtn.setLayoutParams(params);
			rbtn.setText(list.get(i).getString("Group/Title"));
			rbtn.setTag(list.get(i).getString("Group/GroupId"));
			// 将RadioButton添加到RadioGroup中
			radiogroup.addView(rbtn);
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundColor(Color.parseColor("#dedfe0"));
			radiogroup.addView(view);
		}
		// The extra option is added after the loop with id list.size(), so it always sits one past
		// the last group. With an empty list it is the only button, with id 0.
		RadioButton rbtn = (RadioButton) View.inflate(this, R.layout.item_select_product, null);
		rbtn.setId(list.size());
		rbtn.setGravity(Gravity.LEFT);
		rbtn.setLayoutParams(params);
		rbtn.setText("个人报单");
		rbtn.setTag("");
		// 将RadioButton添加到RadioGroup中
		radiogroup.addView(rbtn);
		View view = new View(this);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		view.setBackgroundColor(Color.parseColor("#dedfe0"));
		radiogroup.addView(view);
	}

}
