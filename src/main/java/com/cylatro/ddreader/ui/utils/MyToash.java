/*
 * Writes debug-level log lines and shows short toasts. Success and error toasts look the same.
 */
package com.cylatro.ddreader.ui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Debug log lines and short messages for the user.
 */
public class MyToash {

    public static void Log(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before logging.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void Log(String tag, int msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void ToashSuccess(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToashError(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
