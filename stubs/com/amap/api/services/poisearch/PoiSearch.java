/*
 * STAND-IN for AMap's PoiSearch (com.amap.api:search). The real class asks AMap's servers, which a
 * run here must not reach; this one searches the places seeded on the app's stand-in server
 * (GET amap/places on the URL of the app's one setting, the system property xer.api.base; stubs/xerstub)
 * the same way: a keyword query matches a place's name or address (limited to the query's city when one
 * is given), a bound query returns the places within its radius, nearest first; results are paged by
 * the query's pageSize / pageNum and delivered to the listener on the main thread with code 1000
 * (AMapException.CODE_AMAP_SUCCESS), or with no result and CODE_AMAP_CLIENT_NETWORK_EXCEPTION when the
 * server can't be asked. Only the members the app calls (LocationPickerViewModel).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    /** The app's one setting for its servers (core/network/ApiHosts.kt). */
    private static final String API_BASE_PROPERTY = "xer.api.base";

    private final Context context;
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        final OnPoiSearchListener l = listener;
        new Thread(() -> {
            PoiResult found;
            int code;
            try {
                found = search(q, b, loadPlaces());
                code = AMapException.CODE_AMAP_SUCCESS;
            } catch (Exception e) {
                found = null;
                code = AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION;
            }
            final PoiResult result = found;
            final int rCode = code;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (l != null) l.onPoiSearched(result, rCode);
            });
        }).start();
    }

    /** The seeded places as {name, address, city, district, latitude, longitude}, from the stand-in server. */
    private static List<Object[]> loadPlaces() throws Exception {
        String base = System.getProperty(API_BASE_PROPERTY);
        if (base == null || base.trim().isEmpty()) throw new Exception(API_BASE_PROPERTY + " is not set");
        base = base.trim();
        HttpURLConnection connection = (HttpURLConnection) new URL((base.endsWith("/") ? base : base + "/") + "amap/places").openConnection();
        try {
            if (connection.getResponseCode() != 200) throw new Exception("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            JSONObject body = new JSONObject(out.toString("UTF-8"));
            if (body.optInt("code") != 200) throw new Exception(body.optString("msg"));
            JSONArray data = body.getJSONArray("data");
            List<Object[]> places = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject p = data.getJSONObject(i);
                places.add(new Object[]{p.optString("name"), p.optString("address"), p.optString("city"),
                        p.optString("district"), p.getDouble("lat"), p.getDouble("lng")});
            }
            return places;
        } finally {
            connection.disconnect();
        }
    }

    private static PoiResult search(Query q, SearchBound b, List<Object[]> places) {
        String keyword = q == null || q.keyword == null ? "" : q.keyword.trim();
        String city = q == null || q.city == null ? "" : q.city.trim();
        List<Object[]> found = new ArrayList<>();
        for (Object[] p : places) {
            if (!keyword.isEmpty() && !((String) p[0]).contains(keyword) && !((String) p[1]).contains(keyword)) continue;
            if (!city.isEmpty() && !((String) p[2]).contains(city.replace("市", ""))) continue;
            if (b != null && b.center != null && distance(b.center, p) > b.radius) continue;
            found.add(p);
        }
        if (b != null && b.center != null) {
            found.sort(Comparator.comparingDouble(p -> distance(b.center, p)));
        }
        int size = q == null || q.pageSize <= 0 ? 20 : q.pageSize;
        int from = (q == null ? 0 : Math.max(q.pageNum, 0)) * size;
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + size; i++) {
            Object[] p = found.get(i);
            PoiItem item = new PoiItem("stub-" + i + "-" + p[0], new LatLonPoint((Double) p[4], (Double) p[5]), (String) p[0], (String) p[1]);
            item.setCityName((String) p[2]);
            item.setAdName((String) p[3]);
            pois.add(item);
        }
        return new PoiResult(pois);
    }

    /** Metres between the point and a place (haversine). */
    private static double distance(LatLonPoint a, Object[] p) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians((Double) p[4]);
        double dLat = lat2 - lat1, dLng = Math.toRadians((Double) p[5] - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum = 0;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }
}
