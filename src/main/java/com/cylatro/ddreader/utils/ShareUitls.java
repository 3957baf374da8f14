/*
 * Reads and writes strings and booleans in one private preferences file named ddreader. Writes use
 * apply, so they return before the disk write finishes, while later reads in the same process
 * already see the new value.
 */
package com.cylatro.ddreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, all in one file.
 */
public class ShareUitls {
    /**
     * Fetched on each call; Android caches the instance per file name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ddreader", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
