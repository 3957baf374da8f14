/*
 * Stores the settings of a splash ad request, including the ad source, and on each loadAds call
 * passes them to the onCreate of a new QuadSplashAd, whose events go to the listener.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.view.QuadSplashAd;
import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;

public class QuadSplashAdLoader {
    private Activity activity;
    private Boolean testMode = false;
    private String token = "";
    private String gdtId = "";
    private String appKey = "";
    private String posId = "";
    private float latitude = 0.0F;
    private float longitude = 0.0F;
    /**
     * The constructor always overwrites this default with the caller's value.
     */
    private int adSource = 1;
    private QuadSplashAdLoadListener loadListener;

    public QuadSplashAdLoader(Activity activity, Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude, float longitude, int adSource, QuadSplashAdLoadListener listener) {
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

    public void loadAds() {
        // The new ad is not kept here; the caller gets it through onAdReady.
        new QuadSplashAd(this.activity).onCreate(this.testMode, this.token, this.gdtId, this.appKey, this.posId, this.latitude, this.longitude, this.adSource, this.loadListener);
    }
}
