/*
 * Shows messages through one shared Toast held in a static field and reached through a lazily
 * created singleton. The first showToast creates the Toast with that call's context and the
 * current duration; later calls only replace its text and gravity, so a new message updates the
 * shown toast instead of queueing another.
 */
package com.bririvo.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * @Description 自定义吐司
 */
public class ToastUtils {

    private static ToastUtils mToastUtils;
    private static Toast mToast;
    private static int duration = Toast.LENGTH_SHORT;

    public static ToastUtils getInstance() {
        if (mToastUtils == null) {
            mToastUtils = new ToastUtils();
        }
        return mToastUtils;
    }

    /**
     * 不调用此方法，默认toast显示时间为Toast.LENGTH_SHORT
     *
     * @param time 显示时间
     */
    public void setDuration(int time) {
        // The duration is read only when the shared Toast is first made, so a call after the first
        // toast leaves its duration unchanged.
        duration = time;
    }

    public void showToast(Context context, String msg) {
        showToast(context, msg, Gravity.BOTTOM);
    }

    public void showToast(Context context, String msg, int gravity) {
        initToast(context, msg);
        mToast.setGravity(gravity, 0, 0);
        mToast.show();
    }

    private void initToast(Context context, String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, duration);
        } else {
            mToast.setText(msg);
        }
    }
}
