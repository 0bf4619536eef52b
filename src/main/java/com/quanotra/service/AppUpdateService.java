/*
 * Runs an app update as a started service: onStartCommand parses a JSON extra into an UpdateInfo
 * and posts a notification that opens the handler class, then a background thread streams the APK
 * into a fixed file on external storage. Progress and completion replace that same notification by
 * reusing id 100. The download thread relies on the notification manager and pending intent that
 * CreateInform sets.
 */
package com.quanotra.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class AppUpdateService extends Service {

	private NotificationManager nManager;
	private PendingIntent pendingIntent;
	private Notification notification;
	private Context context;

	UpdateInfo updateInfo;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public File getFile() throws Exception {
		// The target is always /sdcard/.update.apk. An existing file is reused, and the later
		// FileOutputStream truncates it.
		String savePath = getSDCardPath() + "/.update.apk";
		File apkfile = new File(savePath);
		if (!apkfile.exists()) {
			apkfile.createNewFile();
		}
		return apkfile;
	}

	@SuppressLint("SdCardPath")
	private String getSDCardPath() {
		return "/sdcard";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this.getApplicationContext();
		if (intent != null) {
			String info = intent.getStringExtra("pushInfo");
			// A missing or blank pushInfo extra starts nothing, and the service just returns the
			// superclass start mode.
			if (!Strings.isBlank(info)) {
				updateInfo = Json.fromJson(UpdateInfo.class, info);
				CreateInform();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	public void CreateInform() {

		Intent notificationIntent = new Intent(context,
				updateInfo.getHandleClass());
		try {
			// The extra carries the local APK path, not the download URL. If this fails, it only
			// logs, and the intent goes out without the extra.
			notificationIntent.putExtra("fileurl", getFile().getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(context)
				.setContentTitle(updateInfo.getName() + "更新程序")
				.setContentText("正在下载更新，点击查看详情")
				.setSmallIcon(updateInfo.getAppIcon())
				.setContentIntent(pendingIntent).build();

		nManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// This must run before the thread starts, because the download loop reads nManager and
		// pendingIntent.
		nManager.notify(100, notification);

		// 程序后台下载完成更新文件
		Thread downloadThread = new Thread(new UpdateDownloadRunnable());
		downloadThread.start();
	}

	class UpdateDownloadRunnable implements Runnable {

		int downnum = 0;
		int downcount = 0;

		@Override
		public void run() {
			try {
				DownLoadApp(updateInfo.getApkurl());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressLint("NewApi")
		public void DownLoadApp(String urlString) throws Exception {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			int length = urlConnection.getContentLength();

			InputStream is = urlConnection.getInputStream();
			FileOutputStream fs = new FileOutputStream(getFile());
			byte[] buffer = new byte[3 * 1024];
			int readsize;

			try {
				while ((readsize = is.read(buffer)) > 0) {
					fs.write(buffer, 0, readsize);
					downnum = downnum + readsize;
					// The first chunk always posts. After that, a post needs the percent minus one
					// to exceed downcount, which grows by one per post. With a 307200-byte file
					// and 3072-byte reads, chunk one gives 1% and posts (downcount 1). Chunk two
					// gives 2% and is skipped, since 1 > 1 is false. Chunk three gives 3% and
					// posts (downcount 2).
					if (downcount == 0 || (downnum * 100L) / length - 1 > downcount) {
						downcount += 1;
						notification = new Notification.Builder(context)
								.setContentTitle(
										"正在下载更新" + updateInfo.getName())
								.setContentText("已完成下载【" + (downnum * 100L) / length + "%)】")
								.setSmallIcon(updateInfo.getAppIcon())
								.setContentIntent(pendingIntent).build();
						nManager.notify(100, notification);
					}
					// Completion is detected by an exact match between bytes read and the reported
					// Content-Length. It is posted only when those two are equal.
					if (downnum == length) {
						notification = new Notification.Builder(context)
								.setContentTitle(updateInfo.getName() + "更新文件已下载")
								.setContentText("更新文件已经下载完毕，点击安装")
								.setSmallIcon(updateInfo.getAppIcon())
								.setContentIntent(pendingIntent).build();
						nManager.notify(100, notification);
					}
				}
			} finally {
				is.close();
				fs.close();
			}
		}
	}
}
