package com.bririvo.kits;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bririvo.AppConfig;

/**
 * App-wide server settings, read from the application meta-data of the manifest
 * (apiUrl, imageUrl, appKey).
 */
public class Apps {

    /** Prefix of the relative API paths ("/Account/Login"). */
    public static String apiUrl() {
        return meta("apiUrl");
    }

    /** Prefix of the stored image paths, which are relative ("upload/a.png"), so it ends with "/". */
    public static String imageUrl() {
        String url = meta("imageUrl");
        // Adds the slash the relative paths need, e.g. "img" + "upload/a.png" gives
        // "img/upload/a.png"; an empty setting gives "/".
        return url.endsWith("/") ? url : url + "/";
    }

    public static String imageUrl(String path) {
        return imageUrl() + path;
    }

    public static String appKey() {
        return meta("appKey");
    }

    /** The reply Status that means success. */
    public static String sucStatus() {
        return "200";
    }

    /**
     * Never returns null: a missing meta-data block, a missing or non-string key, or an unknown
     * package all give "".
     */
    private static String meta(String name) {
        // Needs the static context set first, as TanghuluApplication.onCreate does before anything
        // else.
        Context context = AppConfig.getStaticContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String value = info.metaData == null ? null : info.metaData.getString(name);
            return value == null ? "" : value;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
