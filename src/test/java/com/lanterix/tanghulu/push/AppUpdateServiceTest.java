/*
 * Checks the background update service: it is given an UpdateInfo JSON in its "pushInfo" extra and
 * reports its progress through notification id 100. One download succeeds and must match the bytes
 * stored on the server byte for byte. A second request names a file the server does not have, and
 * its notice must stay at the downloading text.
 */
package com.lanterix.tanghulu.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bririvo.kits.Apps;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.quanotra.service.AppUpdateService;
import com.quanotra.service.UpdateInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The background update service downloads the archive its extras name to /sdcard/.update.apk, with its notifications. */
public class AppUpdateServiceTest extends JobTest {

    /**
     * Joins the title and text of notification 100 with ':' so one string comparison covers both.
     */
    static String notified() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(100);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ":" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    static void update(String apk) {
        String info = new UpdateInfo().setName("淘葫芦").setAppIcon(R.drawable.ic_launcher).setHandleClass(MainActivity.class)
                .setApkurl(Apps.apiUrl() + "/appupdate/android/" + apk).getJson();
        // The service is created and then given one start command, with flags 0 and start id 1.
        Robolectric.buildService(AppUpdateService.class, new Intent().putExtra("pushInfo", info)).create().startCommand(0, 1);
    }

    @Test
    public void downloadsTheUpdate() throws Exception {
        new File("/sdcard").mkdirs(); // the device's storage, as the service names it
        File apk = new File("/sdcard/.update.apk");
        // Each byte is the index cast to a byte, which wraps every 256, so index 300 holds 44 and
        // the content has a known, non-constant pattern.
        byte[] bytes = new byte[10000];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) i;
        server.files.put("appupdate/android/9.1.0.apk", bytes);
        update("9.1.0.apk");
        waitFor(() -> notified().equals("淘葫芦更新文件已下载:更新文件已经下载完毕，点击安装"));
        assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));

        update("9.1.1.apk"); // not on the server: the notice stays at "downloading"
        // The sleep gives the failed download time to change the notice if it were going to.
        Thread.sleep(500);
        assertEquals("淘葫芦更新程序:正在下载更新，点击查看详情", notified());
        apk.delete();
    }
}
