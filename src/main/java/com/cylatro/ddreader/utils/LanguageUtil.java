package com.cylatro.ddreader.utils;

import android.content.Context;

/**
 * Text of the app's string resources in the current language.
 */
public class LanguageUtil {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
