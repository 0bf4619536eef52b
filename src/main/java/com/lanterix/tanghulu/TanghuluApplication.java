package com.lanterix.tanghulu;

import android.app.Application;

import com.bririvo.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: starts once what every screen needs and no screen starts.
 */
public class TanghuluApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.setStaticContext(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
