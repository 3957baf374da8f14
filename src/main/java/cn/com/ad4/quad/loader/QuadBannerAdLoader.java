/*
 * Holds the settings of a banner ad request and starts the request when loadAds is called: a fresh
 * QuadBannerAd is built on the activity and all settings go to its onCreate, which answers through
 * the listener. Unlike the other loaders it has no ad-source setting and always passes 1.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.view.QuadBannerAd;
import cn.com.ad4.quad.listener.QuadBannerAdLoadListener;

public class QuadBannerAdLoader {
    private Activity activity;
    private Boolean testMode = false;
    private String token = "";
    private String gdtId = "";
    private String appKey = "";
    private String posId = "";
    private float latitude = 0.0F;
    private float longitude = 0.0F;
    private QuadBannerAdLoadListener loadListener;

    public QuadBannerAdLoader(Activity activity, Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude, float longitude, QuadBannerAdLoadListener listener) {
        this.activity = activity;
        this.testMode = testMode;
        this.token = token;
        this.gdtId = gdtId;
        this.appKey = appKey;
        this.posId = posId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.loadListener = listener;
    }

    /**
     * The loader keeps no reference to the new ad, so the caller gets it only through onAdReady,
     * and each call starts a separate request.
     */
    public void loadAds() {
        new QuadBannerAd(this.activity).onCreate(this.testMode, this.token, this.gdtId, this.appKey, this.posId, this.latitude, this.longitude, 1, this.loadListener);
    }
}
