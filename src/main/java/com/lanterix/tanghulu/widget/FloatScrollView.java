/*
 * Reports the vertical scroll offset to a listener while the view is touched, and keeps reporting
 * after the finger lifts until a fling settles. After release, a handler polls getScrollY every
 * few milliseconds and stops once two reads match.
 */
package com.lanterix.tanghulu.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FloatScrollView extends ScrollView {

	/**
	 * 滚动接口
	 */
	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
	/**
	 * Last offset seen. Touch events and the polling handler both write it, and polling ends when
	 * a new read equals it.
	 */
	private int lastScrollY;
	private OnScrollListener onScrollListener;

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int scrollY = FloatScrollView.this.getScrollY();

			if (FloatScrollView.this.lastScrollY != scrollY) {
				FloatScrollView.this.lastScrollY = scrollY;
				// Polls again after 5 ms only while the offset is still changing; reads of 100,
				// 140, 160, 160 stop after the second 160 is reported.
				FloatScrollView.this.handler.sendMessageDelayed(FloatScrollView.this.handler.obtainMessage(), 5L);
			}

			if (FloatScrollView.this.onScrollListener != null) {
				FloatScrollView.this.onScrollListener.onScroll(scrollY);
			}

		}
	};

	public FloatScrollView(Context context) {
		super(context, null);
	}

	public FloatScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public FloatScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.onScrollListener != null) {
			this.lastScrollY = getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Starts the polling loop 20 ms after the finger lifts, so a following fling is
			// tracked.
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
			break;
		default:
			break;
		}

		return super.onTouchEvent(ev);
	}

}
