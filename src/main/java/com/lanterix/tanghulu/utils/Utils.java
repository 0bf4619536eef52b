package com.lanterix.tanghulu.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.lanterix.tanghulu.push.DeviceUuidFactory;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Small helpers for units, server values, device info and text checks.
 */
public class Utils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest, e.g. 1 dp at density 1.5 gives 2 px, not 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The date part of a server time such as "2015-03-01T10:20:30"; a shorter text is returned as
     * it is, null as "".
     */
    public static String getTime(String time) {
        if (time == null)
            return "";
        return time.length() > 10 ? time.substring(0, 10) : time;
    }

    /** An amount with two decimals, e.g. "25" gives "25.00"; a blank amount gives "0.00". */
    public static String for2f(String number) {
        if (number == null || number.trim().isEmpty())
            number = "0";
        // HALF_UP, e.g. "2.345" gives "2.35". Text that isn't a number throws
        // NumberFormatException.
        return new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** The phone's device id; where it can't be read, the stable id of DeviceUuidFactory. */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        String deviceId = null;
        try {
            // getDeviceId may also return null, for example without telephony.
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // Newer systems keep the device id from ordinary apps.
        }
        return deviceId != null ? deviceId : DeviceUuidFactory.getUUID(context);
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "" when the package info can't be read.
        return versionName;
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobile(String number) {
        // matches tests the whole string, so spaces or a leading +86 fail.
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    public static boolean isMail(String mail) {
        return mail != null && mail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** The parts of s between the separators, in order and without repeats; the set can be added to. */
    public static Set<String> split(String s, String sep) {
        // Keeps first-seen order, e.g. "a,b,a" with "," gives [a, b]; "a," gives [a, ""], and ""
        // gives [""]. s must not be null and sep must not be empty.
        Set<String> parts = new LinkedHashSet<String>();
        int from = 0;
        int at;
        while ((at = s.indexOf(sep, from)) >= 0) {
            parts.add(s.substring(from, at));
            from = at + sep.length();
        }
        parts.add(s.substring(from));
        return parts;
    }

    public static String join(Collection<String> parts, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0)
                sb.append(sep);
            // E.g. [a, b] with "," gives "a,b".
            sb.append(part);
        }
        return sb.toString();
    }
}
