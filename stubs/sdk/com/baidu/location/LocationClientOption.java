// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served by any registry).
// LocationClient only reports the position it is given, so these settings change nothing.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setTimeOut(int timeOut) {
    }

    public void setLocationMode(LocationMode locationMode) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
