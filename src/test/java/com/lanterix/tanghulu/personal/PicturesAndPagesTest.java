/*
 * Robolectric tests for the hot activity list, the in-app web page, the picture picker and
 * full-screen post pictures, reusing PersonalCentreTest's sign-in and dialog helpers. The web page
 * is driven by handing URLs straight to the WebView's client: objc-call:<event>:<url-encoded text
 * or JSON> runs an app action, and results come back as javascript: URLs that the shadow records
 * as last loaded. The camera is simulated by writing a picture to the path the app asked for and
 * then delivering an OK result, so the picker has to read the file from that path.
 */
package com.lanterix.tanghulu.personal;

import static com.lanterix.tanghulu.personal.PersonalCentreTest.answer;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.get;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.personalTab;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Hot activities, picking pictures, pictures full screen, and the in-app web page with its JS bridge. */
public class PicturesAndPagesTest extends JobTest {

    /** 热门活动 from the personal tab, once its first page is in (the list has a header and a footer row). */
    static ListView hotActivities(String phone) {
        // The display name takes the phone from index 9, so "13700000040" signs in as 活动40.
        MainActivity main = personalTab(phone, "活动" + phone.substring(9));
        click(main, R.id.tv_activity);
        ActiveActivity a = next(main);
        ListView l = (ListView) a.findViewById(R.id.listview);
        // More than two rows means the header and footer plus at least one activity.
        waitFor(() -> l.getCount() > 2);
        return l;
    }

    static String title(ListView l, int position) {
        // A null convertView makes the adapter build a fresh row for the position.
        return text(l.getAdapter().getView(position, null, l), R.id.tv_title);
    }

    @Test
    public void hotActivitiesLoadMoreAppends() throws Exception {
        // Eleven activities fill one page of ten and leave one for page 2.
        for (int i = 1; i <= 11; i++)
            DocumentApi.addActivity(server, "热门活动" + i);
        ListView l = hotActivities("13700000040");
        ActiveActivity a = (ActiveActivity) l.getContext();
        assertEquals("热门活动", text(a, R.id.head_title));
        assertEquals(10, l.getCount() - 2);
        // Position 1 is the first data row after the header; the newest activity comes first.
        assertEquals("热门活动11", title(l, 1));
        // Resetting toasts makes the offline wait below count only the failure toast.
        ShadowToast.reset();
        whileOffline(() -> { // a failed load leaves the next one to ask for page 2 again
            scrollToEnd(l);
            waitFor(() -> ShadowToast.shownToastCount() > 0);
        });
        // scrolled to the end, the next page is appended
        scrollToEnd(l);
        waitFor(() -> l.getCount() - 2 > 10);
        assertEquals("热门活动11", title(l, 1));
        // Position 11 is the last data row, so the oldest activity was appended after the first
        // page.
        assertEquals("热门活动1", title(l, 11));
        // a row opens its page
        l.performItemClick(null, 1, 1);
        HtmlViewActivity page = next(a);
        String url = shadowOf((EventWebView) page.findViewById(R.id.eventweb)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Apps.apiUrl() + "/activity/"));
        assertTrue(get(url).contains("热门活动11"));
    }

    @Test
    public void webPageBridge() throws Exception {
        ListView l = hotActivities("13700000041");
        l.performItemClick(null, 1, 1);
        HtmlViewActivity page = next((ActiveActivity) l.getContext());
        assertEquals("详情", text(page, R.id.head_title));
        EventWebView web = (EventWebView) page.findViewById(R.id.eventweb);
        ShadowWebView shadow = shadowOf(web);
        String loaded = shadow.getLastLoadedUrl();
        WebViewClient client = shadow.getWebViewClient();
        // The apptitle event takes URL-encoded text and sets the screen title from it.
        client.shouldOverrideUrlLoading(web, "objc-call:apptitle:" + URLEncoder.encode("报名页", "UTF-8"));
        assertEquals("报名页", text(page, R.id.head_title));
        client.shouldOverrideUrlLoading(web, "objc-call:userinfo:me");
        // userinfo answers by loading javascript:<callback>({...}) with the signed-in profile,
        // which includes the phone number.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:me({"));
        assertTrue(shadow.getLastLoadedUrl().contains("13700000041"));
        // a page of another site, reached from a link, does not get the profile
        web.loadUrl("http://www.example.com/a.html");
        client.shouldOverrideUrlLoading(web, "objc-call:userinfo:me");
        // The last loaded URL is unchanged, so no profile callback went to the foreign page.
        assertEquals("http://www.example.com/a.html", shadow.getLastLoadedUrl());
        // back on the app's page (the shadow takes each javascript: callback for the page shown)
        web.loadUrl(loaded);
        // httpget calls an API path relative to the server and hands the JSON reply to the named
        // callback.
        client.shouldOverrideUrlLoading(web, call("httpget", "{'url':'/Activity/GetList','callback':'got'}"));
        waitFor(() -> shadow.getLastLoadedUrl().startsWith("javascript:got({"));
        assertTrue(shadow.getLastLoadedUrl().contains("LinkUrl"));
        web.loadUrl(loaded);
        client.shouldOverrideUrlLoading(web, call("httppost", "{'url':'/Feedback/Add','data':{'content':'页面里的反馈'},'callback':'sent'}"));
        waitFor(() -> shadow.getLastLoadedUrl().startsWith("javascript:sent({"));
        List<Map<String, Object>> feedback = DocumentApi.db(server).feedback;
        // The last feedback entry is the one the page posted.
        assertEquals("页面里的反馈", feedback.get(feedback.size() - 1).get("Content"));
        web.loadUrl(loaded);
        client.shouldOverrideUrlLoading(web, call("httpget", "{'url':'/Document/Get?documentId=0','callback':'bad'}"));
        // A failing request still reaches the callback, with the server's error message.
        waitFor(() -> shadow.getLastLoadedUrl().startsWith("javascript:bad("));
        assertTrue(shadow.getLastLoadedUrl().contains("产品不存在"));
        client.shouldOverrideUrlLoading(web, "objc-call:alert:" + URLEncoder.encode("报名成功", "UTF-8"));
        waitDialog("报名成功");
        answer(AlertDialog.BUTTON_POSITIVE);
        client.shouldOverrideUrlLoading(web, call("confirmAndBack", "{'message':'确定离开?','callback':'ok'}"));
        waitDialog("确定离开?");
        answer(AlertDialog.BUTTON_POSITIVE);
        // On confirmation the callback is called with an empty string argument.
        assertEquals("javascript:ok('')", shadow.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "objc-call:reload");
        // reload loads the page's own URL again.
        assertEquals(loaded, shadow.getLastLoadedUrl());
        // a taohulu link opens the product
        assertTrue(client.shouldOverrideUrlLoading(web, "taohulu://detail/1234"));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(PlacementDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1234", detail.getStringExtra("documentId"));
        client.shouldOverrideUrlLoading(web, "objc-call:apppop");
        // apppop closes the web page screen.
        assertTrue(page.isFinishing());
    }

    /** Taps 拍照 in the open picture picker; the camera writes a picture of this colour where it was asked to. */
    static File fromCamera(Activity host, int color) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_shot).performClick();
        // The camera intent is the one started for a result; its EXTRA_OUTPUT names the file the
        // app expects.
        Intent shot = shadowOf(host).getNextStartedActivityForResult().intent;
        File f = picture(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
        // The result carries no data, so the picture only reaches the app through the file written
        // above.
        shadowOf(host).receiveResult(shot, Activity.RESULT_OK, null);
        return f;
    }

    static String call(String event, String json) throws Exception {
        // Single quotes are swapped for double quotes and then URL-encoded, so {'callback':'ok'}
        // becomes %7B%22callback%22%3A%22ok%22%7D.
        return "objc-call:" + event + ":" + URLEncoder.encode(json.replace('\'', '"'), "UTF-8");
    }

    @Test
    public void pickPicturesFromGalleryAndCamera() throws Exception {
        SelectImageActivity s = open(new Intent(Intent.ACTION_MAIN).setClassName("com.lanterix.tanghulu", SelectImageActivity.class.getName())
                .putStringArrayListExtra("data", new ArrayList<String>()).putExtra("remark", "合同图片"));
        assertEquals("上传图片", text(s, R.id.head_title));
        assertEquals("合同图片", text(s, R.id.et_des));
        LinearLayout images = (LinearLayout) s.findViewById(R.id.linear_image);
        // Before anything is picked, the only child is the add slot.
        assertEquals(1, images.getChildCount());
        images.getChildAt(0).performClick();
        File picked = fromGallery(s, Color.RED);
        assertEquals(2, images.getChildCount());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        images.getChildAt(1).performClick();
        fromCamera(s, Color.BLUE);
        // With storage removed, the camera result is refused with a toast and adds nothing; the
        // count of three below confirms it.
        waitToast("sd卡不可用");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        images.getChildAt(1).performClick();
        File shot = fromCamera(s, Color.BLUE);
        assertEquals(3, images.getChildCount());
        images.getChildAt(0).performLongClick();
        // A long press on a picture removes it, here the one from the gallery.
        assertEquals(2, images.getChildCount());
        click(s, R.id.btn_submit);
        assertEquals(1234, shadowOf(s).getResultCode());
        ArrayList<String> result = shadowOf(s).getResultIntent().getStringArrayListExtra("data");
        assertEquals(1, result.size());
        // Only the camera picture is returned, and its path is not the gallery file's.
        assertEquals(shot.getPath(), result.get(0));
        assertNotEquals(picked.getPath(), shot.getPath());
    }

    @Test
    public void picturesFullScreen() throws Exception {
        MainActivity main = personalTab("13700000042", "晒图");
        // addProduct returns the new product's map, which holds its DocumentId.
        String doc = (String) DocumentApi.addProduct(server, "晒图产品", "OTHER", "2", false).get("DocumentId");
        // PicUrl lists two pictures separated by ;, so the post shows two thumbnails.
        String postId = postAs("13700000042", "/Forum/CreatePost", "PostType", "1", "DataId", doc, "Title", "路演现场",
                "Intro", "x", "PicUrl", "img/1.png;img/1.png");
        DiscussDetailsActivity d = open(new Intent(main, DiscussDetailsActivity.class).putExtra("PostId", postId).putExtra("adminId", ""));
        // The picture strip may not exist until the post loads, hence the null check before
        // counting.
        waitFor(() -> d.findViewById(R.id.linear_imgs) != null && ((LinearLayout) d.findViewById(R.id.linear_imgs)).getChildCount() == 2);
        ((LinearLayout) d.findViewById(R.id.linear_imgs)).getChildAt(1).performClick();
        GoodsBrowseActivity b = next(d);
        HackyViewPager pager = (HackyViewPager) b.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping the second thumbnail opens the browser at index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("路演现场", text(b, R.id.btn_delete));
        // A one-element array lets the lambda store the view it finds.
        View[] photo = new View[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView v = (ImageView) pager.getChildAt(i).findViewById(R.id.image);
                // Each page's image is tagged with its position, so this finds page 1 once its
                // picture has loaded.
                if (Integer.valueOf(1).equals(v.getTag()) && v.getDrawable() != null)
                    photo[0] = v;
            }
            return photo[0] != null;
        });
        // a tap on the picture closes it
        long t = SystemClock.uptimeMillis();
        photo[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // A down and an up at the same spot 50 ms apart form a tap; idling 500 ms lets any delayed
        // tap handling run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(b.isFinishing());
    }
}
