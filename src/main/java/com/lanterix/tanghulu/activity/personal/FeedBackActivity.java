/*
 * Collects free-text feedback and posts it to "/Feedback/Add" when the submit button is pressed.
 * The framework's findViews(View) hook hands off to the private findViews, which looks up the
 * fields and wires the submit button. doSubmit runs only for non-empty text. A successful reply
 * shows a toast and closes the screen; a failure shows the server's Message field or the error's
 * own message.
 */
package com.lanterix.tanghulu.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;

public class FeedBackActivity extends JRToneBaseActivity {
	private EditText et;
	private TextView tv;
	int MAX_LENGTH = 140;
	
	@Override
	public int bindLayout() {
		return R.layout.activity_feed_back;
	}

	@Override
	public void findViews(View view) {
		findViews();
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	public String getHeadTitle() {
		return "意见反馈";
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

	/**
	 * Must run after the layout is inflated, since et and tv are looked up here and both the click
	 * handler and doSubmit dereference et.
	 */
	private void findViews(){
		showBackBtn();
		et = (EditText)findViewById(R.id.et);
		tv = (TextView)findViewById(R.id.tv);
		et.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart,selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				this.temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Only an empty string is rejected; whitespace-only text such as "  " passes and
				// is submitted as is.
				if(et.getText().toString().isEmpty()){
					showToast("请输入反馈意见");
				}else{
					doSubmit();
				}
			}
		});
	}
	
	protected void doSubmit() {
		// Starts from the base activity's post arguments and adds the content and device keys to
		// that same map.
		PathMap map = getPostArgs();
		map.put("content", et.getText().toString()); 
		map.put("device", "android"); 
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Feedback/Add", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap result) {
				showToast("提交成功");
				finish();
			}

			@Override
			public void fail(HttpError error) {
				// The error response body is read as a PathMap so that a server-supplied Message
				// field is shown first; if that key is absent, error.getMessage() is used instead.
				PathMap map = new PathMap(error.getResponse());
				showToast(map.getString("Message", error.getMessage()));
			}
		});
	}

}
