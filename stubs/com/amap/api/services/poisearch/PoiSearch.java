/*
 * STAND-IN for AMap's PoiSearch (com.amap.api:search). The real class asks AMap's servers, which a
 * run here must not reach; this one searches a small built-in list of places (PLACES below) the same
 * way: a keyword query matches a place's name or address (limited to the query's city when one is
 * given), a bound query returns the places within its radius, nearest first; results are paged by
 * the query's pageSize / pageNum and delivered to the listener on the main thread with code 1000
 * (AMapException.CODE_AMAP_SUCCESS). Only the members the app calls (LocationPickerViewModel).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    /** name, address, city, district, latitude, longitude */
    private static final Object[][] PLACES = {
            {"人民广场", "黄浦区人民大道", "上海市", "黄浦区", 31.2323, 121.4758},
            {"上海博物馆", "黄浦区人民大道201号", "上海市", "黄浦区", 31.2284, 121.4755},
            {"上海大剧院", "黄浦区人民大道300号", "上海市", "黄浦区", 31.2300, 121.4700},
            {"南京东路步行街", "黄浦区南京东路", "上海市", "黄浦区", 31.2367, 121.4802},
            {"来福士广场", "黄浦区西藏中路268号", "上海市", "黄浦区", 31.2335, 121.4760},
            {"新天地", "黄浦区太仓路181弄", "上海市", "黄浦区", 31.2195, 121.4737},
            {"外滩", "黄浦区中山东一路", "上海市", "黄浦区", 31.2400, 121.4900},
            {"静安寺", "静安区南京西路1686号", "上海市", "静安区", 31.2233, 121.4454},
            {"天安门广场", "东城区东长安街", "北京市", "东城区", 39.9055, 116.3976},
            {"故宫博物院", "东城区景山前街4号", "北京市", "东城区", 39.9163, 116.3972},
    };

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
            final PoiResult result = search(q, b);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (l != null) l.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            });
        }).start();
    }

    private static PoiResult search(Query q, SearchBound b) {
        String keyword = q == null || q.keyword == null ? "" : q.keyword.trim();
        String city = q == null || q.city == null ? "" : q.city.trim();
        List<Object[]> found = new ArrayList<>();
        for (Object[] p : PLACES) {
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
