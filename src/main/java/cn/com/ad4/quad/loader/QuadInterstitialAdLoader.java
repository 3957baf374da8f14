/*
 * Stores the settings of an interstitial request, including the ad source, and on each loadAds
 * call passes them unchanged to the onCreate of a new QuadInterstitialAd, whose results come back
 * through the listener.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.view.QuadInterstitialAd;
import cn.com.ad4.quad.listener.QuadInterstitialAdLoadListener;

public class QuadInterstitialAdLoader {
    private Activity activity;
    private Boolean testMode = false;
    private String token = "";
    private String gdtId = "";
    private String appKey = "";
    private String posId = "";
    private float latitude = 0.0F;
    private float longitude = 0.0F;
    /**
     * The default of 1 is overwritten in every case, because the only constructor sets it from its
     * argument.
     */
    private int adSource = 1;
    private QuadInterstitialAdLoadListener loadListener;

    public QuadInterstitialAdLoader(Activity activity, Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude, float longitude, int adSource, QuadInterstitialAdLoadListener listener) {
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

    /** The ad arrives in onAdReady; the caller shows it with show(). */
    public void loadAds() {
        // No reference to the created ad is kept, so calling this twice starts two independent
        // requests with two ad objects.
        new QuadInterstitialAd(this.activity).onCreate(this.testMode, this.token, this.gdtId, this.appKey, this.posId, this.latitude, this.longitude, this.adSource, this.loadListener);
    }
}
