/*
 * Shows a web page under a header title, both taken from the launching intent: the "content" extra
 * is the URL to load and the "title" extra is the heading. AgentAuthActivity opens its agreement
 * page this way.
 */
package com.lanterix.tanghulu.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.quanotra.core.EventWebView;

import org.nutz.lang.Strings;

public class AboutUsActivity extends JRToneBaseActivity {

	@Override
	public int bindLayout() {
		return R.layout.activity_about_us;
	}

	@Override
	public void findViews(View view) {
		findViews();
	}

	private void findViews() {
		showBackBtn();
		EventWebView webview = (EventWebView) findViewById(R.id.aboutushtml);
		String viewURL = getIntent().getStringExtra("content");
		// A missing or blank URL skips loading, so the web view stays empty.
		if (!Strings.isBlank(viewURL)) {
			webview.loadUrl(viewURL);
		}
	}

	@Override
	public String getHeadTitle() {
		String title = getIntent().getStringExtra("title");
		// Only a missing extra falls back to the default title; an empty string is used as given.
		if (title == null) {
			title = "关于我们";
		}
		return title;
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

	@Override
	public void doBusiness(Context mContext) {
	}
}
