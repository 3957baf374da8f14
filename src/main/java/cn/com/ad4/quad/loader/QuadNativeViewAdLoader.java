/*
 * Collects the settings of a native express view ad request and starts the request with loadAds,
 * which builds a new QuadNativeViewAd and forwards the settings and a size to its onCreate. The
 * two constructors differ only in the size. The shorter one keeps the default size. The longer one
 * runs the shorter one first and then replaces the size.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.base.QuadADSize;
import cn.com.ad4.quad.view.QuadNativeViewAd;
import cn.com.ad4.quad.listener.QuadNativeViewAdLoadListener;

public class QuadNativeViewAdLoader {
    private Activity activity;
    private Boolean testMode = false;
    private String token = "";
    private String gdtId = "";
    private String appKey = "";
    private String posId = "";
    private float latitude = 0.0F;
    private float longitude = 0.0F;
    private int adSource = 1;
    // full width, height from the content, when the caller gives no size
    private QuadADSize adSize = new QuadADSize(QuadADSize.FULL_WIDTH, QuadADSize.AUTO_HEIGHT);
    private QuadNativeViewAdLoadListener loadListener;

    public QuadNativeViewAdLoader(Activity activity, Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude, float longitude, int adSource, QuadNativeViewAdLoadListener listener) {
        this.activity = activity;
        this.testMode = testMode;
        this.token = token;
        this.gdtId = gdtId;
        this.appKey = appKey;
        this.posId = posId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.adSource = adSource;
        this.loadListener = listener;
    }

    /**
     * The size is assigned after the delegated constructor runs, so whatever is passed, null
     * included, replaces the full-width, auto-height default.
     */
    public QuadNativeViewAdLoader(Activity activity, Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude, float longitude, QuadADSize adSize, int adSource, QuadNativeViewAdLoadListener listener) {
        this(activity, testMode, token, gdtId, appKey, posId, latitude, longitude, adSource, listener);
        this.adSize = adSize;
    }

    public void loadAds() {
        // Each call creates a new ad with the size set at construction; QuadADSize has no setters,
        // so that size cannot change between calls.
        new QuadNativeViewAd(this.activity).onCreate(this.testMode, this.token, this.gdtId, this.appKey, this.posId, this.latitude, this.longitude, this.adSource, this.adSize, this.loadListener);
    }
}
