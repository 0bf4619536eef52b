package com.lanterix.tanghulu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.home.LogonActivity;
import com.lanterix.tanghulu.activity.home.RegisterActivity;
import com.lanterix.tanghulu.activity.home.RegisterForMoreActivity;
import com.lanterix.tanghulu.activity.personal.PersonalActivity;
import com.lanterix.tanghulu.activity.personal.ResetPwdActivity;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.server.AccountApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J01–J04: identify by phone, sign up, log in and reset the password, from the launcher. */
public class AccountTest extends JobTest {

    /** The sign-up and reset screens a test opened: each counts its code's minute down on a timer thread of its own. */
    private final List<Activity> countdowns = new ArrayList<Activity>();

    /** A test ends with the countdowns it started stopped, so that no tick reaches the next test's set-up (nothing
     *  stops the sign-up screen's when the screen closes). */
    @After
    public void stopCountdowns() throws Exception {
        for (Activity screen : countdowns) {
            // getDeclaredField looks only at the screen's own class, so a field of that name
            // declared in a superclass is not found and the clean-up fails.
            Field field = screen.getClass().getDeclaredField("mTimer");
            field.setAccessible(true);
            Timer timer = (Timer) field.get(screen);
            // A screen whose countdown never started has no timer to cancel.
            if (timer != null)
                timer.cancel();
        }
    }

    /** Opens the sign-up or reset screen that the given one started, and keeps it to stop its countdown. */
    private <T extends Activity> T countdown(Activity from) {
        T screen = waitNext(from);
        // Kept before anything can fail, so the clean-up still stops this screen's countdown.
        countdowns.add(screen);
        return screen;
    }

    private static RegisterActivity identify(String phone) {
        RegisterActivity launcher = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(launcher, R.id.et, phone);
        click(launcher, R.id.btn_next);
        return launcher;
    }

    /** The log-in screen J01 opens for a known phone, after a password was typed and sent. */
    private static LogonActivity logon(String phone, String password) {
        // Built directly with the phone extra, so this log-in makes no phone check and sends no
        // code.
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class,
                new Intent().putExtra("tele", phone)).setup().get();
        type(logon, R.id.et_pwd, password);
        click(logon, R.id.btn_logon);
        return logon;
    }

    /** J01 + J03: a new phone gets a code and the sign-up screen; signing up opens the main screen, and the
     *  password chosen there (and no other) logs in afterwards. */
    @Test
    public void newPhoneSignsUpAndLogsInWithThatPassword() {
        RegisterForMoreActivity more = countdown(identify("13800000401"));
        assertEquals("13800000401", more.getIntent().getStringExtra("tele"));
        waitToast("短信发送成功");
        // The notice hides the middle four digits: 13800000401 shows as 138****0401.
        assertEquals("已向您的手机号138****0401发送了短信验证码,验证为本人使用", text(more, R.id.tv_notice));
        type(more, R.id.et_code, AccountApi.lastCode(server, "13800000401"));
        type(more, R.id.et_pwd, "abc123");
        type(more, R.id.et_nickname, "新用户0401");
        click(more, R.id.btn_submit);
        MainActivity main = waitNext(more);
        assertTrue(more.isFinishing());
        UserInfor me = UserInfor.getInstance();
        assertTrue(me.isLogon(main));
        assertEquals("新用户0401", me.getUserNickName(main));
        assertEquals("13800000401", server.users.get(me.getUserID(main)).get("Phone"));

        // One character more than the chosen "abc123", so only that exact password is accepted.
        LogonActivity wrong = logon("13800000401", "abc1234");
        waitToast("手机号或密码错误");
        assertNull(shadowOf(wrong).getNextStartedActivity());
        main = waitNext(logon("13800000401", "abc123"));
    }

    /** J01's checks: blank and malformed numbers; a known phone goes to the log-in screen instead. */
    @Test
    public void phoneChecks() {
        RegisterActivity launcher = identify(" ");
        waitToast("请输入手机号");
        // Ten digits, one short of a phone number.
        identify("1380000040");
        waitToast("请输入正确的手机号");
        // The launcher that got the blank number started no screen.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Cleared so the offline wait below counts only the toast from that attempt.
        ShadowToast.reset();
        whileOffline(() -> { // no network: the check fails with a message, and the launcher stays
            identify("13800000402");
            waitFor(() -> ShadowToast.shownToastCount() > 0);
        });
        // The user is added after the offline try, so this same phone now goes to the log-in
        // screen.
        AccountApi.addUser(server, "13800000402", "secret12", "老用户0402");
        LogonActivity logon = waitNext(identify("13800000402"));
        assertEquals("13800000402", logon.getIntent().getStringExtra("tele"));
    }

    /** J02: a wrong password is refused; the right one stores the user and opens the main screen. */
    @Test
    public void logIn() {
        AccountApi.addUser(server, "13800000403", "secret12", "老用户0403");
        LogonActivity logon = waitNext(identify("13800000403"));
        type(logon, R.id.et_pwd, "secret13");
        click(logon, R.id.btn_logon);
        waitToast("手机号或密码错误");
        assertFalse(UserInfor.getInstance().isLogon(logon));
        type(logon, R.id.et_pwd, "secret12");
        click(logon, R.id.btn_logon);
        MainActivity main = waitNext(logon);
        UserInfor me = UserInfor.getInstance();
        assertTrue(me.isLogon(main));
        assertEquals("13800000403", me.getUserTele(main));
        assertEquals("secret12", me.getUserPwd(main));
        assertEquals("老用户0403", me.getUserNickName(main));
        // The stored token is the one the server holds for this user.
        assertEquals(server.users.get(me.getUserID(main)).get("Token"), me.getUserToken(main));
    }

    /** J03's checks, in the order the screen makes them, then a wrong and a stale code. */
    @Test
    public void signUpChecks() {
        AccountApi.addUser(server, "13800000404", "secret12", "占用0404");
        RegisterForMoreActivity more = countdown(identify("13800000405"));
        // This code becomes stale once the same phone is identified again and a new code is sent.
        String stale = AccountApi.lastCode(server, "13800000405");
        // Each row is code, password and nickname, in the screen's check order, so each row passes
        // the earlier checks and fails the next one. A five-character password is refused first,
        // even with an empty code. The last row is valid apart from the wrong code "1".
        String[][] cases = {{"", "abc12", "x"}, {"", "abc123", "x"}, {"1", "abc123", " "}, {"1", "abc123", "占用0404"},
                {"1", "abc123", "新0405"}};
        // toasts[i] is the message expected for cases[i].
        String[] toasts = {"密码长度有误!", "验证码不能为空", "昵称不能为空", "昵称已被占用，请重新输入", "验证码错误或已过期"};
        for (int i = 0; i < cases.length; i++) {
            type(more, R.id.et_code, cases[i][0]);
            type(more, R.id.et_pwd, cases[i][1]);
            type(more, R.id.et_nickname, cases[i][2]);
            click(more, R.id.btn_submit);
            waitToast(toasts[i]);
        }
        more = countdown(identify("13800000405"));
        type(more, R.id.et_code, stale);
        type(more, R.id.et_pwd, "abc123");
        type(more, R.id.et_nickname, "新0405");
        click(more, R.id.btn_submit);
        waitToast("验证码错误或已过期");
        // A stale code creates no user.
        assertNull(server.userByPhone("13800000405"));
    }

    /** J04: from the log-in screen's forget button; short passwords, wrong and stale codes are refused; the new
     *  password replaces the old one. */
    @Test
    public void resetPassword() {
        AccountApi.addUser(server, "13800000406", "secret12", "老用户0406");
        LogonActivity logon = waitNext(identify("13800000406"));
        click(logon, R.id.btn_forget);
        ResetPwdActivity reset = countdown(logon);
        // The first reset screen's code; the second press of the forget button sends a newer one,
        // which makes this one stale.
        String stale = AccountApi.lastCode(server, "13800000406");
        waitToast("短信发送成功");
        assertEquals("已向您的手机号138****0406发送了短信验证码,验证为本人使用", text(reset, R.id.tv_notice));
        click(logon, R.id.btn_forget);
        reset = countdown(logon);
        // Seven characters are refused here; the eight of "new12345" pass the length check.
        type(reset, R.id.et_pwd, "new1234");
        click(reset, R.id.btn_submit);
        waitToast("密码长度有误!");
        type(reset, R.id.et_pwd, "new12345");
        for (String code : new String[]{stale, "1"}) {
            // Cleared on each round, so the same message from the round before does not count.
            ShadowToast.reset();
            type(reset, R.id.et_code, code);
            click(reset, R.id.btn_submit);
            waitToast("验证码错误或已过期");
        }
        // A final copy for the lambda, because reset is reassigned later.
        ResetPwdActivity offline = reset;
        ShadowToast.reset();
        whileOffline(() -> { // no network: the reset fails with a message, and the screen stays
            click(offline, R.id.btn_submit);
            waitFor(() -> ShadowToast.shownToastCount() > 0);
        });
        type(reset, R.id.et_code, AccountApi.lastCode(server, "13800000406"));
        click(reset, R.id.btn_submit);
        waitToast("修改成功");
        assertTrue(reset.isFinishing());
        // The old password no longer logs in.
        logon("13800000406", "secret12");
        waitToast("手机号或密码错误");
        MainActivity main = waitNext(logon("13800000406", "new12345"));
        // signed in, 个人设置 修改密码: the stored password (for later silent log-ins) is the new one
        click(main, R.id.rbtn3);
        // Waits until the tab shows its points, i.e. it has loaded, before the personal button is
        // used.
        waitFor(() -> text(main, R.id.tv_point).endsWith("分"));
        click(main, R.id.personal);
        PersonalActivity settings = next(main);
        click(settings, R.id.linear_change_pwd);
        reset = countdown(settings);
        type(reset, R.id.et_pwd, "newer123");
        type(reset, R.id.et_code, AccountApi.lastCode(server, "13800000406"));
        click(reset, R.id.btn_submit);
        waitToast("修改成功");
        // The password kept on the device follows the change made from the settings.
        assertEquals("newer123", UserInfor.getInstance().getUserPwd(main));
    }
}
