package com.lanterix.tanghulu;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.bririvo.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quanotra.map.BDMapKit;

/**
 * The app's Application: starts once what every screen needs and no screen starts, and holds the one location
 * client that BDMapKit starts and stops.
 */
public class TanghuluApplication extends Application implements BDMapKit.BDMapFc {
    private LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // First, because the bririvo kits read this static context and may run from the steps
        // below.
        AppConfig.setStaticContext(this);
        // Once per process; every displayImage call needs this done first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
    }

    @Override
    public LocationClient initClient() {
        // Made lazily and reused, so BDMapKit always starts and stops the same client.
        if (locationClient == null) {
            locationClient = new LocationClient(this);
            // Options are set only when the client is made.
            locationClient.setLocOption(BDMapKit.defCfg());
        }
        return locationClient;
    }
}
