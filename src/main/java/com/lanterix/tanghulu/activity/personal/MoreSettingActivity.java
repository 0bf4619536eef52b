/*
 * Shows the settings screen: the version label, a new-version badge, a phone number, and rows for
 * about, call, feedback, sharing, update and logout. doBusiness calls getInfor, which fetches
 * "/Application/GetInfo", stores its Data object in the shared data field, and sets the badge by
 * comparing the server's AndroidVersion with the installed versionName. onClick dispatches each
 * row. The about and call rows read data, and the version row reads the badge that getInfor set.
 * checkUpdate fetches the info again through checkVersion, and downInstall downloads the APK and
 * hands it to the installer.
 */
package com.lanterix.tanghulu.activity.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.AndroidFile;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.home.RegisterActivity;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.Utils;
import com.quanotra.util.Download;

import java.io.File;
import java.io.FileOutputStream;

public class MoreSettingActivity extends JRToneBaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the Data object from the last successful GetInfo reply. It starts empty, so the about
	 * and call rows trigger a new fetch until a reply arrives, and it is replaced whole on each
	 * success.
	 */
	private PathMap data = new PathMap();

	@Override
	public int bindLayout() {
		return R.layout.activity_more_setting;
	}

	@Override
	public void findViews(View view) {
		findViews();
	}

	@Override
	public void doBusiness(Context mContext) {
		getInfor();
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("当前版本 v" + Utils.getVersionName(getApplicationContext()));
	}

	@Override
	public String getHeadTitle() {
		return "其他设置";
	}

	@Override
	public void getBundle(Bundle bundle) {
	}

	private void getInfor() {
		PathMap map = getArgs();
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get("/Application/GetInfo", map, new HttpPathMapResp() {

			@Override
			public void success(PathMap result) {
				data = result.getPathMap("Data");
				// Concatenating with "" turns a missing key into the text "null" rather than a
				// null reference, so compare always receives a String.
				String remoteVersion = "" + data.get("AndroidVersion");
				String localVersion = version();
				// A positive compare result is taken to mean the server version is newer. The
				// badge's visibility is the only place this outcome is kept, and the version row
				// later reads it back.
				if(compare(remoteVersion, localVersion) > 0){
					findViewById(R.id.iv_new).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.iv_new).setVisibility(View.GONE);
				}
				setData();
			}

			@Override
			public void fail(HttpError error) {
				PathMap map = new PathMap(error.getResponse());
				showToast(map.getString("Message", error.getMessage()));
			}
		});
	}

	/**
	 * Called only from the GetInfo success callback, after data has been replaced.
	 */
	protected void setData() {
		TextView tv_tele = (TextView)findViewById(R.id.tv_tele);
		tv_tele.setText(data.getString("Phone"));
	}

	private void findViews() {
		showBackBtn();
		findViewById(R.id.linear_about_us).setOnClickListener(this);
		findViewById(R.id.linear_tele).setOnClickListener(this);
		findViewById(R.id.linear_feed_back).setOnClickListener(this);
		findViewById(R.id.linear_version).setOnClickListener(this);
		findViewById(R.id.linear_friend).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The about and call rows both need data from GetInfo. While it is empty they start a new
		// fetch instead, so the user must tap again once the reply has arrived.
		switch (v.getId()) {
		case R.id.linear_about_us:
			if(data == null || data.isEmpty()){
				getInfor();
			}else{
				startActivity(new Intent(getApplicationContext(),AboutUsActivity.class).putExtra("content", data.getString("Intro")));
			}
			break;
		case R.id.linear_tele:
			if(data == null || data.isEmpty()){
				getInfor();
			}else{
				// ACTION_CALL dials the number directly instead of opening the dialer; Android
				// requires the CALL_PHONE permission for it.
				Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + data.getString("Phone")));
				startActivity(phoneIntent);
			}
			break;
		case R.id.linear_feed_back:
			startActivity(new Intent(getApplicationContext(),FeedBackActivity.class));
			break;
		case R.id.linear_friend:
			share();
			break;
		case R.id.linear_version:
			View iv_new = findViewById(R.id.iv_new);
			// Only getInfor's success callback sets this badge. If that request has not succeeded,
			// the badge keeps the visibility the layout gives it.
			if(iv_new.getVisibility() == View.VISIBLE){
				checkUpdate();
			}else{
				showToast("当前已是最新版本");
			}
			break;
		case R.id.btn_logout:
			doLogout();
			break;

		default:
			break;
		}
		
	}
	protected void doLogout() {
		new AlertDialog.Builder(this)
		.setTitle("退出确认")
		.setMessage("你是否需要注销当前用户?")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		
			// Confirming starts RegisterActivity, clears the stored user through UserInfor, then
			// finishes this screen; the negative button only dismisses the dialog.
			public void onClick(DialogInterface dialog,int which) {
				startActivity(new Intent(MoreSettingActivity.this,RegisterActivity.class));
				UserInfor.getInstance().exit(getApplicationContext());
				finish();
			}
		}).setNegativeButton("返回",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			}
		}).show();
	}
	
	private void share(){
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// The launcher icon is written to test.jpg at the external storage root so that
		// setImagePath below points at an existing file. If writing fails, the exception is only
		// printed and sharing still goes ahead.
		try {
			FileOutputStream out=new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/test.jpg");
			bt.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The share text and link come from the "appcfg" shared store and fall back to the
		// built-in defaults when those keys are absent.
		PathMap shareTxt = AndroidFile.readMapFromShare("appcfg", "appcfg");
		//将当前app推荐给好友
		String shareText = shareTxt.getString("ShareAppToFriend", "淘葫芦是一款为成长型私募基金、专业投顾、三方理财机构搭建信息对接平台的全新APP。");
		//将当前app推荐给好友链接地址
		String shareURL = shareTxt.getString("ShareAppToFriendURL", "http://www.appshare.example");
		// 关闭sso授权  
		oks.disableSSOWhenAuthorize(); 
		// title标题
		oks.setTitle(getString(R.string.app_name));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareURL);  
		// text是分享文本
		oks.setText(shareText);
		// imagePath是图片的本地路径
		oks.setImagePath(Environment.getExternalStorageDirectory().getPath() + "/test.jpg");//确保SDcard下面存在此张图片
		// 分享链接
		oks.setUrl(shareURL);  
		// 启动分享GUI  
		oks.show(this);
	}
	
	/**
	 * Any exception thrown while starting the request is printed and swallowed, so the tap then
	 * shows nothing.
	 */
	private void checkUpdate(){
		try {
			checkVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to "1.0.0" only when the package lookup throws NameNotFoundException. getInfor
	 * and checkVersion both compare the server version against this value.
	 */
	private String version() {
		PackageManager manager = this.getPackageManager();
		String versionName = "1.0.0";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	
	/**
	 * On success the downloaded file is opened with ACTION_VIEW and the APK MIME type, which hands
	 * it to the system installer, with FLAG_ACTIVITY_NEW_TASK set. A failed launch and a failed
	 * download each show their own long toast.
	 */
	public void downInstall(String url, String filepath) {
		Download.init().download(instance, url, filepath, new Download.DownloadResp() {
					@Override
					public void success(String path) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "安装失败", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void fail() {
						Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
					}
				});
	}
	
	private void checkVersion() {
		// Fetches GetInfo again, without setHeader and with null arguments. A non-cancellable
		// upgrade dialog appears only when the server version is newer; a failure, or an equal or
		// older version, leaves the screen unchanged.
		HttpKit.create(HttpKit.PLATFORM.OTHER).get(this, "/Application/GetInfo",null, new HttpPathMapResp() {
			@Override
			public void success(PathMap result) {
				final PathMap _data = result.getPathMap("Data");
				final String remoteVersion = "" + _data.get("AndroidVersion");
				final String localVersion = version();
				if(compare(remoteVersion, localVersion) > 0){
					new AlertDialog.Builder(MoreSettingActivity.this)
					.setTitle("升级提示")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(String.format("当前App有新的版本可以更新。\n当前版本号：%s\n新版版本号：%s", localVersion,remoteVersion))
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				        @SuppressLint("NewApi")
				        public void onClick(DialogInterface dialog, int which) {
				        	// Example: remoteVersion "2.1.0" gives Apps.apiUrl() +
				        	// "/appupdate/android/2.1.0.apk", saved as "/sdcard/.2.1.0.apk"; the
				        	// leading dot makes it a hidden file name.
				        	String apkurl = Apps.apiUrl() + "/appupdate/android/" + remoteVersion + ".apk";
							downInstall(apkurl, "/sdcard/." + remoteVersion + ".apk");				        
						}
					})
					.setNegativeButton("取消",null)
					.show();
				}
			}

			@Override
			public void fail(HttpError error) {
			}
		});
	}
	
}
