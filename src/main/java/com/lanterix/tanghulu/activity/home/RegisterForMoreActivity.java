/*
 * Second registration step: shows the masked number the SMS code went to, runs a resend countdown,
 * and collects the code, a password and a nickname. On submit the password length is checked, then
 * blank fields; after that the server is asked whether the nickname is taken. A free nickname
 * leads to a POST of all four values to /Account/Register. A successful registration stores the
 * returned user data, the credentials and the logon flag in UserInfor, opens MainActivity and
 * finishes. The countdown uses a Timer whose task posts messages to a main-thread Handler, and
 * that Handler updates the resend label.
 */
package com.lanterix.tanghulu.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.personal.AboutUsActivity;
import com.lanterix.tanghulu.entity.UserInfor;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.nutz.lang.Strings;

public class RegisterForMoreActivity extends JRToneBaseActivity {
	/**
	 * Phone number from the "tele" extra, used for the masked notice, the registration and
	 * resends.
	 */
	private String tele;
	private EditText et_code, et_pwd, et_nick;
	private TextView tv_code, tv_notice;
	/**
	 * Countdown value, read by the timer thread and displayed and decremented by the handler on
	 * the main thread.
	 */
	private int secondsLeft = CODE_TIME;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may update tv_code.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				// Shows the value, then lowers it. Example: starting at 3, ticks show 3, 2, 1 and
				// 0; the value is then -1, so the next tick sends 2.
				tv_code.setText("重新获取(" + secondsLeft--
						+ ")");

			} else {
				tv_code.setText("重新获取");
				// Reset before stopping, so the next countdown starts from CODE_TIME again.
				secondsLeft = CODE_TIME;
				stopTimer();
			}
			super.handleMessage(msg);
		};

	};
	/**
	 * Created eagerly, so the first startTimer reuses this pair. stopTimer nulls both, and a later
	 * startTimer builds new ones because a cancelled Timer or TimerTask cannot be scheduled again.
	 */
	Timer mTimer = new Timer();
	TimerTask mTimerTask = new TimerTask() {
		public void run() {

			Message message = new Message();
			if (secondsLeft >= 0) {
				message.what = 1;
			} else {
				message.what = 2;
			}
			handler.sendMessage(message);
		}
	};

	@Override
	public int bindLayout() {
		return R.layout.activity_register_for_more;
	}

	@Override
	public void findViews(View view) {
		findViews();
	}

	@Override
	public void doBusiness(Context mContext) {
		// The countdown starts as soon as the screen opens; in RegisterActivity this screen is
		// opened only after SendPhoneCode succeeded.
		showToast("短信发送成功");
		startTimer();
	}

	@Override
	public String getHeadTitle() {
		return "登录/注册";
	}

	@Override
	public void getBundle(Bundle bundle) {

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

	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				public void run() {

					Message message = new Message();
					if (secondsLeft >= 0) {
						message.what = 1;
					} else {
						message.what = 2;
					}
					handler.sendMessage(message);
				}
			};
		}

		// First tick after one second, then one tick every second.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 1000, 1000);
	}

	private void findViews() {
		showBackBtn();
		tele = getIntent().getStringExtra("tele");
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_nick = (EditText) findViewById(R.id.et_nickname);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkInput())
					doRegister();
			}
		});
		findViewById(R.id.xiyiclick).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
						intent.putExtra("content", Apps.apiUrl() + "/docs/user.html");
						intent.putExtra("title", "用户协议");
						startActivity(intent);
					}
				});

		tv_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A resend happens only when the label reads exactly the idle text, that is after
				// the countdown ended; taps during the countdown are ignored.
				if (tv_code.getText().toString().equals("重新获取")) {

					startTimer();
					sendCode();
				}

			}
		});

		// mask the middle four digits of the phone number
		tv_notice
				.setText("已向您的手机号"
						+ tele.substring(0, 3) + "****" + tele.substring(7) + "发送了短信验证码,验证为本人使用");
	}

	protected void doRegister() {
		// The POST args are filled now and reused unchanged by the register call if the nickname
		// is free.
		final PathMap map = getPostArgs();
		map.put("phone", tele);
		map.put("password", et_pwd.getText().toString());
		map.put("code", et_code.getText().toString());
		map.put("name", et_nick.getText().toString());
		// Checks the code, then the password, then the nickname; the first blank one shows its
		// toast and stops the submit.
		if (Strings.isBlank(map.getString("code")))
			showToast("验证码不能为空");
		else if (Strings.isBlank(map.getString("password")))
			showToast("密码不能为空");
		else if (Strings.isBlank(map.getString("name")))
			showToast("昵称不能为空");
		else {
			// Asks whether the nickname is taken before registering; a true Data keeps the user
			// here with a toast.
			HttpKit.create(HttpKit.PLATFORM.OTHER).get("/Account/IsNameExist",
					PathMap.one("name", et_nick.getText().toString()), new HttpPathMapResp() {

						@Override
						public void success(PathMap response) {
							if (response.getBoolean("Data")) {
								showToast("昵称已被占用，请重新输入");
							} else {
								// 注册
								HttpKit.create(HttpKit.PLATFORM.OTHER).post(RegisterForMoreActivity.this, "/Account/Register", map, new HttpPathMapResp() {

									@Override
									public void success(PathMap response) {
										PathMap data = response.getPathMap("Data");
										try {
											// A JSONException is only printed, and the setters
											// below still run.
											UserInfor.getInstance().setUserInforJson(getApplicationContext(), data);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// Stores the id, token and cover from Data and the locally
										// typed number, password and nickname, then marks the user
										// as logged on.
										UserInfor.getInstance().setUserID(getApplicationContext(), data.getString("UserId"));
										UserInfor.getInstance().setUserTele(getApplicationContext(), tele);
										UserInfor.getInstance().setUserPwd(getApplicationContext(), et_pwd.getText().toString());
										UserInfor.getInstance().setUserToken(getApplicationContext(), data.getString("Token"));
										UserInfor.getInstance().setUserNickName(getApplicationContext(), et_nick.getText().toString());
										UserInfor.getInstance().setUserThumb(getApplicationContext(), data.getString("Cover"));
										UserInfor.getInstance().setLogonStatus(getApplicationContext(), true);
										startActivity(new Intent(getApplicationContext(), MainActivity.class));
										// Finishing keeps this step from staying behind
										// MainActivity.
										finish();
									}

									@Override
									public void fail(HttpError error) {
										PathMap map = new PathMap(error.getResponse());
										showToast(map.getString("Message", error.getMessage()));
									}
								});
							}
						}

						@Override
						public void fail(HttpError error) {

						}
					});
		}
	}

	protected boolean checkInput() {
		boolean flag = true;
		// The password must be 6 to 16 characters inclusive, so 5 or 17 are rejected. This runs
		// before doRegister, so an empty password gets the length message.
		if (et_pwd.getText().toString().length() < 6
				|| et_pwd.getText().toString().length() > 16) {
			showToast("密码长度有误!");
			flag = false;
		}
		return flag;
	}

	protected void sendCode() {
		PathMap map = getArgs();
		map.put("phone", tele);
		// Uses the same endpoint as the first step; the click handler has already restarted the
		// countdown whatever the outcome.
		HttpKit.create(HttpKit.PLATFORM.OTHER).get(this, "/Phone/SendPhoneCode", map, new HttpPathMapResp() {

					@Override
					public void success(PathMap response) {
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
