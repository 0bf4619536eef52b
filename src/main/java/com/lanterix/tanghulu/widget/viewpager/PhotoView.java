/*
 * Extends the library's PhotoView unchanged so layouts can name it in this package, with the two
 * usual constructors.
 */
package com.lanterix.tanghulu.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pinch-zoom image view: PhotoView 1.2.4 (uk.co.senab.photoview).
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
