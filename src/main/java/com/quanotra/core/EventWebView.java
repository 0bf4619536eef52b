/*
 * A WebView that lets page links talk to the app. Links with one prefix open app screens through
 * MainActivity, and "objc-call" links are split into an event name and optional parameters and
 * passed to the host's EventAction. The app answers by running a named JavaScript function through
 * invokeCallBack. Every constructor applies the same settings, including JavaScript and this link
 * client.
 */
package com.quanotra.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bririvo.kits.http.HttpError;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.activity.MainActivity;

import java.net.URLDecoder;
import java.util.Map;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

public class EventWebView extends WebView {
    /**
     * Must be set before the page follows an "objc-call" link, because the client calls it
     * directly.
     */
    private EventAction eventAction;
    public static interface EventAction {
        void handleEvent(String event, Object params);
    }
    public static class myWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // URLs with this prefix go to MainActivity.startJump with the static activity instance
            // and are never loaded in the view.
            if(url.startsWith("taohulu")) {
                Uri uri = Uri.parse(url);
                MainActivity.startJump(JRToneBaseActivity.instance, uri);
                handled = true;
            } else if(url.startsWith("objc-call")) {
                // Expected form is objc-call:event or objc-call:event:params. For example,
                // "objc-call:share:%7B%7D" gives event "share" and params "{}" after decoding. Any
                // other number of parts dispatches nothing but is still reported as handled.
                String[] cmds = url.split("\\:");
                if(cmds.length == 2) {
                    ((EventWebView) view).eventAction.handleEvent(cmds[1], null);
                }
                if(cmds.length == 3) { // 解析参数
                    String paramStr = URLDecoder.decode(cmds[2]);
                    Object param = paramStr;
                    Map<String, Object> paramMap = null;
                    try {
                        // Params that parse as a JSON object arrive as a Map; anything else
                        // arrives as the decoded string.
                        paramMap = Json.fromJsonAsMap(Object.class, paramStr);
                    } catch(Exception e) {
                        // not JSON: pass the raw string instead
                    }
                    ((EventWebView) view).eventAction.handleEvent(cmds[1], paramMap != null ? paramMap : param);
                }
                handled = true;
            } else {
                // All other URLs fall back to the default WebViewClient decision.
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
        }
    }

    public static class AndroidToastForJs {
        private Context mContext;

        public AndroidToastForJs(Context context)
        {
            this.mContext = context;
        }
    } 

    public EventWebView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle);
        initWebSetting();
    }

    public EventWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSetting();
    }

    public EventWebView(Context context) {
        super(context);
        initWebSetting();
    }

    public void initWebSetting(){
        WebSettings webSetting = this.getSettings(); 
        webSetting.setJavaScriptEnabled(true); 
        // Pages are always fetched fresh, not from the WebView cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); 
        webSetting.setDefaultTextEncodingName("UTF-8");
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
        setWebViewClient(new myWebClient());
        // Below 4.2 a page could reach any method of the object by reflection, so it is added only from 4.2 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(new AndroidToastForJs(getContext()), "JavaScriptInterface");
        }
    }

    /**
     * 回调web页面方法
     * @param function 函数名字
     * @param result 参数
     */
    public void invokeCallBack(String function , Object result) {
        // Null calls the function with no arguments and a String is passed quoted. Map or
        // HttpError is passed as JSON, and any other type loads nothing.
        if(result == null) {
            this.loadUrl(String.format("javascript:%s()", function));
        }
        if(result instanceof String) {
            // escape so the text stays inside the JS string literal
            String escaped = result.toString().replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            this.loadUrl(String.format("javascript:%s('%s')", function, escaped));
        }
        if(result instanceof Map<?, ?> || result instanceof HttpError ) {
            // The JSON is inserted unquoted, so the page receives an object literal.
            this.loadUrl(String.format("javascript:%s(%s)", function, Json.toJson(result, JsonFormat.full())));
        }
    }

    public void setEventAction(EventAction eventAction) {
        this.eventAction = eventAction;
    }
}
