/*
 * Wraps Baidu location lookups. A kit is bound to a context and borrows its LocationClient from
 * the Application, which must implement BDMapFc; each fix is forwarded to a LocationResp callback.
 * Use runs init, then start with a callback, then stop when done.
 */
package com.quanotra.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BDMapKit {
    private Context context;
    private MapLocationListener listener;

    public interface LocationResp {
        void complete(boolean success, BDMapKit mapKit, BDLocation result);
    }

    public interface BDMapFc {
        LocationClient initClient();
    }

    /**
     * Default options are GPS on, bd09ll coordinates, a 10000 ms timeout, high-accuracy mode and a
     * fix every 5000 ms. This class never applies them itself.
     */
    public static LocationClientOption defCfg() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");//设置坐标类型,bd09ll
        option.setTimeOut(10000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
        return option;
    }

    private BDMapKit() { }
    public static BDMapKit init(Context context) {
        BDMapKit bdMapKit = new BDMapKit();
        bdMapKit.context = context;
        return bdMapKit;
    }

    /**
     * Asks the Application for a client on every call, so whether calls share one client depends
     * on initClient. Throws IllegalArgumentException when the Application lacks BDMapFc.
     */
    public LocationClient getClient() {
        Context app = context.getApplicationContext();
        if(app instanceof BDMapFc) {
            return ((BDMapFc)app).initClient();
        }
        throw new IllegalArgumentException("请在你的Application中实现:BDMapKit.BDMapFc");
    }

    public void start(LocationResp resp) {
        // Each start replaces the kept listener reference; earlier registrations are not removed
        // here.
        listener = new MapLocationListener(resp);
        getClient().registerLocationListener(listener);//注册监听函数
        // Starts the client only if it is idle, then requests an immediate fix once it runs.
        if (getClient() != null && !getClient().isStarted()) {
            getClient().start();
        }
        if (getClient() != null && getClient().isStarted()) {
            getClient().requestLocation();
        }
    }

    public void stop() {
        /*退出时记得关闭定位*/
        if(getClient() != null && getClient().isStarted()) {
            getClient().stop();
        }
    }

    public class MapLocationListener implements BDLocationListener {
        LocationResp resp;
        public MapLocationListener(LocationResp resp) {
            this.resp = resp;
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix is reported as failure with a null location; any other fix counts as
            // success.
            if (bdLocation == null) {
                resp.complete(false, BDMapKit.this, bdLocation);
                return;
            }
            resp.complete(true, BDMapKit.this, bdLocation);
        }
    }
}
