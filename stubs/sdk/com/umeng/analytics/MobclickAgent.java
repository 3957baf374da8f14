// Stand-in for the Umeng analytics SDK: page visits are timed in memory and logged; nothing is sent.
package com.umeng.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, Long> started = new HashMap<>();

    public static synchronized void onPageStart(String page) {
        started.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = started.remove(page);
        if (start != null) {
            Log.d("MobclickAgent", page + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
