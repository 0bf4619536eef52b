package com.lanterix.tanghulu.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A stable id of this device, made as UtilsActivity.deviceUDID makes it: the stored id if there is
 * one, else a name-based UUID of ANDROID_ID, else of the telephony device id, else a random UUID;
 * the result is stored so it stays the same across launches. A missing ANDROID_ID (as on the
 * Robolectric host) counts as unusable, like the known fixed value, instead of throwing.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "_golbal_udid_file_";
    private static final String PREFS_DEVICE_ID = "_golbal_udid_file_key";
    private static String uuid;

    @SuppressWarnings("deprecation")
    public static String getUUID(Context context) {
        // Checked once without the lock so later calls skip it; checked again inside so two first
        // callers can't build two different ids.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    // A stored id wins over everything, so the id never changes once written, even
                    // if ANDROID_ID does.
                    if (id != null) {
                        uuid = id;
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                            } else {
                                final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                        .getDeviceId();
                                // A null device id falls back to a random UUID, which is kept only
                                // because it is stored below.
                                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString() : UUID
                                        .randomUUID().toString();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Every device where this happens gets the same id.
                            uuid = "1234567890";
                        }
                        // commit writes synchronously, so the id is on disk before the first
                        // caller gets it.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
                    }
                }
            }
        }
        return uuid;
    }
}
