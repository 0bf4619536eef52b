/*
 * Fetches the first page of up to 20 contracts for the product id passed as "DocumentId" and shows
 * one radio button per contract number. On confirm it returns the checked number as "id" with
 * result code 112. The checked button's id is the row's index in list, which ties the radio group
 * to the fetched rows.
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

/**
 * Picks one of the user's contracts for the product "DocumentId" and returns its number as "id".
 */
public class SelectContractActivity extends JRToneBaseActivity {

	private RadioGroup radiogroup;
	/**
	 * Empty until a button is checked; confirming while it is blank only shows a toast.
	 */
	private String id = "";
	List<PathMap> list = new ArrayList<>();

	@Override
	public int bindLayout() {
		return R.layout.activity_select_product;
	}

	@Override
	public void findViews(View view) {
		showBackBtn();
		showSaveBtn("确定");
		findViewById(R.id.head_btn_save).setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				if (Strings.isBlank(id)) {
					showToast("请选择合同");
				} else {
					// Result code 112 marks a contract pick, as 111 marks a team pick.
					setResult(112, new Intent().putExtra("id", id));
					onBackPressed();
				}
			}
		});
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
	}

	@Override
	public void doBusiness(Context mContext) {
		getInfor();
		// Set after the request is sent; the reply comes back later on the UI thread, so the
		// listener is in place before any button exists.
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is a row index, e.g. checking the third button gives 2 and reads
				// list.get(2).
				id = list.get(checkedId).getString("ContractNumber");
			}
		});
	}

	private void getInfor() {
		PathMap map = getArgs();
		map.put("DocumentId", getIntent().getStringExtra("DocumentId"));
		map.put("Page", 1);
		// Only the first 20 contracts are fetched; there is no paging here.
		map.put("PageSize", 20);
		HttpKit.create(PLATFORM.OTHER).setHeader(getHeader()).get(this, "/Document/ContractList", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						list.clear();
						// Clears old buttons before rebuilding, so ids from 0 match the new list.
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
		return "选择合同";
	}

	private void init() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < list.size(); i++) {
			RadioButton rbtn = (RadioButton) View.inflate(this, R.layout.item_select_product, null);
			// The button id is the row index, which onCheckedChanged reads back.
			rbtn.setId(i);
			rbtn.setGravity(Gravity.LEFT);
			rbtn.setLayoutParams(params);
			rbtn.setText(list.get(i).getString("ContractNumber"));
			radiogroup.addView(rbtn);
			// Each button is followed by a 1-pixel divider with no id set, so only buttons map to
			// rows.
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundColor(Color.parseColor("#dedfe0"));
			radiogroup.addView(view);
		}
	}
}
