package com.cylatro.ddreader.constant;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.cylatro.ddreader.utils.ShareUitls;

/**
 * App-wide settings. The server addresses come from the system property "ddreader.server"
 * (comma-separated); BWNApplication probes them and keeps the first one that answers.
 */
public final class Constant {
    public static String[] BASE_URLS = System.getProperty("ddreader.server", "https://api.ddreader.example").split(",");
    // Written by BWNApplication's probe thread, read by every request.
    public static volatile String BASE_URL = BASE_URLS[0];

    public static boolean USE_PAY = true;
    public static boolean USE_WEIXIN = false;
    public static boolean USE_QQ = false;

    // Replaced by the server's unit_tag at start-up (SplashActivity).
    public static String currencyUnit = "书币";
    public static String subUnit = "书券";

    private Constant() {
    }

    /**
     * Height in px of the display cutout at the top of the screen; 0 when there is none.
     */
    public static int GETNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                return cutout.getSafeInsetTop();
            }
        }
        return 0;
    }

    public static boolean IS_OPEN_DANMU(Context context) {
        return ShareUitls.getBoolean(context, "IS_OPEN_DANMU", true);
    }

    public static void SET_OPEN_DANMU(Context context, boolean open) {
        ShareUitls.putBoolean(context, "IS_OPEN_DANMU", open);
    }
}
