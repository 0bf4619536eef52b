package com.quanotra.newly;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**  消息提醒类
 * @ClassName: ToastUtils
 * @Description: 全局吐司(避免重复弹出)
 */
public class ToastUtils {
	/**
	 * One Toast is reused for every message, so new text replaces the one on screen instead of
	 * queuing another toast.
	 */
	private static Toast mToast;

	/** 吐司提示持续时间 */
	private static int duration = Toast.LENGTH_SHORT;

	private static ToastUtils mToastUtils;

	public static ToastUtils getInstance() {
		if (mToastUtils == null) {
			mToastUtils = new ToastUtils();
		}
		return mToastUtils;
	}

	/*** 设置toast状态常量****/
	public void setDuration(int time){
		duration = time;
	}

	/**
	 * @param @param context 上下文
	 * @param @param msg 吐司提示内容 void 返回类型
	 * @Title: showToast
	 * @Description: 显示吐司给用户（默认显示在下方）
	 */
	public void showToast(Context context, String msg) {
		showToast(context, msg, Gravity.BOTTOM);
	}

	/**
	 * @param @param context 上下文
	 * @param @param msg 吐司提示内容
	 * @param @param gravity 吐司显示位置 void 返回类型
	 * @Title: showToast
	 * @Description: 显示toast（可以设置显示的位置）
	 */
	public void showToast(Context context, String msg, int gravity) {
		initToast(context, msg);
		mToast.setGravity(gravity, 0, 0);
		mToast.show();
	}

	/**
	 * @param @param context 上下文
	 * @param @param msg 吐司提示内容 void 返回类型
	 * @Title: initToast
	 * @Description: 初始化Toast对象
	 */
	private void initToast(Context context, String msg) {
		// The first call fixes the context and duration. Later calls only change the text, so
		// setDuration affects nothing once a toast exists.
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, duration);
		} else {
			mToast.setText(msg);
		}
	}
}
