package com.lanterix.tanghulu.personal;

import static com.lanterix.tanghulu.personal.PersonalCentreTest.answer;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.personalTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bririvo.kits.Apps;
import com.lanterix.tanghulu.HtmlViewActivity;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.home.SelectImageActivity;
import com.lanterix.tanghulu.activity.personal.ActiveActivity;
import com.lanterix.tanghulu.activity.placement.PlacementDetailsActivity;
import com.lanterix.tanghulu.activity.team.DiscussDetailsActivity;
import com.lanterix.tanghulu.activity.team.GoodsBrowseActivity;
import com.lanterix.tanghulu.server.DocumentApi;
import com.lanterix.tanghulu.widget.viewpager.HackyViewPager;
import com.quanotra.core.EventWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Hot activities, picking pictures, pictures full screen, and the in-app web page with its JS bridge. */
public class PicturesAndPagesTest extends JobTest {

    /** 热门活动 from the personal tab, once its first page is in. */
    static ActiveActivity hotActivities(String phone) {
        MainActivity main = personalTab(phone, "活动达人");
        click(main, R.id.tv_activity);
        final ActiveActivity a = next(main);
        waitRows(a, 1);
        return a;
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    /** Waits for at least n data rows (the list has a header and a footer row). */
    static void waitRows(final Activity a, final int n) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(a).getCount() - 2 >= n;
            }
        });
    }

    @Test
    public void hotActivitiesLoadMoreAppends() throws Exception {
        for (int i = 1; i <= 11; i++)
            DocumentApi.addActivity(server, "热门活动" + i);
        ActiveActivity a = hotActivities("13700000040");
        assertEquals("热门活动", text(a, R.id.head_title));
        ListView l = list(a);
        assertEquals(10, l.getCount() - 2);
        View first = l.getAdapter().getView(1, null, l);
        assertEquals("热门活动11", text(first, R.id.tv_title));
        // scrolled to the end, the next page is appended
        l.setSelection(l.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("DBG " + l.getLastVisiblePosition() + " " + l.getCount() + " " + l.getHeight());
        ((AbsListView.OnScrollListener) l).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitRows(a, 11);
        assertEquals("热门活动11", text(l.getAdapter().getView(1, null, l), R.id.tv_title));
        assertEquals("热门活动1", text(l.getAdapter().getView(10, null, l), R.id.tv_title));
        // a row opens its page
        l.performItemClick(first, 1, 1);
        HtmlViewActivity page = next(a);
        String url = shadowOf((EventWebView) page.findViewById(R.id.eventweb)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Apps.apiUrl() + "/activity/"));
        assertTrue(PersonalCentreTest.get(url).contains("热门活动11"));
    }

    static String text(View v, int id) {
        return PersonalCentreTest.text(v, id);
    }

    @Test
    public void webPageBridge() throws Exception {
        ActiveActivity a = hotActivities("13700000041");
        list(a).performItemClick(null, 1, 1);
        final HtmlViewActivity page = next(a);
        assertEquals("详情", text(page, R.id.head_title));
        final EventWebView web = (EventWebView) page.findViewById(R.id.eventweb);
        final ShadowWebView shadow = shadowOf(web);
        String loaded = shadow.getLastLoadedUrl();
        WebViewClient client = shadow.getWebViewClient();
        client.shouldOverrideUrlLoading(web, "objc-call:apptitle:" + URLEncoder.encode("报名页", "UTF-8"));
        assertEquals("报名页", text(page, R.id.head_title));
        client.shouldOverrideUrlLoading(web, "objc-call:userinfo:me");
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:me({"));
        assertTrue(shadow.getLastLoadedUrl().contains("13700000041"));
        client.shouldOverrideUrlLoading(web, call("httpget", "{\"url\":\"/Activity/GetList\",\"callback\":\"got\"}"));
        waitLoaded(shadow, "javascript:got({");
        System.out.println("DBG " + shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastLoadedUrl().contains("热门活动"));
        client.shouldOverrideUrlLoading(web, call("httppost",
                "{\"url\":\"/Feedback/Add\",\"data\":{\"content\":\"页面里的反馈\"},\"callback\":\"sent\"}"));
        waitLoaded(shadow, "javascript:sent({");
        ArrayList<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>(DocumentApi.db(server).feedback);
        assertEquals("页面里的反馈", feedback.get(feedback.size() - 1).get("Content"));
        client.shouldOverrideUrlLoading(web, call("httpget", "{\"url\":\"/Document/Get?documentId=0\",\"callback\":\"bad\"}"));
        waitLoaded(shadow, "javascript:bad(");
        assertTrue(shadow.getLastLoadedUrl().contains("产品不存在"));
        client.shouldOverrideUrlLoading(web, "objc-call:alert:" + URLEncoder.encode("报名成功", "UTF-8"));
        assertEquals("报名成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        client.shouldOverrideUrlLoading(web, call("confirmAndBack", "{\"message\":\"确定离开?\",\"callback\":\"ok\"}"));
        assertEquals("确定离开?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:ok('')", shadow.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "objc-call:reload");
        assertEquals(loaded, shadow.getLastLoadedUrl());
        // a taohulu link opens the product
        assertTrue(client.shouldOverrideUrlLoading(web, "taohulu://detail/1234"));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(PlacementDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1234", detail.getStringExtra("documentId"));
        client.shouldOverrideUrlLoading(web, "objc-call:apppop");
        assertTrue(page.isFinishing());
    }

    static String call(String event, String json) throws Exception {
        return "objc-call:" + event + ":" + URLEncoder.encode(json, "UTF-8");
    }

    static void waitLoaded(final ShadowWebView web, final String start) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return web.getLastLoadedUrl().startsWith(start);
            }
        });
    }

    @Test
    public void pickPicturesFromGalleryAndCamera() throws Exception {
        ArrayList<String> none = new ArrayList<String>();
        final SelectImageActivity s = open(new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class)
                .putStringArrayListExtra("data", none).putExtra("remark", "合同图片"));
        assertEquals("上传图片", text(s, R.id.head_title));
        assertEquals("合同图片", text(s, R.id.et_des));
        LinearLayout images = (LinearLayout) s.findViewById(R.id.linear_image);
        assertEquals(1, images.getChildCount());
        images.getChildAt(0).performClick();
        File picked = Pictures.fromGallery(s, Color.RED);
        assertEquals(2, images.getChildCount());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        images.getChildAt(1).performClick();
        Pictures.fromCamera(s, Color.BLUE);
        waitToast("sd卡不可用");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        images.getChildAt(1).performClick();
        File shot = Pictures.fromCamera(s, Color.BLUE);
        assertEquals(3, images.getChildCount());
        images.getChildAt(0).performLongClick();
        assertEquals(2, images.getChildCount());
        click(s, R.id.btn_submit);
        assertEquals(1234, shadowOf(s).getResultCode());
        ArrayList<String> result = shadowOf(s).getResultIntent().getStringArrayListExtra("data");
        assertEquals(1, result.size());
        assertEquals(shot.getPath(), result.get(0));
        assertTrue(!picked.getPath().equals(shot.getPath()));
    }

    @Test
    public void picturesFullScreen() throws Exception {
        MainActivity main = personalTab("13700000042", "晒图");
        Map<String, Object> me = server.userByPhone("13700000042");
        Pictures.write(new File(main.getCacheDir(), "j78.png"), Color.GREEN);
        String doc = (String) DocumentApi.addProduct(server, "晒图产品", "OTHER", "2", false).get("DocumentId");
        String postId = post(me, "/Forum/CreatePost", "PostType=1&DataId=" + doc + "&Title=" + URLEncoder.encode("路演现场", "UTF-8")
                + "&Intro=x&PicUrl=" + URLEncoder.encode("img/1.png;img/1.png", "UTF-8"));
        final DiscussDetailsActivity d = open(new Intent(main, DiscussDetailsActivity.class).putExtra("PostId", postId).putExtra("adminId", ""));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View imgs = d.findViewById(R.id.linear_imgs);
                return imgs != null && ((LinearLayout) imgs).getChildCount() == 2;
            }
        });
        ((LinearLayout) d.findViewById(R.id.linear_imgs)).getChildAt(1).performClick();
        final GoodsBrowseActivity b = next(d);
        final HackyViewPager pager = (HackyViewPager) b.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("路演现场", text(b, R.id.btn_delete));
        final View[] photo = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View v = pager.getChildAt(i).findViewById(R.id.image);
                    if (Integer.valueOf(1).equals(v.getTag()) && ((android.widget.ImageView) v).getDrawable() != null)
                        photo[0] = v;
                }
                return photo[0] != null;
            }
        });
        long t = SystemClock.uptimeMillis();
        photo[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(b.isFinishing());
    }

    /** A POST of another client of the server (form body), answering its Data. */
    static String post(Map<String, Object> user, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Apps.apiUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("userId", (String) user.get("UserId"));
        c.setRequestProperty("token", (String) user.get("Token"));
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next().replaceAll(".*\"Data\":\"?([^\",}]*).*", "$1");
        }
    }
}
