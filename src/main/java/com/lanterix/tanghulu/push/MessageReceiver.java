package com.lanterix.tanghulu.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.bririvo.util.AndroidFile;
import com.bririvo.util.PathMap;
import com.bririvo.util.ToastUtils;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.entity.NoticeType;

import java.util.HashMap;
import java.util.Map;

/**
 * Push messages. While MainActivity is in front (MainActivity.registerMessageReceiver registers it) a message's
 * text, extra "message", is shown as a toast and as a notification; tapping that opens the target that the
 * notice in extra "extras" names, as a notice in the list does. Declared in the manifest, it also keeps the
 * registration id the push SDK gives, where JRToneBaseActivity.sendPushKey2Server reads it.
 */
public class MessageReceiver extends BroadcastReceiver {
    private static final String MESSAGE_RECEIVED_ACTION = "com.lanterix.taohulu.MESSAGE_RECEIVED_ACTION";
    private static final String NOTIFICATION_OPENED_ACTION = "com.lanterix.taohulu.NOTIFICATION_OPENED_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions than the three below are ignored.
        if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            String message = intent.getStringExtra("message");
            // A null or empty message shows neither toast nor notification.
            if (message != null && !message.isEmpty()) {
                ToastUtils.getInstance().showToast(context, message);
                // setPackage keeps the opening broadcast inside this app; extras is passed on
                // untouched for doJump.
                Intent open = new Intent(NOTIFICATION_OPENED_ACTION).setPackage(context.getPackageName())
                        .putExtra("extras", intent.getStringExtra("extras"));
                // Used as both request code and notification id, so each message gets its own
                // notification and its own extras instead of FLAG_UPDATE_CURRENT overwriting the
                // previous one. Two messages in the same millisecond share one.
                int id = (int) System.currentTimeMillis();
                // FLAG_IMMUTABLE: Android 12 and later require a PendingIntent to declare whether
                // it is mutable.
                Notification notification = new Notification.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name)).setContentText(message)
                        .setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
                        .setContentIntent(PendingIntent.getBroadcast(context, id, open,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
            }
        } else if (NOTIFICATION_OPENED_ACTION.equals(intent.getAction())) {
            NoticeType.doJump(context, new PathMap(intent.getStringExtra("extras")));
        } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Map<String, Object> device = new HashMap<String, Object>();
            device.put("regId", intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
            // Stored under file "pushId", key "deviceInfo", map key "regId"; a later id overwrites
            // the earlier.
            AndroidFile.saveMap2Share("pushId", device, "deviceInfo");
        }
    }
}
