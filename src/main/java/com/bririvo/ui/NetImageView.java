/*
 * ImageView for layouts that shows a remote picture by handing its URL to the shared image loader,
 * which the application starts in onCreate.
 */
package com.bririvo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that loads a remote picture in the background.
 */
public class NetImageView extends ImageView {

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }
}
