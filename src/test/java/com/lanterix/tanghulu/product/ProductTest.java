package com.lanterix.tanghulu.product;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.server.AccountApi;
import com.lanterix.tanghulu.server.DocumentApi;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps shared by the product, contract and order job tests. */
abstract class ProductTest extends JobTest {

    /** A user whose broker authentication the back office has approved, signed in. */
    static MainActivity authed(String phone, String name) {
        // Authentication is approved before sign-in, so the session starts as an authenticated
        // user.
        authUser(phone, name);
        return signIn(phone, name);
    }

    static void authUser(String phone, String name) {
        // The user gets an empty Authentication record, which decideAuthentication then approves.
        AccountApi.addUser(server, phone, "secret12", name).put("Authentication", new HashMap<String, Object>());
        AccountApi.decideAuthentication(server, id(phone), true, null);
    }

    static String id(String phone) {
        return (String) server.userByPhone(phone).get("UserId");
    }

    /**
     * Finds a product by its name. When no name matches it throws AssertionError carrying that
     * name.
     */
    static String docId(String name) {
        for (Map<String, Object> e : DocumentApi.db(server).docs)
            if (name.equals(((Map<?, ?>) e.get("Document")).get("Name")))
                return (String) ((Map<?, ?>) e.get("Document")).get("DocumentId");
        throw new AssertionError(name);
    }

    /** A contract the back office has sent to the user for the product; returns its number. */
    static String contract(String phone, String doc) throws Exception {
        // The user requests the contract first, then the back office sends it. The returned value
        // is the contract number.
        postAs(phone, "/Document/SendContract", "DocumentId", doc, "Count", "1", "Price", "100", "Address", "上海市黄浦区1号");
        return DocumentApi.sendContract(server, id(phone), doc);
    }

    /** An order the user placed (as J15 does); returns its id. */
    static String order(String phone, String doc, String group, String price) throws Exception {
        // Each call requests and sends a new contract. Both pictures name the same path.
        return postAs(phone, "/Order/CreateOrder", "DocumentId", doc, "GroupId", group, "Price", price,
                "contractNumber", contract(phone, doc), "ContractSignPic", "img/1.png", "PayPic", "img/1.png");
    }

    /** The list of category page i of the products tab, after its tab is checked. */
    static ListView page(MainActivity main, int i) {
        ((RadioGroup) main.findViewById(R.id.radiogroup)).check(i);
        idle();
        // The tag follows the FragmentPagerAdapter form "android:switcher:<pager id>:<position>".
        return (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView().findViewById(R.id.listview);
    }

    /** The screen the activity started last, checked to be of that class. */
    static Intent started(Activity from, Class<?> screen) {
        // This consumes the next started intent, so a second call sees the one after it.
        Intent i = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static AlertDialog dialog() {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog, so without this check a loading spinner would be
            // taken for the dialog.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits until the list has more than n rows (header and footer rows count). */
    static ListView rows(ListView list, int n) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > n);
        return list;
    }

    /** The position of the row (as the list's adapter makes it) that shows the text; -1 if none. */
    static int at(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (texts(a.getView(i, null, list)).contains(text))
                return i;
        return -1;
    }

    static View row(ListView list, String text) {
        int i = at(list, text);
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    /** Taps the row showing the text, as the list's item click. */
    static void tapRow(ListView list, String text) {
        int i = at(list, text);
        list.performItemClick(row(list, text), i, i);
    }

    /** The texts of a view and its visible children. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static void waitText(Activity a, String text) {
        waitFor(() -> texts(a).contains(text));
    }

    /** Adds a picture to the row through its add tile: the picker hands the list back as its result. */
    static void addPicture(Activity form, int row) throws Exception {
        ((ViewGroup) form.findViewById(row)).getChildAt(0).performClick();
        // The add tile starts the picker for a result. Its intent carries the paths already chosen
        // under "data".
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // A new temp file is made on each call, so every added picture has its own path.
        File f = picture(File.createTempFile("pic", ".png"), Color.RED);
        ArrayList<String> list = pick.getStringArrayListExtra("data");
        list.add(f.getAbsolutePath());
        // The result returns the whole list, the earlier paths plus the new one, so earlier
        // pictures stay.
        shadowOf(form).receiveResult(pick, 1234, new Intent().putStringArrayListExtra("data", list));
    }

    /** Opens the picker that the field starts for a result. */
    static Activity picker(Activity form, int field) {
        click(form, field);
        // The picker is opened with the form's own intent, so its result can be handed back.
        return open(shadowOf(form).getNextStartedActivityForResult().intent);
    }

    /** Checks the choice in the picker, confirms it and hands its result back to the form. */
    static void pick(Activity form, Activity picker, String choice) {
        ViewGroup group = (ViewGroup) picker.findViewById(R.id.radiogroup);
        waitFor(() -> texts(group).contains(choice));
        for (int i = 0; i < group.getChildCount(); i++)
            if (texts(group.getChildAt(i)).contains(choice))
                group.getChildAt(i).performClick();
        click(picker, R.id.head_btn_save);
        // The form gets the picker's result only through this hand-off.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
