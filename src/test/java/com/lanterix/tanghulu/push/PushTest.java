/*
 * Checks push delivery to the signed-in user's device. A push to a user with no saved device
 * fails. Signing in registers the device's registration id both locally and with the server. A
 * push of a friend-request notice then shows a toast and a notification, and sending that
 * notification's content intent opens the requester's profile with the notice's id and the apply
 * flag.
 */
package com.lanterix.tanghulu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.bririvo.util.AndroidFile;
import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.personal.PersonalInforActivity;
import com.lanterix.tanghulu.server.AccountApi;

import java.util.Map;

import org.junit.Test;

/** J75: a push to the signed-in user's device is shown, and tapping it opens its target. */
public class PushTest extends JobTest {

    @Test
    public void aPushToMyDeviceOpensItsTargetWhenTapped() throws Exception {
        Map<String, Object> friend = AccountApi.addUser(server, "13300001002", "secret12", "推送乙");
        String friendId = (String) friend.get("UserId");
        // Push returns false when the server holds no device for the user.
        assertFalse("no device saved yet", AccountApi.push(server, friendId, "你好", friend));

        MainActivity main = signIn("13300001001", "推送甲");
        String me = (String) server.userByPhone("13300001001").get("UserId");
        // Signing in saves the device with the server asynchronously, so the test waits for it
        // before comparing ids.
        waitFor(() -> AccountApi.device(server, me) != null);
        String regId = JPushInterface.getRegistrationID(main);
        assertEquals(regId, AndroidFile.readMapFromShare("pushId", "deviceInfo").getString("regId"));
        assertEquals(regId, AccountApi.device(server, me).get("RegistrId"));

        // The notice has type 1 and names the friend as its source, and the profile opened from
        // the push gets its NoticeId.
        Map<String, Object> notice = server.notice(me, 1, friendId, friend);
        assertTrue(AccountApi.push(server, me, "推送乙请求加你为好友", notice));
        waitToast("推送乙请求加你为好友");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("推送乙请求加你为好友", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the notification's content intent stands in for the user tapping it.
        n.contentIntent.send();
        PersonalInforActivity profile = waitNext(main);
        Intent opened = profile.getIntent();
        assertEquals(friendId, opened.getStringExtra("userid"));
        assertEquals(notice.get("NoticeId"), opened.getStringExtra("NoticeId"));
        // The apply flag tells the profile it was opened from a friend request.
        assertTrue(opened.getBooleanExtra("apply", false));
        waitFor(() -> text(profile, R.id.tv_name).equals("推送乙"));
    }
}
