/*
 * Resets the password for the phone number passed in the "tele" intent extra, using an SMS code
 * and a new password. On entry the screen starts a countdown: a Timer task on a background thread
 * posts a message each second to the main-thread handler, which relabels tv_code and finally stops
 * the timer. Tapping tv_code when its label is idle restarts the countdown and requests a new
 * code. Submitting checks the password length and posts phone, password and code; on success it
 * saves the password locally and closes.
 */
package com.lanterix.tanghulu.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.entity.UserInfor;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPwdActivity extends JRToneBaseActivity {

	private TextView tv_code, tv_notice;
	private EditText et_code, et_pwd;
	private final String URL_FORGET = "/Account/ResetPassword";
	/**
	 * Each tick shows the current value and then decrements it. With CODE_TIME = 2, the labels
	 * read (2), (1) and (0), and the next tick sees -1 and restores the idle label.
	 */
	private int countdown = CODE_TIME;// 60s的倒计时
	private String tele;

	/**
	 * Runs on the main thread, so it may touch tv_code. what == 1 shows the remaining seconds and
	 * then decrements; any other value restores the idle label, resets countdown to CODE_TIME
	 * and stops the timer.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				tv_code.setText("重新获取(" + countdown-- + ")");
			} else {
				tv_code.setText("重新获取");
				countdown = CODE_TIME;
				stopTimer();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * stopTimer nulls both fields so that startTimer builds a new pair, because a cancelled Timer
	 * or TimerTask cannot be scheduled again.
	 */
	Timer mTimer = new Timer();
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			if (countdown >= 0) {
				message.what = 1;
			} else {
				message.what = 2;
			}
			handler.sendMessage(message);
		}
	};

	@Override
	public int bindLayout() {
		return R.layout.activity_reset_pwd;
	}

	@Override
	public void findViews(View view) {
		findViews();
	}

	/**
	 * No code is requested here; this only shows the sent notice and starts the countdown.
	 */
	@Override
	public void doBusiness(Context mContext) {
		showToast("短信发送成功");
		startTimer();
	}

	@Override
	public String getHeadTitle() {
		return "重置密码";
	}

	@Override
	public void getBundle(Bundle bundle) {

	}

	/**
	 * The countdown ends with the screen, so its timer no longer ticks for a closed one.
	 */
	@Override
	protected void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * The first tick comes after one second, then one arrives each second. Scheduling a task that
	 * is already scheduled throws, so this is only safe while both fields are null or unused.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					if (countdown >= 0) {
						message.what = 1;
					} else {
						message.what = 2;
					}
					handler.sendMessage(message);
				}
			};
		}
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 1000, 1000);
	}

	private void findViews() {
		showBackBtn();
		tele = this.getIntent().getStringExtra("tele");
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_notice = (TextView) findViewById(R.id.tv_notice);

		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					doReset();
				}
			}
		});
		tv_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label acts as the guard: it reads exactly the idle text only after the
				// handler has stopped the timer, so a running countdown is never restarted.
				if (tv_code.getText().toString().equals("重新获取")) {
					// 倒计时
					startTimer();
					// 发送码
					sendCode();
				}
			}
		});
		// Masks characters 3 to 6, so "13812345678" becomes "138****5678". tele must be non-null
		// and at least 7 characters long.
		tv_notice.setText("已向您的手机号" + tele.substring(0, 3) + "****" + tele.substring(7) + "发送了短信验证码,验证为本人使用");

	}

	protected void doReset() {
		PathMap map = getPostArgs();
		map.put("phone", tele);
		map.put("password", et_pwd.getText().toString());
		map.put("code", et_code.getText().toString());
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, URL_FORGET, map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				// The new password is stored only after the server accepts it.
				UserInfor.getInstance().setUserPwd(getApplicationContext(), et_pwd.getText().toString());
				showToast("修改成功");
				finish();
			}

			@Override
			public void fail(HttpError error) {
				// Shows the "Message" field of the error body if there is one, and otherwise the
				// HTTP error's own message.
				PathMap map = new PathMap(error.getResponse());
				showToast(map.getString("Message", error.getMessage()));
			}
		});
	}

	protected boolean checkInput() {
		// Only the password is checked here, and it must be 8 to 16 characters inclusive. An empty
		// code still gets posted.
		if (et_pwd.getText().toString().length() < 8 || et_pwd.getText().toString().length() > 16) {
			showToast("密码长度有误!");
			return false;
		}
		return true;
	}

	protected void sendCode() {
		PathMap map = getArgs();
		map.put("phone", tele);
		HttpKit.create(HttpKit.PLATFORM.OTHER).get(this, "/Phone/SendPhoneCode", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				showToast("发送成功");
			}

			@Override
			public void fail(HttpError error) {
				PathMap map = new PathMap(error.getResponse());
				showToast(map.getString("Message", error.getMessage()));
			}
		});
	}
}
