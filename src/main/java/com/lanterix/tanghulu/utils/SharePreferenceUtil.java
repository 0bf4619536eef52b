package com.lanterix.tanghulu.utils;

import android.content.Context;

/**
 * Single string settings, such as the search histories, in the app's preferences.
 */
public class SharePreferenceUtil {
    private static final String PREFS = "tanghulu";

    /** The stored text, or "" when nothing is stored under key. */
    public static String getString(Context context, String key) {
        // Every key shares the one preference file "tanghulu".
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setValue(Context context, String key, String value) {
        // commit writes synchronously on the calling thread.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
