/*
 * STAND-IN for AMap location (com.amap.api:location). The real SDK needs Gaode's servers for a fix and
 * for the address/area code, which no run here may reach. This stand-in takes the fix from Android's own
 * LocationManager (the newest last-known location of the GPS/network providers; under Robolectric a test
 * sets it with ShadowLocationManager) and the area code/city/district/address from the nearest seeded place
 * on the app's stand-in server (GET amap/places?lat=&lng= on the URL of the app's one setting, the system
 * property xer.api.base; stubs/xerstub). Only the members the app calls (unnamed/LocationProvider.kt and
 * the users of its AMapLocation).
 * AMapLocationClient: as AMap's, it refuses to be built before the privacy consent calls
 * (updatePrivacyShow / updatePrivacyAgree); startLocation locates off the main thread and hands one
 * AMapLocation (a fix, or an error code) to the listener on the main thread, unless the client was
 * stopped or destroyed meanwhile. With xer.api.base unset there is no server to ask and the fix comes
 * without address; a seeded place more than 50 km away is not taken as the fix's area.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    /** The app's one setting for its servers (core/network/ApiHosts.kt). */
    private static final String API_BASE_PROPERTY = "xer.api.base";
    /** How far from a seeded place a fix still counts as that place's area. */
    private static final double AREA_RADIUS_METRES = 50000;

    private static volatile boolean privacyShown;
    private static volatile boolean privacyContained;
    private static volatile boolean privacyAgreed;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    /** Bumped by every start, stop and destroy: a result of an earlier start is dropped. */
    private volatile int request;
    private volatile boolean destroyed;

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyContained || !privacyAgreed) {
            throw new Exception("AMapLocationClient: privacy consent not given (call updatePrivacyShow and updatePrivacyAgree first)");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContained = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (destroyed) return;
        final int thisRequest = ++request;
        final AMapLocationClientOption opt = option;
        new Thread(() -> {
            final AMapLocation result = locate(opt);
            mainHandler.post(() -> {
                AMapLocationListener l = listener;
                if (destroyed || thisRequest != request || l == null) return;
                l.onLocationChanged(result);
            });
        }, "amap-location-standin").start();
    }

    public void stopLocation() {
        request++;
    }

    public void onDestroy() {
        request++;
        destroyed = true;
        listener = null;
    }

    private AMapLocation locate(AMapLocationClientOption opt) {
        Location fix;
        try {
            fix = lastKnownFix(opt.getLocationMode());
        } catch (SecurityException e) {
            return error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
        if (fix == null) {
            return error(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败，未获取到位置");
        }
        AMapLocation location = new AMapLocation(fix);
        String base = System.getProperty(API_BASE_PROPERTY);
        if (!opt.isNeedAddress() || base == null || base.trim().isEmpty()) return location;
        try {
            JSONObject place = nearestPlace(base.trim(), fix.getLatitude(), fix.getLongitude(), (int) opt.getHttpTimeOut());
            if (place != null) {
                String province = place.optString("province");
                String city = place.optString("city");
                String prefix = province.equals(city) ? city : province + city;
                location.setArea(prefix + place.optString("address"), place.optString("name"),
                        place.optString("street"), city, place.optString("district"), place.optString("adCode"));
            }
            return location;
        } catch (Exception e) {
            return error(AMapLocation.ERROR_CODE_FAILURE_CONNECTION, "网络连接异常: " + e.getMessage());
        }
    }

    /** The newest last-known location of the providers the mode uses, or null. */
    private Location lastKnownFix(AMapLocationClientOption.AMapLocationMode mode) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        List<String> providers = new ArrayList<>();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) providers.add(LocationManager.GPS_PROVIDER);
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) providers.add(LocationManager.NETWORK_PROVIDER);
        Location best = null;
        for (String provider : providers) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /** The seeded place nearest the point (the server lists them nearest first), or null beyond its area. */
    private static JSONObject nearestPlace(String base, double lat, double lng, int timeoutMs) throws Exception {
        String url = (base.endsWith("/") ? base : base + "/")
                + String.format(Locale.US, "amap/places?lat=%.6f&lng=%.6f", lat, lng);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        try {
            int status = connection.getResponseCode();
            if (status != 200) throw new Exception("HTTP " + status);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            JSONObject body = new JSONObject(out.toString("UTF-8"));
            if (body.optInt("code") != 200) throw new Exception(body.optString("msg"));
            JSONArray places = body.optJSONArray("data");
            if (places == null || places.length() == 0) return null;
            JSONObject nearest = places.getJSONObject(0);
            return nearest.optDouble("distance", Double.MAX_VALUE) <= AREA_RADIUS_METRES ? nearest : null;
        } finally {
            connection.disconnect();
        }
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.setError(code, info);
        return location;
    }
}
