package com.lanterix.tanghulu.product;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterix.tanghulu.JobTest;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.MainActivity;
import com.lanterix.tanghulu.server.AccountApi;
import com.lanterix.tanghulu.server.DocumentApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.nutz.json.Json;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps shared by the product, contract and order job tests. */
abstract class ProductTest extends JobTest {

    /** A user whose broker authentication the back office has approved, signed in. */
    static MainActivity authed(String phone, String name) {
        Map<String, Object> u = AccountApi.addUser(server, phone, "secret12", name);
        u.put("Authentication", new HashMap<String, Object>());
        AccountApi.decideAuthentication(server, id(phone), true, null);
        return signIn(phone, name);
    }

    static String id(String phone) {
        return (String) server.userByPhone(phone).get("UserId");
    }

    static String docId(String name) {
        for (Map<String, Object> e : DocumentApi.db(server).docs) {
            Map<?, ?> d = (Map<?, ?>) e.get("Document");
            if (name.equals(d.get("Name")))
                return (String) d.get("DocumentId");
        }
        throw new AssertionError(name);
    }

    /** A call the user makes elsewhere in the app (form values as key, value, ...); returns the reply's Data. */
    static Object api(String phone, String path, String... form) throws Exception {
        Map<String, Object> u = server.userByPhone(phone);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2)
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setRequestProperty("userId", (String) u.get("UserId"));
        c.setRequestProperty("token", (String) u.get("Token"));
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return ((Map<?, ?>) Json.fromJson(new String(in.readAllBytes(), "UTF-8"))).get("Data");
        }
    }

    /** A contract the back office has sent for the product; returns its number. */
    static String contract(String phone, String doc) throws Exception {
        api(phone, "/Document/SendContract", "DocumentId", doc, "Count", "1", "Price", "100", "Address", "上海市黄浦区1号");
        return DocumentApi.sendContract(server, id(phone), doc);
    }

    /** An order placed by the user (as J15 does); returns its id. */
    static String order(String phone, String doc, String group, String price) throws Exception {
        return (String) api(phone, "/Order/CreateOrder", "DocumentId", doc, "GroupId", group, "Price", price,
                "contractNumber", contract(phone, doc), "ContractSignPic", "img/1.png", "PayPic", "img/1.png", "Remark", "");
    }

    static AlertDialog dialog() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && !(d instanceof ProgressDialog);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Waits until the list has more than n rows (header and footer rows count). */
    static ListView rows(final ListView list, final int n) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > n;
            }
        });
        return list;
    }

    /** The row (as the list's adapter makes it) that shows the text; null if none. */
    static View row(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (texts(v).contains(text))
                return v;
        }
        return null;
    }

    /** Taps the row showing the text, as the list's item click. */
    static void tapRow(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (texts(v).contains(text)) {
                list.performItemClick(v, i, a.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of a view and its children that are shown (or not yet attached). */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    static void waitText(final Activity a, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(a).contains(text);
            }
        });
    }

    /** Picks a picture for the row through its add tile; the picker hands the list back as its result. */
    static void addPicture(Activity form, int row) throws Exception {
        ((LinearLayout) form.findViewById(row)).getChildAt(0).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ArrayList<String> list = pick.getStringArrayListExtra("data");
        File f = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        list.add(f.getAbsolutePath());
        shadowOf(form).receiveResult(pick, 1234, new Intent().putStringArrayListExtra("data", list));
    }

    /** Opens the picker the form started for a result, and hands its result back once it is done. */
    static Activity picker(Activity form, int field) {
        click(form, field);
        return open(shadowOf(form).getNextStartedActivityForResult().intent);
    }

    static void pick(Activity form, Activity picker, final String choice) {
        final ViewGroup group = (ViewGroup) picker.findViewById(R.id.radiogroup);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(group).contains(choice);
            }
        });
        for (int i = 0; i < group.getChildCount(); i++)
            if (texts(group.getChildAt(i)).contains(choice))
                group.getChildAt(i).performClick();
        click(picker, R.id.head_btn_save);
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
