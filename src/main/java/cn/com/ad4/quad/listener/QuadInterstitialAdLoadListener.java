/*
 * Events of one interstitial load: InterstitialDialog calls onAdShowed on each show, onAdClick
 * after a tap and onAdClosed on dismissal.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.view.QuadInterstitialAd;

public abstract interface QuadInterstitialAdLoadListener
{
    public abstract void onAdReady(QuadInterstitialAd ad);

    public abstract void onAdFailed(int code, String message);

    public abstract void onAdShowed();

    public abstract void onAdClick();

    public abstract void onAdClosed();
}
