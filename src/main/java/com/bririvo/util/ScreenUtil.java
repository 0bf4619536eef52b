/*
 * Reads the pixel width and height of the activity's default display, filling a new DisplayMetrics
 * on each call.
 */
package com.bririvo.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

    public static int getScreenWidthPix(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeightPix(Activity activity) {
        return metrics(activity).heightPixels;
    }

    /**
     * A fresh object per call, so callers never share one.
     */
    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
