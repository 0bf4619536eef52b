package com.lanterix.tanghulu.push;

import android.os.Build;

/**
 * Model and system version of this device, as sent with the push registration.
 */
public class VIDevice {

    public static String model() {
        // The device model name as the maker sets it.
        return Build.MODEL;
    }

    public static String version() {
        // The user-visible version string of the system.
        return Build.VERSION.RELEASE;
    }
}
