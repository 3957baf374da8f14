/*
 * Loads a reward video ad and, unlike the other loaders, keeps the created QuadRewardVideoAd so
 * that it can be shown later. loadAds builds the ad and starts its request, and showAD asks that
 * same object to play. The two calls must come in that order.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.view.QuadRewardVideoAd;
import cn.com.ad4.quad.listener.QuadRewardVideoADListener;

public class QuadRewardVideoAdLoader {
    private Activity activity;
    private Boolean testMode = false;
    private String token = "";
    private String gdtId = "";
    private String appKey = "";
    private String posId = "";
    private float latitude = 0.0F;
    private float longitude = 0.0F;
    private int adSource = 1;
    private QuadRewardVideoADListener loadListener;
    /**
     * Null until the first loadAds; each later call replaces it, so showAD acts on the most recent
     * request.
     */
    private QuadRewardVideoAd rewardVideoAd;

    public QuadRewardVideoAdLoader(Activity activity, Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude, float longitude, int adSource, QuadRewardVideoADListener listener) {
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
        rewardVideoAd = new QuadRewardVideoAd(this.activity);
        rewardVideoAd.onCreate(this.testMode, this.token, this.gdtId, this.appKey, this.posId, this.latitude, this.longitude, this.adSource, this.loadListener);
    }

    /** Shows the loaded ad; call it after onADLoad. */
    public void showAD() {
        // Before any loadAds this is null and showAD does nothing.
        if (rewardVideoAd != null) {
            rewardVideoAd.AdShow();
        }
    }
}
