/*
 * Turns a latitude and longitude into a city and province with one blocking HTTP request to
 * Baidu's geocoder. reverseGeocode builds the query, readBody reads the whole answer, and parse
 * picks the address fields from the JSON. Every failure collapses to a null GeoInfo, which the
 * listener receives the same way as a result.
 */
package com.zaltador.square2.service.locate;

import com.baidu.mapapi.BMapManager;
import com.zaltador.square2.App;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reverse geocoding through Baidu's web geocoder: a point in, its city and province out.
 * It blocks, so call it off the main thread.
 */
public class BaiduGeoService {

    private static final String TAG = "BaiduGeoService";
    private static final String GEOCODER_URL = "http://api.map.baidu.com/geocoder";

    /**
     * The web geocoder needs no map manager; it is taken to keep the SDK's calling shape and may
     * be null.
     */
    public BaiduGeoService(BMapManager mgr) {
    }

    /**
     * Calls the listener once, on the calling thread: with the city and province on success,
     * with null on any failure (network, status, or an answer without a city).
     */
    public void reverseGeocode(BaiduPoint point, GeoListener l) {
        // Latitude comes first, then longitude, each written in Double.toString form.
        String url = GEOCODER_URL + "?location=" + point.lat + "," + point.lng + "&output=json";
        GeoInfo info = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and ten for each read, so an unreachable server fails after a
            // bounded wait.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 skips parsing and leaves info null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                info = parse(readBody(conn.getInputStream()));
            }
        } catch (Exception e) {
            App.debugLog(TAG, "reverseGeocode failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Outside the try, so an exception thrown by the listener reaches the caller instead of
        // being logged.
        l.onRevenGeoSucc(info);
    }

    /**
     * Answer: {"status":"OK","result":{"addressComponent":{"province":..,"city":..}}}.
     */
    private GeoInfo parse(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        if (!"OK".equals(json.optString("status"))) {
            return null;
        }
        // A missing result or addressComponent object throws JSONException, which reverseGeocode
        // turns into a null answer.
        JSONObject address = json.getJSONObject("result").getJSONObject("addressComponent");
        String city = address.optString("city");
        if (city.length() == 0) {
            return null;
        }
        GeoInfo info = new GeoInfo();
        info.city = city;
        // The province may be empty; only an empty city rejects the answer.
        info.province = address.optString("province");
        return info;
    }

    private String readBody(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
        // The body is decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    public static class BaiduPoint {
        public double lat;
        public double lng;

        public BaiduPoint() {
        }
    }

    public static class GeoInfo {
        public String city;
        public String province;
    }

    public interface GeoListener {
        void onRevenGeoSucc(GeoInfo geoInfo);
    }
}
