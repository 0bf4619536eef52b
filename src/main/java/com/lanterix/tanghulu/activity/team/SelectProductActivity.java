/*
 * Fetches a list of documents and shows each one as a RadioButton followed by a 1-pixel divider.
 * It then records the chosen document's id and name and returns them to the caller with result
 * code 11. Each button's id equals its index in list, which is how onCheckedChanged maps the
 * checked button back to its entry. A successful reload clears both list and the group before
 * refilling them, so the indices stay aligned.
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

public class SelectProductActivity extends JRToneBaseActivity {

	@Override
	public int bindLayout() {
		return R.layout.activity_select_product;
	}

	private RadioGroup radiogroup;
/**
 * The last selection; both stay empty until a button is checked.
 */
private String id="";
private String name="";
	
	@Override
	public void findViews(View view) {
		showBackBtn();
		showSaveBtn("确定");
		findViewById(R.id.head_btn_save).setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Confirming is blocked only while both fields are empty.
				if (id.isEmpty()&&name.isEmpty()) {
					showToast("请选择意向产品");
				}else {
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					// Sends the selection back with result code 11 and closes the screen through
					// onBackPressed.
					setResult(11, intent);
					onBackPressed();
				}
				
			}
		});
		
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
	}
	List<PathMap> list=new ArrayList<>();
	@Override
	public void doBusiness(Context mContext) {
		getInfor();
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			// checkedId is the index given in init. Dividers are plain Views with no id and cannot
			// be checked.
			id=	list.get(checkedId).getString("Document/DocumentId");
			name=list.get(checkedId).getString("Document/Name");
			}
		});
	}

	private void getInfor() {
		HttpKit.create(PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Document/GetList",null, new HttpPathMapResp() {
			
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
		return "选择产品";
	}

	/**
	 * Each entry adds two children, a button and a divider, so a button's child position is 2*i
	 * while its id is i. For example, the third document is child 4 with id 2. The tag holds the
	 * DocumentId, but the selection is read from list.
	 */
	private void init() {
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < list.size(); i++) {
			RadioButton rbtn= (RadioButton) View.inflate(this,R.layout.item_select_product, null);
			rbtn.setId(i);
			rbtn.setGravity(Gravity.LEFT);
			rbtn.setLayoutParams(params);
			rbtn.setText(list.get(i).getString("Document/Name"));
			rbtn.setTag(list.get(i).getString("Document/DocumentId"));
			// 将RadioButton添加到RadioGroup中  
			radiogroup.addView(rbtn);
			View view=new View(this);
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundColor(Color.parseColor("#dedfe0"));
			radiogroup.addView(view);
		}

	}

}
