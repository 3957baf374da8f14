/*
 * Result of one native ad load: the QuadNativeAd on success, otherwise a code and message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.base.QuadNativeAd;

public abstract interface QuadNativeAdLoadListener
{
    public abstract void onAdLoadSuccess(QuadNativeAd ad);

    public abstract void onAdLoadFailed(int code, String message);
}
