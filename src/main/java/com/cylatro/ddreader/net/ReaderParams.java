/*
 * Collects caller fields in insertion order, then writes them together with the common fields as
 * one JSON object through the shared Gson.
 */
package com.cylatro.ddreader.net;

import android.content.Context;

import com.cylatro.ddreader.utils.UserUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The body of one request: the extras a caller puts, plus the common fields every request
 * carries (udid, token, osType 2, product 1, time).
 */
public class ReaderParams {
    private Context context;
    private Map<String, Object> params = new LinkedHashMap<>();

    public ReaderParams(Context context) {
        this.context = context;
    }

    public void putExtraParams(String key, String value) {
        params.put(key, value);
    }

    public void putExtraParams(String key, int value) {
        params.put(key, value);
    }

    public void putExtraParams(String key, long value) {
        params.put(key, value);
    }

    public String generateParamsJson() {
        // Working on a copy leaves the stored extras untouched, so generateParamsJson can be
        // called again; a caller key equal to a common field's name is overwritten by it.
        Map<String, Object> all = new LinkedHashMap<>(params);
        all.put("udid", UserUtils.getUdid(context));
        all.put("token", UserUtils.getToken(context));
        all.put("osType", 2);
        all.put("product", 1);
        // Seconds, not milliseconds: 1234567 ms becomes 1234.
        all.put("time", System.currentTimeMillis() / 1000);
        return HttpUtils.getGson().toJson(all);
    }

    /**
     * Call only once the object is no longer used, as generateParamsJson needs the context.
     */
    public void destroy() {
        params.clear();
        context = null;
    }
}
