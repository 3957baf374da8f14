/*
 * Events of one splash ad: ready with the ad, shown, clicked, dismissed, or failed with a code and
 * message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.view.QuadSplashAd;

public abstract interface QuadSplashAdLoadListener
{
    public abstract void onAdReady(QuadSplashAd ad);

    public abstract void onAdShowed();

    public abstract void onAdClick();

    public abstract void onAdDismissed();

    public abstract void onAdFailed(int code, String message);
}
