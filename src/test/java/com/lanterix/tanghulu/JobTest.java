package com.lanterix.tanghulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.activity.home.LogonActivity;
import com.lanterix.tanghulu.activity.home.RegisterActivity;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.server.AccountApi;
import com.lanterix.tanghulu.server.StubServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.nutz.json.Json;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the stand-in server, and the steps a user takes through the app's screens. */
@RunWith(JobTest.Runner.class)
public abstract class JobTest {
    /** Robolectric, with the stand-in server's classes shared by every sandbox, so one server serves them all. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /** StubServer is left out by name too: Robolectric reuses a sandbox for an equal configuration, and equality
         *  counts the classes left out but not the packages, so a sandbox that a test on the plain runner made (with
         *  its own copy of the server) is not taken for these. */
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Leaving out the whole package also loads AccountApi and the other server classes
            // once, next to StubServer.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.lanterix.tanghulu.server").doNotAcquireClass(StubServer.class).build();
        }
    }

    /**
     * The same instance that StubServer.get() hands HttpKitTest.
     */
    protected static final StubServer server = StubServer.get();

    /** Work the app has handed to other threads and whose outcome is not yet posted to the main thread: requests
     *  (HttpKit runs each as an AsyncTask) and picture loads (the image loader's tasks, and the runs that hand them out). */
    private static final AtomicInteger pending = new AtomicInteger();
    /** The image loader's two pools of three threads, as its default configuration has them. */
    private static final Executor pictures = Executors.newFixedThreadPool(3), cachedPictures = Executors.newFixedThreadPool(3);

    /** Runs each task on the given executor, counted in pending until it has run. */
    private static Executor counted(Executor on) {
        return task -> {
            // Counted before the task is handed on, so pending cannot read 0 between handing it
            // over and its start.
            pending.incrementAndGet();
            on.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still lowers the count and awaitReplies
                    // does not wait out its time.
                    pending.decrementAndGet();
                }
            });
        };
    }

    /** Each test has a new Application; the app keeps the first it saw in a static (one process has one). Requests and
     *  picture loads are counted: the image loader is set up as the app sets it up, on counted threads. */
    @Before
    public void useThisApplication() throws Exception {
        // Cleared so the app takes this test's Application as its first one.
        JRToneBaseActivity.staticContext = null;
        // Serial like AsyncTask.execute(), so requests run in the order the app made them.
        ShadowPausedAsyncTask.overrideExecutor(counted(AsyncTask.SERIAL_EXECUTOR)); // one after another, as execute() runs them
        ImageLoader loader = ImageLoader.getInstance();
        // The loader is a singleton. It is destroyed first so init applies this test's
        // configuration.
        loader.destroy();
        loader.init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                .taskExecutor(counted(pictures)).taskExecutorForCachedImages(counted(cachedPictures)).build());
        // the loader hands each load to those pools from a thread of its own, which no setting reaches
        Field engineField = ImageLoader.class.getDeclaredField("engine");
        engineField.setAccessible(true);
        Object engine = engineField.get(loader);
        Field distributor = engine.getClass().getDeclaredField("taskDistributor");
        distributor.setAccessible(true);
        distributor.set(engine, counted((Executor) distributor.get(engine)));
    }

    /** A test ends once every request and picture load it started has come back and its outcome has run, so that none
     *  reaches the next test's set-up. */
    @After
    public void awaitReplies() {
        // Both conditions are needed: a task may have ended while its outcome still waits in the
        // main looper.
        waitFor(() -> pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Opens the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        assertNotNull("no activity was started", intent);
        try {
            // The intent must name its component. An implicit intent has none.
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
                // Idled before each check, so outcomes posted meanwhile have run. After 10 s the
                // test fails.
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
                // getNextStartedActivity takes the intent off the queue, so it is kept here for
                // open().
                return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
            }
        });
        return open(started[0]);
    }

    /** Waits for a toast with this text, then forgets the toasts shown so far (the app reuses one toast, and
     *  the same text may come again later). */
    protected static void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
        // Without this, a toast shown before would satisfy the next wait for the same text at
        // once.
        ShadowToast.reset();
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

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end and lets it come to rest there, where a list loads its next page. */
    protected static void scrollToEnd(AbsListView l) {
        // At most 50 steps of 100 px, so a list that cannot reach its end does not loop forever.
        for (int i = 0; i < 50 && l.getLastVisiblePosition() < l.getCount() - 1; i++)
            l.scrollListBy(100);
        shadowOf(Looper.getMainLooper()).idle();
        // The rest state is reported by hand to the list's own listener, which decides on loading
        // there.
        if (l instanceof AbsListView.OnScrollListener) // a list that loads more when it stops at its end
            ((AbsListView.OnScrollListener) l).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Drags a pull-to-refresh list up past its end, as a finger asks for the next page; returns once that
     *  page has come (an empty one leaves only pull-down on). */
    protected static void pullUp(PullToRefreshListView p) {
        scrollToEnd(p.getRefreshableView());
        long t = SystemClock.uptimeMillis();
        // A 300 px drag upwards: the small first moves start the drag, and the last carries it far
        // past the threshold.
        for (float y : new float[] {300, 270, 260, 0})
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 0, y, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> p.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /** Drags the list down from its top (or up past its end) and lets go, as a finger asks to reload it (or for its
     *  next page); waits until that request has ended. */
    protected static void pull(PullToRefreshListView p, boolean up) {
        if (up)
            scrollToEnd(p.getRefreshableView());
        // A touch at exactly the height would land just outside the list.
        float h = p.getHeight() - 1; // a drag starts inside the list
        float[] y = up ? new float[] {h, h - 30, h - 40, h - 300} : new float[] {0, 30, 40, 300};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < y.length; i++)
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 0, y[i], 0));
        // Released where the last move ended, so the release adds no distance.
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y[3], 0));
        // The release must have started a refresh, or the drag did not count.
        assertTrue(p.isRefreshing());
        waitFor(() -> !p.isRefreshing());
    }

    /** Gives the user a cover: a red picture the server serves. */
    protected static void cover(Map<String, Object> user) throws Exception {
        String path = "upload/" + user.get("UserId") + ".png";
        // The temp file's bytes are served under upload/<UserId>.png, the path given as Cover.
        server.files.put(path, Files.readAllBytes(picture(File.createTempFile("cover", ".png"), Color.RED).toPath()));
        user.put("Cover", path);
    }

    /** Whether the row's avatar shows a red picture (a cover from cover()). */
    protected static boolean red(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.bigthumb)).getDrawable();
        // The picture is one colour, so a single pixel tells it.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == Color.RED;
    }

    /** Binds list row `to` in the view that showed row `from` (once its red cover came), as a scrolled list reuses it. */
    protected static View reuse(ListView lv, int from, int to) {
        // A new view for row from. Rebinding it to row to then shows whether the earlier picture
        // stays on the reused view.
        View v = lv.getAdapter().getView(from, null, lv);
        waitFor(() -> red(v));
        return lv.getAdapter().getView(to, v, lv);
    }

    /** Runs the steps with the phone offline (each request the app makes fails, as with no network), then online again. */
    protected static void whileOffline(Runnable steps) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what the app sees as offline. It is restored in finally even if
        // a step fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            steps.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    /** Taps 从相册选取 in the open picture picker (of either look); the gallery hands back a new picture of this colour. */
    protected static File fromGallery(Activity host, int color) throws Exception {
        ArrayList<View> button = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(button, "从相册选取", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        shadowOf(host).getNextStartedActivityForResult();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A new name each time, so every pick is a new file.
        File f = picture(new File(Environment.getExternalStorageDirectory(), System.nanoTime() + ".png"), color);
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return f;
    }

    /** Writes a small picture of this colour to the file. */
    protected static File picture(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        // PNG keeps the colour exactly, and the quality argument does not change a PNG.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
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

    /** A POST as the user with this phone straight to the server, for a test's setup; returns the reply's Data. */
    protected static String postAs(String phone, String path, String... form) {
        try {
            Map<String, Object> u = server.userByPhone(phone);
            HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
            c.setRequestProperty("userId", (String) u.get("UserId"));
            c.setRequestProperty("token", (String) u.get("Token"));
            c.setDoOutput(true);
            StringBuilder b = new StringBuilder();
            // Arguments come as name, value pairs, and only values are encoded. postAs(p, "/X",
            // "Title", "a b") sends &Title=a+b.
            for (int i = 0; i < form.length; i += 2)
                b.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            c.getOutputStream().write(b.toString().getBytes("UTF-8"));
            Map<?, ?> reply = Json.fromJson(Map.class, new InputStreamReader(c.getInputStream(), "UTF-8"));
            // A Status other than 200 fails with the server's Message.
            assertEquals(String.valueOf(reply.get("Message")), 200, ((Number) reply.get("Status")).intValue());
            return String.valueOf(reply.get("Data"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
