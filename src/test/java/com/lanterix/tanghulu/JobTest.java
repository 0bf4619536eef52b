package com.lanterix.tanghulu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.home.LogonActivity;
import com.lanterix.tanghulu.activity.home.RegisterActivity;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.server.AccountApi;
import com.lanterix.tanghulu.server.StubServer;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the stand-in server, and the steps a user takes through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static final StubServer server = StubServer.get();

    /** Opens the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        assertNotNull("no activity was started", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity the given one started last. */
    protected static <T extends Activity> T next(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main looper until the condition holds (server replies arrive on background threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Waits until the activity has started another one, and opens it. */
    protected static <T extends Activity> T waitNext(final Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
            }
        });
        return open(started[0]);
    }

    /** Waits for a toast with this text. */
    protected static void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A new user on the server (unless the test made it first), signed in through the app's launcher and log-in screen. */
    protected static MainActivity signIn(String phone, String name) {
        if (server.userByPhone(phone) == null)
            AccountApi.addUser(server, phone, "secret12", name);
        UserInfor.getInstance().exit(RuntimeEnvironment.getApplication()); // signs out whoever was signed in
        RegisterActivity launcher = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(launcher, R.id.et, phone);
        click(launcher, R.id.btn_next);
        LogonActivity logon = waitNext(launcher);
        type(logon, R.id.et_pwd, "secret12");
        click(logon, R.id.btn_logon);
        return waitNext(logon);
    }
}
