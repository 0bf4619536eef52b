package com.lanterix.tanghulu.widget.viewpager.photoview;

import android.widget.ImageView;

/**
 * Zoom handling of PhotoView: PhotoView 1.2.4's attacher (uk.co.senab.photoview).
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	/**
	 * Lets callers here name the library's tap listener by this class.
	 */
	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}

	/** A tap on the image, with its position in the view. */
	public interface OnViewTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {
	}
}
