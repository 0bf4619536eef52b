/*
 * Shows a web page in an EventWebView and carries out the named events that the page sends back.
 * The url comes from the "loadurl" extra read in getBundle, which the base onCreate runs before
 * doBusiness loads the page and registers this activity as the event receiver. handleEvent matches
 * the event name without regard to case and answers the page by invoking a JavaScript callback
 * named in the event's arguments. Signed-in requests and user data are served only while
 * fromOwnServer holds for the current page.
 */
package com.lanterix.tanghulu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.ui.iface.DialogCallBack;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.entity.UserInfor;
import com.quanotra.core.EventWebView;

import org.json.JSONException;
import org.nutz.lang.Strings;

public class HtmlViewActivity extends JRToneBaseActivity implements EventWebView.EventAction {

    TextView head_title;
    private EventWebView webView;

    /**
     * Set once from the intent in getBundle, then used both for the first load and for each
     * "reload" event.
     */
    private String loadurl;

    /**
     * The branches are separate ifs rather than else-ifs, so every name is tested against each
     * branch. The shape of args depends on the event: a plain string for title, alert and userinfo
     * (there it is the callback name), and a map for httppost, httpget and confirmAndBack.
     */
    @Override
    public void handleEvent(String function, Object args) {
        if ("apptitle".equalsIgnoreCase(function)) {
            head_title.setText(args.toString());
        }

        if ("apppop".equalsIgnoreCase(function)) {
            finish();
        }

        if ("reload".equalsIgnoreCase(function)) {
            webView.loadUrl(loadurl);
        }

        // Reads url, data and callback from args and sends the request with the userId and token
        // headers from getHeader.
        if ("httppost".equalsIgnoreCase(function) && fromOwnServer()) {
            PathMap param = new PathMap(args);
            String url = param.getString("url", "");
            PathMap data = param.getPathMap("data");
            final String call = param.getString("callback", "");
            HttpKit.create(HttpKit.PLATFORM.OTHER)
                    .setHeader(getHeader())
                    .post(this, url, data, new HttpPathMapResp() {
                        @Override
                        public void success(PathMap result) {
                            // On success the page is called back only when it named a callback,
                            // while the failure path below calls it without that check and passes
                            // the HttpError object itself.
                            if(!Strings.isBlank(call)){
                                webView.invokeCallBack(call, result);
                            }
                        }

                        @Override
                        public void fail(HttpError error) {
                            webView.invokeCallBack(call, error);
                        }
                    });
        }

        // Same as httppost but sends no body, and on failure it passes only the error's response
        // to the page.
        if ("httpget".equalsIgnoreCase(function) && fromOwnServer()) {
            PathMap param = new PathMap(args);
            String url = param.getString("url", "");
            final String call = param.getString("callback", "");
            HttpKit.create(HttpKit.PLATFORM.OTHER)
                    .setHeader(getHeader())
                    .get(this, url, null, new HttpPathMapResp() {
                        @Override
                        public void success(PathMap result) {
                            if(!Strings.isBlank(call)){
                                webView.invokeCallBack(call, result);
                            }
                        }

                        @Override
                        public void fail(HttpError error) {
                            webView.invokeCallBack(call, error.getResponse());
                        }
                    });
        }

        if ("userinfo".equalsIgnoreCase(function) && fromOwnServer()) {
            try {
                PathMap info = UserInfor.getInstance().getUserInforJson(this.getApplicationContext());
                // A null result means no user profile is stored, so the page gets no callback and
                // the user sees a toast instead.
                if (info != null) {
                    webView.invokeCallBack(args.toString(), info);
                } else {
                    // A String literal picks the protected showToast(String) overload, which shows
                    // the message through ToastUtils.
                    showToast("用户尚未登陆");
                }
            }  catch (JSONException e) {
                showToast("无法获取用户信息");
            }
        }
        if ("alert".equalsIgnoreCase(function)) {
            showMsgDialog("提示", args.toString());
        }

        // Only the confirm button reaches the page, calling the callback with an empty string;
        // cancel just closes the dialog.
        if ("confirmAndBack".equalsIgnoreCase(function)) {
            PathMap param = new PathMap(args);
            String message = param.getString("message", "");
            String call = param.getString("callback", "");
            showConfirmDialog("确认", message, null, call);
        }

        if ("relogin".equalsIgnoreCase(function)) {
            // Replays the stored phone and password through doLogon, which refreshes the stored
            // user data but sends nothing back to the page.
            doLogon(UserInfor.getInstance().getUserTele(this), UserInfor.getInstance().getUserPwd(this));
        }
    }

    /**
     * The user's profile and signed-in requests go only to pages of the app's own server (the scheme,
     * host and port of apiUrl), not to any other page shown in the view.
     */
    private boolean fromOwnServer() {
        // With no page loaded, String.valueOf gives "null", which parses with no scheme, so the
        // check fails. Uri reports port -1 when none is written, so a url that writes a default
        // port does not match one that leaves it out.
        Uri page = Uri.parse(String.valueOf(webView.getUrl())), own = Uri.parse(Apps.apiUrl());
        return own.getScheme().equalsIgnoreCase(page.getScheme()) && own.getHost().equalsIgnoreCase(page.getHost())
                && own.getPort() == page.getPort();
    }

    public void showConfirmDialog(String title, String content, DialogCallBack.Confirm callback, final String jsCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setCancelable(false); // 阻止在没有选择的情况下，关闭对话框
        // Non-cancelable, so the dialog closes only through one of its two buttons.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                webView.invokeCallBack(jsCallback, "");
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void showMsgDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setCancelable(false); // 阻止在没有选择的情况下，关闭对话框
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_htmlview;
    }

    @Override
    public void findViews(View view) {
        // Runs after getBundle and before doBusiness. head_title is kept for the "apptitle" event.
        webView = (EventWebView) findViewById(R.id.eventweb);
        head_title = (TextView) findViewById(R.id.head_title);
        showBackBtn();
    }

    @Override
    public void doBusiness(Context mContext) {
        // Settings are applied before the first load, and the event receiver is attached right
        // after the load call.
        webView.initWebSetting();
        webView.loadUrl(loadurl);
        webView.setEventAction(this);
    }

    @Override
    public String getHeadTitle() {
        return "详情";
    }

    @Override
    public void getBundle(Bundle bundle) {
        loadurl = getIntent().getStringExtra("loadurl");
    }

    public static void showWebView(Context from, String url) {
        if (url == null || url.indexOf("://") == -1) return;
        Intent intent = new Intent(instance, HtmlViewActivity.class);
        intent.putExtra("loadurl", url);
        instance.startActivity(intent);
    }
}
