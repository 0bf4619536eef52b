/*
 * Robolectric tests that drive the main screen's third tab and the screens it opens, against the
 * in-process `server` stub whose user maps they read and change directly. Each test signs in with
 * its own phone number through personalTab, so no two tests share a server user record. The login
 * state lives in the UserInfor singleton and is read after log-out and inviter steps. comeBack
 * stands in for returning from a child screen, so work done on resume (avatar, authentication
 * label, inviter data) runs again after the server record has changed.
 */
package com.lanterix.tanghulu.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bririvo.kits.Apps;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.home.RegisterActivity;
import com.lanterix.tanghulu.activity.personal.AboutUsActivity;
import com.lanterix.tanghulu.activity.personal.AgentAuthActivity;
import com.lanterix.tanghulu.activity.personal.MoreSettingActivity;
import com.lanterix.tanghulu.activity.personal.MyFriendActivity;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.server.AccountApi;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The personal centre tab (个人中心): summary, log-out, avatar, broker authentication, inviter, information pages. */
public class PersonalCentreTest extends JobTest {

    /** Signs in and opens the third tab, once its summary has loaded. */
    static MainActivity personalTab(String phone, String name) {
        MainActivity main = signIn(phone, name);
        click(main, R.id.rbtn3);
        // The points label only ends in 分 once the summary reply has been shown, so waiting on it
        // keeps callers from reading placeholder text.
        waitFor(() -> text(main, R.id.tv_point).endsWith("分"));
        return main;
    }

    /** Leaves the screen and comes back to it, as after a child screen closes. */
    static void comeBack(Activity a) {
        // Pausing and then resuming through the instrumentation runs onPause and onResume without
        // stopping the activity, which is enough to make a screen that reloads on resume fetch
        // again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
    }

    static Map<String, Object> user(String phone) {
        // Returns the server's own map for that user, so a put on it changes what the server
        // answers from then on.
        return server.userByPhone(phone);
    }

    static void waitText(Activity a, int id, String text) {
        // Polls until the text is exactly equal, tabs included.
        waitFor(() -> text(a, id).equals(text));
    }

    static void waitDialog(String message) {
        // The null check comes before shadowOf, and String.valueOf turns a missing message into
        // "null" rather than throwing, so the poll only passes once a dialog whose message starts
        // with the text is the latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(message));
    }

    /** Taps a button of the dialog on screen. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs whatever the button click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour in the middle of a bitmap. */
    static int colour(Bitmap b) {
        // OR-ing with Color.BLACK forces the alpha byte to FF, so a centre pixel of 0x00FF0000
        // still compares equal to Color.RED (0xFFFF0000).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | Color.BLACK;
    }

    /** The address an information page loaded. */
    static String page(Activity a) {
        // The shadow records the last URL given to the WebView; nothing is rendered.
        return shadowOf((WebView) a.findViewById(R.id.aboutushtml)).getLastLoadedUrl();
    }

    /** The page the server answers at the url. */
    static String get(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void mySummary() {
        MainActivity main = personalTab("13700000001", "葫芦一号");
        // Index 2 of fragments is the third tab, the one personalTab selected.
        View tab = main.fragments.get(2).getView();
        assertEquals("个人中心", text(tab, R.id.head_title));
        assertEquals("葫芦一号", text(tab, R.id.tv_name));
        assertEquals("LV1", text(tab, R.id.tv_level));
        assertEquals("0\t分", text(tab, R.id.tv_point));
        // The authentication label is waited for rather than asserted, since it can still change
        // after the points label has loaded.
        waitText(main, R.id.tv_auth, "经纪人认证");

        user("13700000001").put("Cover", "upload/13700000001.png");
        // A second main screen is built after the stored user gains a cover path, so its tab loads
        // it too, and is torn down straight away.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        click(left.get(), R.id.rbtn3);
        left.pause().stop().destroy(); // the screen is gone before the tab's replies come
        // getLatestDialog is dereferenced directly, so this poll needs a dialog to have been shown
        // while the second screen loaded; it passes once that dialog is dismissed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logOutFromTheTabAndFromSettings() {
        MainActivity main = personalTab("13700000002", "葫芦二号");
        click(main, R.id.head_btn_save);
        waitDialog("你是否需要注销当前用户?");
        // The negative button leaves the user signed in and the screen open.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        click(main, R.id.head_btn_save);
        // A second tap brings the question back; confirming finishes the main screen and clears
        // the stored login and token.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertFalse(UserInfor.getInstance().isLogon(main));
        assertEquals("", UserInfor.getInstance().getUserToken(main));
        RegisterActivity launcher = next(main);
        assertEquals("登录/注册", text(launcher, R.id.head_title));
        // The login screen stays put instead of starting another screen on its own.
        assertTrue(shadowOf(launcher).getNextStartedActivity() == null);

        main = personalTab("13700000003", "葫芦三号");
        click(main, R.id.tv_setting);
        MoreSettingActivity settings = next(main);
        // Settings has its own log-out button, which leads to the same login screen.
        click(settings, R.id.btn_logout);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        assertFalse(UserInfor.getInstance().isLogon(main));
        assertTrue(next(settings) instanceof RegisterActivity);
    }

    @Test
    public void changeMyAvatar() throws Exception {
        MainActivity main = personalTab("13700000004", "葫芦四号");
        click(main, R.id.bigthumb);
        fromGallery(main, Color.RED);
        waitToast("修改成功");
        String cover = (String) user("13700000004").get("Cover");
        // The cover path is passed as the failure message, so a miss shows which key the server
        // lacks.
        assertTrue(cover, server.files.containsKey(cover));
        // back on the main screen, the round thumb shows the picked picture
        comeBack(main);
        ImageView thumb = (ImageView) main.findViewById(R.id.thumb);
        // Polls until the thumb holds a bitmap whose centre, alpha normalised by colour(), is the
        // red picked from the gallery.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && colour(((BitmapDrawable) thumb.getDrawable()).getBitmap()) == Color.RED);
    }

    @Test
    public void brokerAuthentication() throws Exception {
        MainActivity main = personalTab("13700000005", "经纪人");
        AgentAuthActivity a = reopen(main);
        assertEquals("经纪人认证", text(a, R.id.head_title));
        click(a, R.id.jjrxy);
        AboutUsActivity agreement = next(a);
        assertEquals("用户协议", text(agreement, R.id.head_title));
        // The agreement is the server's /docs/jjr.html shown in the information-page screen.
        assertEquals(Apps.apiUrl() + "/docs/jjr.html", page(agreement));
        click(a, R.id.btn_submit);
        // With no pictures picked, the first complaint is about the business card front, image3.
        waitToast("请选择名片正面照片");
        click(a, R.id.image3);
        fromGallery(a, Color.YELLOW);
        // image3's tag holds the uploaded path as a string, so a non-empty tag means the upload
        // has finished.
        waitFor(() -> !a.findViewById(R.id.image3).getTag().toString().isEmpty());
        for (int image : new int[] {R.id.image1, R.id.image2}) {
            click(a, image);
            fromGallery(a, Color.CYAN);
            waitFor(() -> a.findViewById(image).getTag() != null);
        }
        type(a, R.id.et_bankname, "招商银行");
        type(a, R.id.et_banknumber, "6225880000005678");
        type(a, R.id.et_address, "上海市黄浦区2号");
        click(a, R.id.btn_submit);
        // A fully filled form is still refused until the agreement box is ticked.
        waitToast("请先阅读经纪人协议");
        click(a, R.id.checkbox);
        click(a, R.id.rbtn_woman);
        click(a, R.id.btn_submit);
        waitToast("提交成功,请等待审核");
        assertTrue(a.isFinishing());
        Map<?, ?> auth = (Map<?, ?>) user("13700000005").get("Authentication");
        // Status 1 is what a fresh submission stores; the reopen below shows it as awaiting a
        // decision.
        assertEquals(1, auth.get("Status"));
        // The server keeps the same upload path the form held in image3's tag.
        assertEquals(a.findViewById(R.id.image3).getTag(), auth.get("NameCardPic"));
        assertEquals("女", user("13700000005").get("Gender"));
        // while the back office decides, the form can't be sent again
        AgentAuthActivity pending = reopen(main);
        waitFor(() -> pending.findViewById(R.id.linear_bottom).getVisibility() == View.GONE);
        waitText(pending, R.id.et_bankname, "招商银行"); // what was sent shows again
        // Both fields are joined with | so one assertion shows both values on failure.
        assertEquals("6225880000005678|上海市黄浦区2号", text(pending, R.id.et_banknumber) + "|" + text(pending, R.id.et_address));
        assertEquals(a.findViewById(R.id.image1).getTag(), pending.findViewById(R.id.image1).getTag());
        assertEquals(a.findViewById(R.id.image2).getTag(), pending.findViewById(R.id.image2).getTag());
        String id = (String) user("13700000005").get("UserId");
        AccountApi.decideAuthentication(server, id, false, "名片不清晰");
        AgentAuthActivity rejected = reopen(main);
        // After a rejection the notice carries the reason after a tab, and the bottom bar comes
        // back so the form can be sent again.
        waitText(rejected, R.id.tv_notice, "审核未通过:\t名片不清晰");
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.linear_bottom).getVisibility());
        AccountApi.decideAuthentication(server, id, true, null);
        comeBack(main);
        // Once approved, the tab shows 已认证 after resuming and disables the label so it can't be
        // tapped.
        waitText(main, R.id.tv_auth, "已认证");
        assertFalse(main.findViewById(R.id.tv_auth).isEnabled());
    }

    static AgentAuthActivity reopen(MainActivity main) {
        click(main, R.id.tv_auth);
        // Taps the authentication label and returns the screen it starts.
        return next(main);
    }

    @Test
    public void inviterCodeAndThePeopleIInvited() {
        // The inviter must exist on the server before the new user signs in, so that its phone
        // number is a valid code.
        AccountApi.addUser(server, "13700000007", "secret12", "邀请人");
        MainActivity main = personalTab("13700000006", "新朋友");
        click(main, R.id.tv_friend);
        MyFriendActivity f = next(main);
        assertEquals("邀请好友", text(f, R.id.head_title));
        assertEquals(View.VISIBLE, f.findViewById(R.id.linear_none).getVisibility());
        // Each pair is a code and its expected toast, tried in order: too short, own number,
        // unknown number, then the inviter's number, which succeeds and closes the screen.
        String[][] codes = {{"1234", "请输入正确的邀请码"}, {"13700000006", "不能填写自己的手机号"},
                {"13700000999", "邀请人不存在"}, {"13700000007", "提交成功"}};
        for (String[] c : codes) {
            type(f, R.id.et_code, c[0]);
            click(f, R.id.btn_submit);
            waitToast(c[1]);
        }
        assertTrue(f.isFinishing());
        comeBack(main);
        // The stored user JSON gains InviteUser only after the reload that comeBack triggers.
        waitFor(() -> UserInfor.getInstance().getUserInforJson(main).containsKey("InviteUser"));
        click(main, R.id.tv_friend);
        f = next(main);
        assertEquals(View.VISIBLE, f.findViewById(R.id.linear_has).getVisibility());
        assertEquals("邀请人:\t邀请人", text(f, R.id.tv_invite));
        assertEquals("13700000007", text(f, R.id.tv_invite_code));
        // the inviter finds me in the list, and ten more on two pages
        for (int i = 0; i < 10; i++)
            AccountApi.addUser(server, "1370000010" + i, "secret12", "朋友" + i).put("InvitePhone", "13700000007");
        MainActivity inviter = personalTab("13700000007", "邀请人");
        click(inviter, R.id.tv_friend);
        MyFriendActivity mine = next(inviter);
        click(mine, R.id.rbtn_list);
        PullToRefreshListView pulls = mine.findViewById(R.id.listview);
        ListView list = pulls.getRefreshableView();
        // Header and footer rows are counted by the adapter, so the list has loaded once it holds
        // more rows than those two.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row sits right after the header rows.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("新朋友", text(row, R.id.tv_name));
        assertEquals("LV1", text(row, R.id.tv_level));
        whileOffline(() -> pull(pulls, true)); // a failed pull-up ends, and the next one asks for page 2 again
        pullUp(pulls);
        // Eleven people: the new friend plus the ten added above, spread over two pages.
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void informationPages() throws Exception {
        MainActivity main = personalTab("13700000008", "看页面");
        // Each row is a clickable view, the page title and the start of its address; startsWith
        // allows the query values, such as the helpcenter time, to vary.
        Object[][] pages = {{R.id.linear_grade, "等级说明", "/docs/level.html?exp=1"},
                {R.id.tv_newer, "知识库", "/docs/helpcenter.html?time="}, {R.id.tv_mall, "积分商城", "/docs/shop.html"}};
        for (Object[] p : pages) {
            click(main, (Integer) p[0]);
            AboutUsActivity a = next(main);
            assertEquals(p[1], text(a, R.id.head_title));
            assertTrue(page(a), page(a).startsWith(Apps.apiUrl() + p[2]));
            // Fetches the page from the server and checks that its heading matches the screen
            // title.
            assertTrue(get(page(a)).contains("<h1>" + p[1] + "</h1>"));
        }
    }
}
