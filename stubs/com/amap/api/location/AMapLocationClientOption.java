/*
 * STAND-IN for AMap location (com.amap.api:location). The real SDK needs Gaode's servers for a fix and
 * for the address/area code, which no run here may reach. This stand-in takes the fix from Android's own
 * LocationManager (the newest last-known location of the GPS/network providers; under Robolectric a test
 * sets it with ShadowLocationManager) and the area code/city/district/address from the nearest seeded place
 * on the app's stand-in server (GET amap/places?lat=&lng= on the URL of the app's one setting, the system
 * property xer.api.base; stubs/xerstub). Only the members the app calls (unnamed/LocationProvider.kt and
 * the users of its AMapLocation).
 * AMapLocationClientOption: the request's settings (defaults as AMap's). The mode picks the providers
 * (Hight_Accuracy: GPS and network, Device_Sensors: GPS, Battery_Saving: network); httpTimeOut bounds the
 * reverse-geocode call; needAddress asks for it. Every start gives one fix, as the app asks (onceLocation).
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation = false;
    private boolean onceLocationLatest = false;
    private long httpTimeOut = 30000;
    private boolean needAddress = true;

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        this.onceLocationLatest = latest;
        return this;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    public AMapLocationClientOption setHttpTimeOut(long millis) {
        this.httpTimeOut = millis;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        this.needAddress = need;
        return this;
    }
}
