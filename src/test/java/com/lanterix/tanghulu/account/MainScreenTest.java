/*
 * Checks the main screen's tabs and caches, the update offer and links by the taohulu scheme, by
 * driving activities under Robolectric against the server object the base class provides.
 * mainScreen builds three accounts and makes two of them friends through notice requests. It then
 * checks which users land in MainActivity.cacheUsers and what cover a chat receives. updateCheck
 * raises the served Android version and serves a real APK. It expects the launcher, the main
 * screen and the settings to offer the update, and each download to end refused and deleted. It
 * restores the version and files in finally so later tests see 1.0.0. deepLinks resolves the links
 * through the package manager before opening them.
 */
package com.lanterix.tanghulu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.bririvo.util.AndroidFile;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.home.RegisterActivity;
import com.lanterix.tanghulu.activity.personal.MoreSettingActivity;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.activity.team.DiscussDetailsActivity;
import com.lanterix.tanghulu.server.AccountApi;
import com.lanterix.tanghulu.server.DocumentApi;

import io.rong.imkit.RongIM;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the update check (J73) and taohulu:// links (J74). */
public class MainScreenTest extends JobTest {

    /** Tabs, the config share, the friend cache, the launcher forwarding a signed-in user, and Back twice to leave. */
    @Test
    public void mainScreen() throws Exception {
        // Three accounts: "me" signs in, "friend" becomes a friend, and "stranger" stays
        // unrelated, so the cache checks below can tell cached users from looked-up ones.
        Map<String, Object> me = AccountApi.addUser(server, "13800000411", "secret12", "主页0411"),
                friend = AccountApi.addUser(server, "13800000412", "secret12", "好友0412"),
                stranger = AccountApi.addUser(server, "13800000413", "secret12", "路人0413");
        // Only the stranger gets a cover path, so the cover extra checked later can only come from
        // this stored value.
        stranger.put("Cover", "upload/0413.png");
        postAs("13800000412", "/Notice/SendFriendNotice", "NoticeUserId", (String) me.get("UserId"));
        postAs("13800000411", "/Notice/HandleNotice", "NoticeId", (String) server.notices.get(server.notices.size() - 1).get("NoticeId"));
        final MainActivity main = signIn("13800000411", "主页0411");
        // Tabs are indexed in the same order as main.fragments.
        int[] tabs = {R.id.rbtn1, R.id.rbtn2, R.id.rbtn3, R.id.rbtn4, R.id.rbtn5};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            for (int j = 0; j < tabs.length; j++) {
                Fragment f = main.fragments.get(j);
                // After clicking tab i, only fragment i may be both visible and shown. For
                // example, after rbtn3 (i = 2), fragments 0, 1, 3 and 4 must all be hidden.
                assertEquals(i == j, f.isVisible() && f.getView().isShown());
            }
        }
        // Both the friend cache and the app config are filled in the background after sign-in, so
        // the test polls until both have arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.cacheUsers.containsKey(friend.get("UserId"))
                        && AndroidFile.readMapFromShare("appcfg", "appcfg").containsKey("ShareUrl");
            }
        });
        // The config's ShareUrl is the server base joined with /docs/about.html.
        assertEquals(server.base() + "/docs/about.html", AndroidFile.readMapFromShare("appcfg", "appcfg").getString("ShareUrl"));
        assertFalse(MainActivity.cacheUsers.containsKey(stranger.get("UserId")));
        RongIM.getInstance().startPrivateChat(main, (String) stranger.get("UserId"), "路人0413");
        // The stranger isn't cached, so the cover comes from the stored path joined to the server
        // base: upload/0413.png becomes base + "/upload/0413.png".
        assertEquals(server.base() + "/upload/0413.png", shadowOf(main).getNextStartedActivity().getStringExtra("cover"));
        RongIM.getInstance().startPrivateChat(main, "0", "无此用户"); // the lookup fails: the chat opens without a cover
        // For user id "0" no cover is found, and the chat still starts with a null cover extra.
        assertNull(shadowOf(main).getNextStartedActivity().getStringExtra("cover"));

        // A second launcher, opened while a user is stored as signed in, forwards straight to
        // MainActivity and finishes itself.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // The first Back only warns with a toast. The second Back, pressed after the warning,
        // finishes the screen, which the test polls for.
        main.onBackPressed();
        waitToast("再按一次返回键退出");
        main.onBackPressed();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.isFinishing();
            }
        });
    }

    /** The update dialog with this title, once it shows. */
    private static AlertDialog dialog(final String title) {
        // A one-element array lets the anonymous Callable store its result, since it can't assign
        // a local variable.
        final AlertDialog[] found = new AlertDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Every shown dialog is scanned, and the last one that is still showing, is an
                // AlertDialog and has this exact title wins. String.valueOf turns a null title
                // into "null", so such a dialog never matches.
                for (Dialog d : ShadowDialog.getShownDialogs())
                    if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                        found[0] = (AlertDialog) d;
                return found[0] != null;
            }
        });
        // waitFor only returns once the Callable finds a match, so the result is not null.
        return found[0];
    }

    /** Presses the dialog's button: the archive comes whole from the stand-in (the download dialog's bar is full),
     *  then it is refused (not signed like the app) and deleted. */
    private static void download(AlertDialog dialog, File file, int size) {
        // Toasts are cleared first, so waitToast can only see the toast that this download raises.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("下载失败");
        // The latest dialog is the progress dialog that the download opened.
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载中，请稍后", String.valueOf(shadowOf(bar).getMessage()));
        // The bar counts whole kibibytes by integer division. For a 2,500,000-byte APK, max and
        // progress are both 2441, so equal values mean every byte arrived.
        assertEquals(size / 1024, bar.getMax());
        assertEquals(size / 1024, bar.getProgress());
        // After the refusal the downloaded file must be gone from external storage.
        assertFalse(file.exists());
    }

    /** J73: a newer AndroidVersion on the stand-in (1.10 is above the installed 1.0.0) offers the update on the launcher,
     *  in a window of its own (no system overlay, which needs a permission), on the main screen and in the settings. */
    @Test
    public void updateCheck() throws Exception {
        Properties cfg = new Properties();
        // The properties file is the one Robolectric's Android Gradle setup puts on the test
        // classpath. Its android_resource_apk entry names an APK that is built but never signed.
        cfg.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        byte[] apk = Files.readAllBytes(Paths.get(cfg.getProperty("android_resource_apk"))); // unsigned
        // The file name is a dot followed by the served version, so it depends on androidVersion
        // below.
        File sdcard = new File("/sdcard"), file = new File(sdcard, ".1.10.apk");
        // mkdir returns true only when it created the folder, so the finally block removes /sdcard
        // only if this test made it.
        boolean made = sdcard.mkdir(); // there on a device
        // Media is reported mounted so that the download writes to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The APK is served under the version's path and fetched by the update dialog's button.
        server.files.put("appupdate/android/1.10.apk", apk);
        // This is a static value on AccountApi, shared by every test in the run, hence the restore
        // in finally.
        AccountApi.androidVersion = "1.10";
        try {
            // Setting up the launcher alone starts the check, with no sign-in needed.
            Robolectric.buildActivity(RegisterActivity.class).setup();
            AlertDialog d = dialog("软件升级提示");
            assertEquals("当前App有新的版本可以更新。\n当前版本号：1.0.0\n新版版本号：1.10", String.valueOf(shadowOf(d).getMessage()));
            // The dialog uses an ordinary application window type, not a system overlay.
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, d.getWindow().getAttributes().type);
            download(d, file, apk.length);
            MainActivity main = signIn("13800000414", "更新0414");
            // The main screen's offer has a shorter title than the launcher's but leads to the
            // same refused download.
            download(dialog("升级提示"), file, apk.length);
            click(main, R.id.rbtn3);
            click(main, R.id.tv_setting);
            MoreSettingActivity settings = next(main);
            // The settings screen marks its version row with iv_new once its own check finds the
            // newer version.
            waitFor(() -> settings.findViewById(R.id.iv_new).getVisibility() == View.VISIBLE);
            click(settings, R.id.linear_version);
            assertEquals("当前App有新的版本可以更新。\n当前版本号：1.0.0\n新版版本号：1.10", String.valueOf(shadowOf(dialog("升级提示")).getMessage()));
        } finally {
            AccountApi.androidVersion = "1.0.0";
            // The file is deleted even when an assertion failed before download had removed it.
            file.delete();
            if (made)
                sdcard.delete();
        }
    }

    /** J74: taohulu://detail/<id> and taohulu://discuss/<id> reach MainActivity through its intent filter, at start
     *  and as a new intent, and open the product and the discussion. */
    @Test
    public void deepLinks() throws Exception {
        // A product document is created, and its id becomes the path of the detail link.
        String doc = (String) DocumentApi.addProduct(server, "深链产品0415", "XSB", "2", false).get("DocumentId");
        AccountApi.addUser(server, "13800000415", "secret12", "作者0415");
        // postAs returns the new post's id, which the discuss link carries.
        String post = postAs("13800000415", "/Forum/CreatePost", "PostType", "1", "DataId", doc, "Title", "深链讨论");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("taohulu://detail/" + doc));
        // Resolving against the package manager tests the manifest's intent filter for the taohulu
        // scheme, not just the activity code.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.activityInfo.launchMode);
        // The resolved activity becomes the link's explicit target, so the activity is built with
        // the intent that the filter would deliver.
        link.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link).setup();
        // The detail screen receives the link's last path segment as documentId.
        PlacementDetailsActivity detail = next(main.get());
        assertEquals(doc, detail.getIntent().getStringExtra("documentId"));

        // The second link is delivered as a new intent to the same controller, not as a new
        // activity.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("taohulu://discuss/" + post)));
        DiscussDetailsActivity discuss = next(main.get());
        assertEquals(post, discuss.getIntent().getStringExtra("PostId"));
        // A discussion opened from a link gets an empty adminId, not a missing one.
        assertEquals("", discuss.getIntent().getStringExtra("adminId"));
    }
}
