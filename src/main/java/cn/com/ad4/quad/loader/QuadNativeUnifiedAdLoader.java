/*
 * Holds the settings for a native unified ad request. On each loadAds call it creates a new
 * QuadNativeUnifiedAd for the stored Activity and passes it those settings and the listener, which
 * gets the load result.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.base.QuadNativeUnifiedAd;
import cn.com.ad4.quad.listener.QuadNativeUnifiedAdLoadListener;

public class QuadNativeUnifiedAdLoader {
    private Activity activity;
    /**
     * These start as false or empty, but the constructor overwrites each of them, so the defaults
     * never reach onCreate.
     */
    private Boolean testMode = false;
    private String token = "";
    private String gdtId;
    private String appKey = "";
    private String posId = "";
    private float latitude = 0.0F;
    private float longitude = 0.0F;
    private QuadNativeUnifiedAdLoadListener loadListener;

    public QuadNativeUnifiedAdLoader(Activity activity, Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude, float longitude, int adSource, QuadNativeUnifiedAdLoadListener listener) {
        this.activity = activity;
        this.testMode = testMode;
        this.token = token;
        this.appKey = appKey;
        this.posId = posId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.loadListener = listener;
        this.gdtId = gdtId;
    }

    public void loadAds() {
        // Each call builds a new ad object instead of reusing one.
        new QuadNativeUnifiedAd(this.activity).onCreate(this.testMode, this.token, this.gdtId, this.appKey, this.posId, this.latitude, this.longitude, 1, this.loadListener);
    }
}
