// Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (not served by any registry).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    /** The SDK's broadcast of this install's registration id, with it in EXTRA_REGISTRATION_ID. */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    /** The action the app registers its MessageReceiver for; a message comes with "message" and "extras". */
    public static final String ACTION_MESSAGE_RECEIVED = "com.lanterix.taohulu.MESSAGE_RECEIVED_ACTION";
    private static final String PREFS = "jpush";
    private static final String KEY_REG_ID = "registrationId";
    /** This device: the app that took its registration id here. */
    private static Context device;

    /** Registers this install with the push service and tells the app its registration id. */
    public static void init(Context context) {
        context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context)));
    }

    /** The registration id of this install: made once, then kept in the app's preferences. */
    public static String getRegistrationID(Context context) {
        device = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REG_ID, null);
        if (id == null) {
            // Made locally at random and kept on the device, unlike the JPush SDK, whose
            // registration id is assigned by its server.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REG_ID, id).commit();
        }
        return id;
    }

    /**
     * The push service's part: delivers a message to the device that holds this registration id, as a broadcast
     * to the app. False when no device here holds it.
     */
    public static boolean push(String registrationId, String message, String extras) {
        if (device == null || !getRegistrationID(device).equals(registrationId))
            return false;
        device.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(device.getPackageName())
                .putExtra("message", message).putExtra("extras", extras));
        return true;
    }
}
