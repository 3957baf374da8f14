package com.cylatro.ddreader.ui.utils;

import android.content.Context;

public class ImageUtil {

    /**
     * dp to px for the screen's density, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
