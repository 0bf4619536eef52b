/*
 * Personal-centre screen: on every resume it fetches the user's details and logs in again with the
 * stored phone and password, then fills the nickname, level badge, points, avatar and
 * agent-authentication button from the two replies. Taps on the screen's items open other screens,
 * and some of them pass along maps kept from those replies, so the friend and auth entries only
 * carry data once the login reply has arrived. Tapping the avatar runs the image picker, uploads
 * the chosen picture, then submits the returned path as the new cover and updates the locally
 * stored user JSON. Picker results reach the fragment through onActivityResult, which hands them
 * on to the picker.
 */
package com.lanterix.tanghulu.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpFile;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.home.RegisterActivity;
import com.lanterix.tanghulu.activity.personal.AboutUsActivity;
import com.lanterix.tanghulu.activity.personal.ActiveActivity;
import com.lanterix.tanghulu.activity.personal.AgentAuthActivity;
import com.lanterix.tanghulu.activity.personal.MoreSettingActivity;
import com.lanterix.tanghulu.activity.personal.MyFeeActivity;
import com.lanterix.tanghulu.activity.personal.MyFriendActivity;
import com.lanterix.tanghulu.activity.personal.MyOrderListActivity;
import com.lanterix.tanghulu.activity.personal.MyPreActivity;
import com.lanterix.tanghulu.activity.personal.PersonalActivity;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.fragment.base.BaseFragment;
import com.lanterix.tanghulu.utils.PictureUtil;
import com.lanterix.tanghulu.utils.VIImagePicker;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.json.JSONException;

public class PersonalFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Avatar view; it shows a picked bitmap at once, before the upload finishes, and is reloaded
	 * from the Cover URL whenever the detail reply arrives.
	 */
	CircularImage bigthumb;

	/**
	 * Authentication sub-map from the last login reply; it is only replaced when the reply carries
	 * a non-empty one.
	 */
	private PathMap authMap = new PathMap();
	/**
	 * Whole Data map of the last login reply, sent to the auth screen and read for InvitePhone; it
	 * stays empty until the first login reply.
	 */
	private PathMap loginMap = new PathMap();

	VIImagePicker picker;

	/**
	 * InviteUser sub-map of the last login reply, passed as-is to the friend screen.
	 */
	private PathMap InviteUser = new PathMap();

	@Override
	public int bindLayout() {
		return R.layout.fragment_personal;
	}

	/**
	 * Data/User map from the detail request; it drives setText and is passed to PersonalActivity,
	 * and stays empty until that reply comes.
	 */
	PathMap userInfo = new PathMap();

	private TextView tv_auth, tv_level;

	@Override
	public void initView(View v) {
		((TextView) v.findViewById(R.id.head_title)).setText("个人中心");
		// Each of these views routes to onClick, which picks the action by view id.
		v.findViewById(R.id.tv_auth).setOnClickListener(this);
		v.findViewById(R.id.tv_order).setOnClickListener(this);
		v.findViewById(R.id.tv_fee).setOnClickListener(this);
		v.findViewById(R.id.tv_friend).setOnClickListener(this);
		v.findViewById(R.id.tv_newer).setOnClickListener(this);
		v.findViewById(R.id.tv_setting).setOnClickListener(this);
		v.findViewById(R.id.personal).setOnClickListener(this);
		v.findViewById(R.id.linear_grade).setOnClickListener(this);
		v.findViewById(R.id.linear_score).setOnClickListener(this);
		v.findViewById(R.id.head_btn_save).setOnClickListener(this);
		v.findViewById(R.id.bigthumb).setOnClickListener(this);
		v.findViewById(R.id.tv_pre).setOnClickListener(this);
		v.findViewById(R.id.tv_mall).setOnClickListener(this);
		v.findViewById(R.id.tv_activity).setOnClickListener(this);

		// 创建图片选择工具类
		picker = VIImagePicker.instance();

		// 記載頭像
		bigthumb = (CircularImage) mContextView.findViewById(R.id.bigthumb);

		tv_auth = (TextView) mContextView.findViewById(R.id.tv_auth);

		tv_level = (TextView) mContextView.findViewById(R.id.tv_level);

	}

	@Override
	public void doBusiness(Context mContext) {
	}

	/**
	 * 登入
	 * */
	private void doLogin() {
		// Credentials come from local storage; the login is repeated only to refresh the profile,
		// auth state and invite data.
		PathMap map = getPostArgs();
		map.put("phone", UserInfor.getInstance().getUserTele(getActivity()));
		map.put("password", UserInfor.getInstance().getUserPwd(getActivity()));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post("/Account/Login", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap arg0) {
						// The screen was left before the reply came: nothing to show or store.
						if (getActivity() == null)
							return;
						// If saving the whole JSON throws, the single fields below are still
						// saved.
						PathMap data = arg0.getPathMap("Data");
						try {
							UserInfor
									.getInstance()
									.setUserInforJson(getActivity(), data);
						} catch (Exception e) {
							e.printStackTrace();
						}
						UserInfor.getInstance().setUserID(getActivity(),
								data.getString("UserId"));
						UserInfor.getInstance().setUserTele(getActivity(),
								data.getString("Phone"));
						// The password is written back with its own stored value; the reply does
						// not carry one.
						UserInfor.getInstance().setUserPwd(getActivity(),
								UserInfor.getInstance().getUserPwd(getActivity()));
						UserInfor.getInstance().setUserToken(getActivity(),
								data.getString("Token"));
						UserInfor.getInstance().setUserNickName(getActivity(),
								data.getString("NickName"));
						UserInfor.getInstance().setUserThumb(getActivity(),
								data.getString("Cover"));
						UserInfor.getInstance().setUserBack(getActivity(),
								data.get("TotalRebate"));
						UserInfor.getInstance().setLogonStatus(getActivity(),
								true);

						setOtherText(data);
					}

					// A failed login is silent, so the auth button keeps whatever state it had.
					@Override
					public void fail(HttpError arg0) {
					}
				});
	}

	protected void setOtherText(final PathMap data) {
		// Authentication 中 Status 为 2 表示已认证
		loginMap = data;
		InviteUser = data.getPathMap("InviteUser");

		Drawable img;

		// The auth button is disabled and marked as certified only when Authentication exists and
		// its Status is 2; a missing map, an empty map or any other status leaves it enabled as
		// the entry to certification.
		if (data.getPathMap("Authentication")!=null &&! data.getPathMap("Authentication").isEmpty()) {

			authMap = data.getPathMap("Authentication");
			if (authMap.getInt("Status") == 2) {
				tv_auth.setEnabled(false);

				img = getResources().getDrawable(R.drawable.p1);
				
				tv_auth.setText("已认证");

			} else {
				
				tv_auth.setEnabled(true);
				
				tv_auth.setText("经纪人认证");
				
				img = getResources().getDrawable(R.drawable.pun);
			}

		} else {
			tv_auth.setEnabled(true);
			
			tv_auth.setText("经纪人认证");
			

			img = getResources().getDrawable(R.drawable.pun);
		}

		// setCompoundDrawables draws nothing sized unless bounds are set, so the drawable gets its
		// own minimum size.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		// 设置按钮图片
		tv_auth.setCompoundDrawables(null, img, null, null);

	}

	@Override
	public void onResume() {
		// The two requests run independently and may answer in either order; the detail reply
		// fills name, level, points and avatar, while the login reply fills only the auth button,
		// so neither overwrites the other's views.
		getInfor();

		// 登入以刷新信息
		doLogin();

		super.onResume();
	}

	private void getInfor() {
		PathMap map = getArgs();
		map.put("UserId", UserInfor.getInstance().getUserID(getActivity()));
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.get(getActivity(), "/Account/UserDetail", map,
						new HttpPathMapResp() {

							@Override
							public void success(PathMap arg0) {
								if (getActivity() == null)
									return;

								userInfo = arg0.getPathMap("Data/User");
								setText();

							}

							@Override
							public void fail(HttpError arg0) {
								if (getActivity() == null)
									return;
								showToast(arg0.getMessage());

							}
						});

	}

	@SuppressLint("NewApi")
	protected void setText() {
		// The level picks the badge: 0–1 gives vip2, 2–9 vip10, 10–14 vip15, 15 and up the top
		// badge plus yellow text; for example level 12 falls through the first two tests and gets
		// vip15.
		int level = userInfo.getInt("VipLevel");
		if (level < 2)
			tv_level.setBackgroundResource(R.drawable.vip2);
		else if (level < 10)
			tv_level.setBackgroundResource(R.drawable.vip10);
		else if (level < 15)
			tv_level.setBackgroundResource(R.drawable.vip15);
		else {
			tv_level.setBackgroundResource(R.drawable.vip_morethan_15);
			tv_level.setTextColor(Color.parseColor("#ffeb00"));
		}

		setText(R.id.tv_name, userInfo.getString("NickName"));
		setText(R.id.tv_level, "LV" + userInfo.getString("VipLevel"));
		setText(R.id.tv_point,
				userInfo.getString("Point").replace(".0", "") + "\t分");
		setImage(userInfo.getString("Cover"),bigthumb);

		// The cover is also handed to the host, which is cast to MainActivity, so this fragment
		// assumes it lives there.
		if (userInfo.getString("Cover") != null
				&& !userInfo.getString("Cover").isEmpty())
			((MainActivity) getActivity()).setThumb(userInfo
					.getString("Cover"));

	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();

		switch (v.getId()) {

		// 头像
		case R.id.bigthumb:
			// The picker shows its selection layout and later calls complete with the bitmap and
			// its file path; a null bitmap means nothing is uploaded.
			picker.start(getActivity(), R.layout.layout_image_select,
					new com.lanterix.tanghulu.utils.VIImagePicker.DoComplete() {

						@Override
						public void complete(Bitmap b, String path) {
							if (b != null) {

								bigthumb.setImageBitmap(b);

								ByteArrayOutputStream baos = new ByteArrayOutputStream();

								// The upload uses a scaled copy read again from the file path, not
								// the bitmap shown above; PNG ignores the quality value of 100
								// because it is lossless.
								Bitmap bt = PictureUtil.getSmallBitmap(path);

								bt.compress(Bitmap.CompressFormat.PNG, 100, baos);// 压缩位图
								byte[] image = baos.toByteArray();// 创建分配字节数组

								HttpFile httpFile = HttpFile.getInstance(image,
										getActivity());
								UploadImage(httpFile);
							}
						}
					});
			break;

		// 我的等级
		case R.id.linear_grade:
			bundle.putString("title", "等级说明");

			// The level page receives the current VipLevel as its exp parameter, so it is empty if
			// the detail reply has not come yet.
			bundle.putString("content", Apps.apiUrl()
					+ "/docs/level.html?exp="
					+ userInfo.getString("VipLevel"));

			startActivity(new Intent(getActivity(), AboutUsActivity.class)
					.putExtras(bundle));
			break;

		// 经纪人认证
		case R.id.tv_auth:
			// Passes the whole login map; before the first login reply this is an empty map.
			startActivity(new Intent(getActivity(), AgentAuthActivity.class)
					.putExtra("data", loginMap));
			break;
		// 注销
		case R.id.head_btn_save:
			logout();

			break;

		// 个人中心
		case R.id.personal:
			startActivity(new Intent(getActivity(), PersonalActivity.class)
					.putExtra("data", userInfo));
			break;

		// 我的预约
		case R.id.tv_pre:
			startActivity(new Intent(getActivity(), MyPreActivity.class));
			break;

		// 我的订单
		case R.id.tv_order:
			startActivity(new Intent(getActivity(), MyOrderListActivity.class));
			break;

		// 我的收益
		case R.id.tv_fee:
			startActivity(new Intent(getActivity(), MyFeeActivity.class));
			break;

		// 我的好友
		case R.id.tv_friend:
			// Invite phone and inviter map both come from the login reply, not the detail reply.
			bundle.putString("invitephone",
					loginMap.getString("InvitePhone"));
			bundle.putSerializable("data", InviteUser);
			startActivity(new Intent(getActivity(), MyFriendActivity.class)
					.putExtras(bundle));
			break;

		// 新手帮助
		case R.id.tv_newer:

			bundle.putString("title", "知识库");

			// The current time in milliseconds makes each help URL different, so a cached copy of
			// an earlier request will not match it.
			bundle.putString("content", Apps.apiUrl()
					+ "/docs/helpcenter.html?time="
					+ new Date().getTime());

			startActivity(new Intent(getActivity(), AboutUsActivity.class)
					.putExtras(bundle));
			break;

		// 積分商城
		case R.id.tv_mall:

			bundle.putString("title", "积分商城");

			bundle.putString("content", Apps.apiUrl() + "/docs/shop.html");

			startActivity(new Intent(getActivity(), AboutUsActivity.class)
					.putExtras(bundle));
			break;

		// 我要参与
		case R.id.tv_activity:
			startActivity(new Intent(getActivity(), ActiveActivity.class));
			break;
		// 设置
		case R.id.tv_setting:
			startActivity(new Intent(getActivity(), MoreSettingActivity.class));
			break;

		default:
			break;

		}
	}

	/**
	 * 上传头像
	 * 
	 * @param httpFile
	 * */

	private void UploadImage(HttpFile httpFile) {
		// The image bytes travel as a file field of a POST with the session headers.
		PathMap map = getPostArgs();
		map.put("file", httpFile);
		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.post(getActivity(), "/Upload/CoverUpload", map,
						new HttpPathMapResp() {

							@Override
							public void success(PathMap arg0) {
								if (getActivity() == null)
									return;
								// 提交头像地址
								submitInfor(arg0.getString("Data/Path"));

							}

							@Override
							public void fail(HttpError arg0) {
								if (getActivity() == null)
									return;
								showToast(arg0.getMessage());
							}
						});
	}

	/**
	 * 提交头像地址
	 * 
	 * */

	protected void submitInfor(String path) {
		// Second step of the avatar change: registers the uploaded path as the user's cover.
		PathMap map = getPostArgs();

		map.put("cover", path);

		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(getActivity(), "/Account/UpdateCover", map,
						new HttpPathMapResp() {

							@Override
							public void success(PathMap arg0) {
								if (getActivity() == null)
									return;
								showToast("修改成功");

								try {
									// 修改本地数据
									PathMap map = UserInfor.getInstance()
											.getUserInforJson(getActivity());
									// The local Cover is set to the reply's Data value, not to the
									// path that was sent.
									map.put("Cover", arg0.getString("Data"));
									UserInfor.getInstance().setUserInforJson(
											getActivity(), map);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void fail(HttpError arg0) {
								if (getActivity() == null)
									return;
								showToast(arg0.getMessage());
							}
						});

	}

	/**
	 * 注销重新注册
	 * 
	 * */
	private void logout() {

		
	 // Nothing changes unless the user confirms; the negative button just closes the dialog.
	 new AlertDialog.Builder(getActivity())
     .setTitle("退出确认")
     .setMessage("你是否需要注销当前用户?")
     .setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The register screen is started first, then the stored session is cleared and
					// the host activity finished, so the user lands on registration.
					startActivity(new Intent(getActivity(),
							RegisterActivity.class));
					UserInfor.getInstance().exit(getActivity());
					getActivity().finish();

				}
			})
     .setNegativeButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
     .show();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker results are passed on after the normal handling; without this line a picked image
		// would never reach complete.
		picker.onActivityResult(requestCode, resultCode, data);

	}

}
