/*
 * STAND-IN for AMap location (com.amap.api:location). The real SDK needs Gaode's servers for a fix and
 * for the address/area code, which no run here may reach. This stand-in takes the fix from Android's own
 * LocationManager (the newest last-known location of the GPS/network providers; under Robolectric a test
 * sets it with ShadowLocationManager) and the area code/city/district/address from the nearest seeded place
 * on the app's stand-in server (GET amap/places?lat=&lng= on the URL of the app's one setting, the system
 * property xer.api.base; stubs/xerstub). Only the members the app calls (unnamed/LocationProvider.kt and
 * the users of its AMapLocation).
 * AMapLocation: as AMap's, an android.location.Location with AMap's result code and the address fields
 * (empty strings when unknown, as AMap's).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_CONNECTION = 4;
    public static final int ERROR_CODE_FAILURE_PARSER = 5;
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String address = "";
    private String poiName = "";
    private String street = "";
    private String city = "";
    private String district = "";
    private String adCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    void setError(int code, String info) {
        this.errorCode = code;
        this.errorInfo = info;
    }

    void setArea(String address, String poiName, String street, String city, String district, String adCode) {
        this.address = address;
        this.poiName = poiName;
        this.street = street;
        this.city = city;
        this.district = district;
        this.adCode = adCode;
    }
}
