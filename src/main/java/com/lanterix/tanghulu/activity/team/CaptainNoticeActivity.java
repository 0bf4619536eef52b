/*
 * Shows a notice page in a WebView that the user must accept before creating a team. Refusing
 * closes the screen; agreeing opens CreateTeamActivity and then closes this one. When the intent
 * carries a url extra, that page is shown instead, with a back button and without the
 * accept/refuse bar.
 */
package com.lanterix.tanghulu.activity.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bririvo.kits.Apps;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;

public class CaptainNoticeActivity extends JRToneBaseActivity {

	private WebView webview;
	String url = Apps.apiUrl() + "/docs/teamleader.html";

	@Override
	public int bindLayout() {
		return R.layout.activity_captain_notice;
	}

	@Override
	public void findViews(View view) {
		webview = (WebView) findViewById(R.id.webview);
		findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),
						CreateTeamActivity.class));
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void doBusiness(Context mContext) {
		// The default page path contains "leader", so the title from getHeadTitle stays. A page
		// passed in without that word gets the alternative title.
		if (!url.contains("leader")) {
			setHeadTitle("队员须知");
		}
		webview.getSettings().setJavaScriptEnabled(true);
		// Every link the page follows is loaded inside this WebView and reported as handled.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(
					android.webkit.WebView view, String url) {
				view.loadUrl(url);
				return true;
			};
		});
		webview.loadUrl(url);
	}

	@Override
	public String getHeadTitle() {
		return "队长须知";
	}

	@Override
	public void getBundle(Bundle bundle) {
		if (getIntent().getStringExtra("url") != null) {
			showBackBtn();
			findViewById(R.id.bottom).setVisibility(View.GONE);
			url = getIntent().getStringExtra("url");
		}
	}

}
