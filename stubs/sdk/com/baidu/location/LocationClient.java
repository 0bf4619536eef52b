// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by any registry):
// there is no positioning service, so the client reports to its listeners the position it is given.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;
    private BDLocation location;

    public LocationClient(Context context) {
    }

    /** The options (BDMapKit.defCfg) change nothing: the client reports only the position it is given. */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Reports the current position (null until one is given) to every listener while started. */
    public void requestLocation() {
        if (started) {
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    }

    /** Gives the client the current position; a started client reports it at once. */
    public void setLocation(BDLocation location) {
        this.location = location;
        requestLocation();
    }
}
