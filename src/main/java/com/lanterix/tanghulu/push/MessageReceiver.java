package com.lanterix.tanghulu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririvo.util.ToastUtils;

/**
 * In-app relay of a push message while MainActivity is in front (MainActivity.registerMessageReceiver
 * registers it): the text of the message, extra "message", is shown as a toast.
 */
public class MessageReceiver extends BroadcastReceiver {
    private static final String MESSAGE_RECEIVED_ACTION = "com.lanterix.taohulu.MESSAGE_RECEIVED_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            String message = intent.getStringExtra("message");
            if (message != null && !message.isEmpty())
                ToastUtils.getInstance().showToast(context, message);
        }
    }
}
