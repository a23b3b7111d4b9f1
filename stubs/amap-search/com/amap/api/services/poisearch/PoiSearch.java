/*
 * Stand-in for AMap search SDK's PoiSearch (the SDK needs the maker's servers): searches the small
 * POI file pois.json next to this class (a few dozen POIs in Hangzhou, Shanghai, Beijing and
 * Guangzhou).
 *
 * A search keeps the POIs whose name or address contains the keyword (all, for an empty keyword),
 * in the query's city and, when a SearchBound is set, within its radius (great-circle distance,
 * nearest first); then returns the page the query asks for (pageNum counts from 0). The city may be
 * a name ("杭州" or "杭州市"), an adcode ("330100" for the city, "330106" for a district, "310000"
 * for a province) or a telephone area code ("0571"); empty means the whole country. With
 * setCityLimit(true) only POIs in the city are kept; otherwise they come first, then the rest.
 * The query's type is not applied (every caller passes "").
 *
 * The result arrives on the main thread through onPoiSearched with the success code the listener's
 * generation checks: listeners that implement onPoiItemSearched (the newer SDK's interface, used
 * by activity/**) get 1000, listeners that don't (the old SDK's, which had
 * onPoiItemDetailSearched; used by ui/**) get 0.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    /** Success code of the newer SDK (checked by activity/**). */
    private static final int SUCCESS_NEW = 1000;
    /** Success code of the old SDK (checked by ui/**). */
    private static final int SUCCESS_OLD = 0;

    private static List<Entry> data;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Limits the search to a circle (nearby search). */
    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Searches, then posts the page to the listener's onPoiSearched on the main thread.
     */
    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        if (target == null) {
            return;
        }
        final PoiResult result = new PoiResult(query, search());
        final int code = successCode(target);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onPoiSearched(result, code);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        String city = query.city == null ? "" : query.city.trim();
        List<Entry> inCity = new ArrayList<>();
        List<Entry> elsewhere = new ArrayList<>();
        for (Entry entry : loadData()) {
            PoiItem poi = entry.poi;
            if (keyword.length() > 0 && !poi.getTitle().contains(keyword)
                    && !poi.getSnippet().contains(keyword)) {
                continue;
            }
            if (bound != null && distance(bound.centre, poi.getLatLonPoint()) > bound.radius) {
                continue;
            }
            if (city.length() == 0 || entry.inCity(city)) {
                inCity.add(entry);
            } else if (!query.cityLimit) {
                elsewhere.add(entry);
            }
        }
        List<Entry> found = new ArrayList<>(inCity);
        found.addAll(elsewhere);
        if (bound != null) {
            final LatLonPoint centre = bound.centre;
            Collections.sort(found, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return Double.compare(distance(centre, a.poi.getLatLonPoint()),
                            distance(centre, b.poi.getLatLonPoint()));
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, query.pageNum) * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            page.add(found.get(i).poi);
        }
        return page;
    }

    /** 1000 for a listener of the newer interface (it implements onPoiItemSearched), else 0. */
    private static int successCode(OnPoiSearchListener listener) {
        try {
            Class<?> declaring = listener.getClass()
                    .getMethod("onPoiItemSearched", PoiItem.class, int.class).getDeclaringClass();
            return declaring == OnPoiSearchListener.class ? SUCCESS_OLD : SUCCESS_NEW;
        } catch (NoSuchMethodException e) {
            return SUCCESS_OLD;
        }
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static synchronized List<Entry> loadData() {
        if (data != null) {
            return data;
        }
        List<Entry> entries = new ArrayList<>();
        InputStream in = PoiSearch.class.getResourceAsStream("pois.json");
        if (in == null) {
            throw new IllegalStateException("pois.json is missing from the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray pois = new JSONObject(out.toString("UTF-8")).getJSONArray("pois");
            for (int i = 0; i < pois.length(); i++) {
                JSONObject o = pois.getJSONObject(i);
                PoiItem poi = new PoiItem(new LatLonPoint(o.getDouble("lat"), o.getDouble("lng")),
                        o.getString("title"), o.getString("snippet"), o.getString("province"),
                        o.getString("city"), o.getString("adName"), o.getString("adCode"),
                        o.getString("typeCode"));
                entries.add(new Entry(poi, o.getString("cityCode")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("pois.json is unreadable", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        data = entries;
        return data;
    }

    /** A POI of the data file with its city's telephone area code. */
    private static class Entry {
        final PoiItem poi;
        final String cityCode;

        Entry(PoiItem poi, String cityCode) {
            this.poi = poi;
            this.cityCode = cityCode;
        }

        /** Whether the POI lies in the city given by name, adcode or area code. */
        boolean inCity(String city) {
            if (city.matches("\\d{6}")) {
                // 330106 = that district, 330100 = the city, 310000 = the province
                String prefix = city;
                while (prefix.endsWith("00") && prefix.length() > 2) {
                    prefix = prefix.substring(0, prefix.length() - 2);
                }
                return poi.getAdCode().startsWith(prefix);
            }
            if (city.matches("0\\d{2,3}")) {
                return city.equals(cityCode);
            }
            String name = poi.getCityName();
            return name.equals(city) || name.equals(city + "市") || name.equals(city + "市辖区");
        }
    }

    /** What to search for. Equal queries ask for the same page of the same search. */
    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        /**
         * @param keyword part of the name or address; "" for all
         * @param type    POI type (not applied)
         * @param city    city name, adcode or area code; "" for the whole country
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        /** POIs per page (default 20). */
        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** The page to return, counted from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        /** true: only POIs in the query's city. */
        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Query)) {
                return false;
            }
            Query q = (Query) o;
            return pageSize == q.pageSize && pageNum == q.pageNum && cityLimit == q.cityLimit
                    && same(keyword, q.keyword) && same(type, q.type) && same(city, q.city);
        }

        @Override
        public int hashCode() {
            int h = keyword == null ? 0 : keyword.hashCode();
            h = 31 * h + (type == null ? 0 : type.hashCode());
            h = 31 * h + (city == null ? 0 : city.hashCode());
            h = 31 * h + pageSize;
            h = 31 * h + pageNum;
            return 31 * h + (cityLimit ? 1 : 0);
        }

        private static boolean same(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    /** A circle to search in. */
    public static class SearchBound {
        private final LatLonPoint centre;
        private final int radius;

        /**
         * @param radius in metres
         */
        public SearchBound(LatLonPoint centre, int radius) {
            this.centre = centre;
            this.radius = radius;
        }
    }

    /**
     * Receives search results. Each generation of callers implements one of the two item
     * callbacks, so neither is abstract; the stand-in calls neither.
     */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /** The newer SDK's single-POI callback. */
        default void onPoiItemSearched(PoiItem item, int rCode) {
        }

        /** The old SDK's single-POI callback. */
        default void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
        }
    }
}
