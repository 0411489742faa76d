/*
 * STAND-IN for AMap location (com.amap.api:location). The real SDK needs Gaode's servers for a fix and
 * for the address/area code, which no run here may reach. This stand-in takes the fix from Android's own
 * LocationManager (the newest last-known location of the GPS/network providers; under Robolectric a test
 * sets it with ShadowLocationManager) and the area code/city/district/address from the nearest seeded place
 * on the app's stand-in server (GET amap/places?lat=&lng= on the URL of the app's one setting, the system
 * property xer.api.base; stubs/xerstub). Only the members the app calls (unnamed/LocationProvider.kt and
 * the users of its AMapLocation).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
