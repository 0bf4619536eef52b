/*
 * Stores a map as compact JSON text under a key in a named private preferences file and reads it
 * back as a PathMap, both through the application context set at start-up.
 */
package com.bririvo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bririvo.AppConfig;

import java.util.Map;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

/**
 * Maps kept as JSON text in SharedPreferences.
 */
public class AndroidFile {

    public static void saveMap2Share(String key, Map<String, Object> map, String prefsName) {
        // commit writes synchronously, so a read right after sees the new text.
        prefs(prefsName).edit().putString(key, Json.toJson(map, JsonFormat.compact())).commit();
    }

    /** The stored map, empty when nothing was stored. */
    public static PathMap readMapFromShare(String key, String prefsName) {
        String text = prefs(prefsName).getString(key, null);
        return text == null ? new PathMap() : new PathMap(text);
    }

    private static SharedPreferences prefs(String name) {
        return AppConfig.getStaticContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
