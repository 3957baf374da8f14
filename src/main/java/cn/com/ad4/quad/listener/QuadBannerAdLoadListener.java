/*
 * Events of one banner ad load: ready with the ad, shown, clicked, or failed with a code and
 * message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.view.QuadBannerAd;

public abstract interface QuadBannerAdLoadListener
{
    public abstract void onAdReady(QuadBannerAd ad);

    public abstract void onAdShowed();

    public abstract void onAdClick();

    public abstract void onAdFailed(int code, String message);
}
