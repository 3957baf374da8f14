/*
 * Hands out ad loaders of seven kinds (with two ways to build the native view loader), each built
 * from the process-wide settings in the static fields plus the caller's activity, placement id and
 * listener. Every getter uses the same gate: it returns null unless initState is nonzero and
 * appKey is not empty. The static fields must therefore be filled in before any loader is
 * requested, and callers must null-check what they get back. Each loader is new per call; nothing
 * is cached here.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.ad4.quad.listener.QuadBannerAdLoadListener;
import cn.com.ad4.quad.listener.QuadInterstitialAdLoadListener;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.listener.QuadNativeUnifiedAdLoadListener;
import cn.com.ad4.quad.listener.QuadNativeViewAdLoadListener;
import cn.com.ad4.quad.listener.QuadRewardVideoADListener;
import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.loader.QuadBannerAdLoader;
import cn.com.ad4.quad.loader.QuadInterstitialAdLoader;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.loader.QuadNativeUnifiedAdLoader;
import cn.com.ad4.quad.loader.QuadNativeViewAdLoader;
import cn.com.ad4.quad.loader.QuadRewardVideoAdLoader;
import cn.com.ad4.quad.loader.QuadSplashAdLoader;

public class AdLoaderFactory {
    /**
     * Must stay non-null. Each getter calls appKey.equals(""), so a null here throws
     * NullPointerException instead of the getter returning null. The empty string means no key is
     * configured.
     */
    protected static String appKey = "";
    /**
     * Not read by any getter here; loaders get the caller's activity instead.
     */
    protected static Context appContext;
    public static String token100 = "";
    /**
     * Passed unchanged into every loader. The 0.0 default is sent as a real coordinate, not as
     * "unknown".
     */
    protected static float latitude = 0.0f;
    protected static float longitude = 0.0f;
    /**
     * Zero, the default, makes every getter refuse and return null. Any other value passes this
     * half of the gate.
     */
    protected static int initState;
    /**
     * Forwarded to each loader as its first flag after the activity.
     */
    protected static boolean testMode = false;
    public static String gdt_id = "";
    public static Intent intent;

    public static void destroySdk() {

    }

    public static QuadNativeAdLoader getNativeAdLoader(Activity activity, String posId, QuadNativeAdLoadListener listener) {
        if (initState!=0 && !appKey.equals("")) {
            // The trailing 1 is passed through to the loader constructor as given.
            return new QuadNativeAdLoader(activity, testMode, token100, gdt_id, appKey, posId, latitude, longitude, 1, listener);
        } else {
            return null;
        }
    }

    public static QuadInterstitialAdLoader getQuadIntersititialAdLoader(Activity activity, String posId, QuadInterstitialAdLoadListener listener) {
        if (initState!=0 && !appKey.equals("")) {
            return new QuadInterstitialAdLoader(activity, testMode, token100, gdt_id, appKey, posId, latitude, longitude, 1, listener);
        } else {
            return null;
        }
    }

    public static QuadBannerAdLoader getBannerAdLoader(Activity activity, String posId, QuadBannerAdLoadListener listener) {
        if (initState!=0 && !appKey.equals("")) {
            // Only the banner loader is built without the trailing 1 argument.
            return new QuadBannerAdLoader(activity, testMode, token100, gdt_id, appKey, posId, latitude, longitude,  listener);
        } else {
            return null;
        }
    }

    public static QuadSplashAdLoader getSplashAdLoader(Activity activity, String posId, QuadSplashAdLoadListener listener) {
        if (initState!=0 && !appKey.equals("")) {
            return new QuadSplashAdLoader(activity, testMode, token100, gdt_id, appKey, posId, latitude, longitude, 1, listener);
        } else {
            return null;
        }
    }

    public static QuadNativeUnifiedAdLoader getNativeUnifiedAdLoader(Activity activity, String posId, QuadNativeUnifiedAdLoadListener listener) {
        if (initState!=0 && !appKey.equals("")) {
            return new QuadNativeUnifiedAdLoader(activity, testMode, token100, gdt_id, appKey, posId, latitude, longitude, 1, listener);
        } else {
            return null;
        }
    }

    public static QuadRewardVideoAdLoader getQuadRewardVideoAdLoader(Activity activity, String posId, QuadRewardVideoADListener listener) {
        if (initState!=0 && !appKey.equals("")) {
            return new QuadRewardVideoAdLoader(activity, testMode, token100, gdt_id, appKey, posId, latitude, longitude, 1, listener);
        } else {
            return null;
        }
    }

    public static QuadNativeViewAdLoader getNativeViewAdLoader(Activity activity, String posId, QuadNativeViewAdLoadListener listener) {
        if (initState!=0 && !appKey.equals("")) {
            return new QuadNativeViewAdLoader(activity, testMode, token100, gdt_id, appKey, posId, latitude, longitude, 1, listener);
        } else {
            return null;
        }
    }

    /**
     * Same as the overload above but passes an explicit QuadADSize. The shorter overload leaves
     * sizing to the loader's own constructor.
     */
    public static QuadNativeViewAdLoader getNativeViewAdLoader(Activity activity, String posId, QuadADSize adSize, QuadNativeViewAdLoadListener listener) {
        if (initState!=0 && !appKey.equals("")) {
            return new QuadNativeViewAdLoader(activity, testMode, token100, gdt_id, appKey, posId, latitude, longitude, adSize, 1, listener);
        } else {
            return null;
        }
    }
}
