/*
 * Opens the other-settings screen from the personal tab and checks the customer-service number,
 * the feedback form and the about page. It also checks how the screen and the feedback submit
 * behave while offline. settings derives a unique display name from the phone and returns only
 * after the phone text is non-empty, so each test starts from a loaded screen.
 */
package com.lanterix.tanghulu.personal;

import static com.lanterix.tanghulu.personal.PersonalCentreTest.get;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.page;
import static com.lanterix.tanghulu.personal.PersonalCentreTest.personalTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.personal.AboutUsActivity;
import com.lanterix.tanghulu.activity.personal.FeedBackActivity;
import com.lanterix.tanghulu.activity.personal.MoreSettingActivity;
import com.lanterix.tanghulu.server.DocumentApi;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 其他设置 (MoreSettingActivity): customer service, feedback, about us. */
public class SettingsTest extends JobTest {

    static MoreSettingActivity settings(String phone) {
        // substring(9) of an 11-digit phone keeps its last two digits, so 13700000030 signs in as
        // 设置30.
        MainActivity main = personalTab(phone, "设置" + phone.substring(9));
        click(main, R.id.tv_setting);
        MoreSettingActivity s = next(main);
        waitFor(() -> !text(s, R.id.tv_tele).isEmpty());
        return s;
    }

    @Test
    public void callCustomerService() {
        MoreSettingActivity s = settings("13700000030");
        assertEquals("其他设置", text(s, R.id.head_title));
        // Resetting first makes any toast counted below come from the offline step.
        ShadowToast.reset();
        whileOffline(() -> { // no network: the screen opens with a message instead of its numbers
            // This opens a new instance from the same intent; the assertions after the block read
            // s, which was loaded while online.
            open(s.getIntent());
            waitFor(() -> ShadowToast.shownToastCount() > 0);
        });
        assertEquals("400-800-6688", text(s, R.id.tv_tele));
        click(s, R.id.linear_tele);
        // The row click starts a call intent whose tel: data is the number shown.
        Intent call = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-6688", call.getDataString());
    }

    @Test
    public void sendFeedback() {
        MoreSettingActivity s = settings("13700000031");
        click(s, R.id.linear_feed_back);
        FeedBackActivity f = next(s);
        assertEquals("意见反馈", text(f, R.id.head_title));
        // An empty submit is refused with a prompt to enter feedback.
        click(f, R.id.btn_submit);
        waitToast("请输入反馈意见");
        type(f, R.id.et, "希望增加夜间模式");
        ShadowToast.reset();
        whileOffline(() -> { // no network: the feedback fails with a message, and the screen stays
            click(f, R.id.btn_submit);
            waitFor(() -> ShadowToast.shownToastCount() > 0);
        });
        // The retry after the failed offline submit succeeds and closes the screen.
        click(f, R.id.btn_submit);
        waitToast("提交成功");
        assertTrue(f.isFinishing());
        List<Map<String, Object>> all = DocumentApi.db(server).feedback;
        // The entry just sent is the newest, at the end of the stub database's feedback list.
        Map<String, Object> last = all.get(all.size() - 1);
        assertEquals("希望增加夜间模式", last.get("Content"));
        assertEquals("android", last.get("Device"));
        // The feedback is tied to the signed-in user's id on the server.
        assertEquals(server.userByPhone("13700000031").get("UserId"), last.get("UserId"));
    }

    @Test
    public void aboutUs() throws Exception {
        MoreSettingActivity s = settings("13700000032");
        click(s, R.id.linear_about_us);
        AboutUsActivity about = next(s);
        assertEquals("关于我们", text(about, R.id.head_title));
        // The about screen's page, read through page and get, must contain the about-us heading.
        assertTrue(get(page(about)).contains("<h1>关于我们</h1>"));
    }
}
