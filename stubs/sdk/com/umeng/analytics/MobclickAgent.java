// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not served by any registry).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /** Session start of a page; no analytics are collected here. */
    public static void onResume(Context context) {
    }
}
