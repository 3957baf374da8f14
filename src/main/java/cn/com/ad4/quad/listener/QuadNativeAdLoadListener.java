package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.base.QuadNativeAd;

public abstract interface QuadNativeAdLoadListener
{
    public abstract void onAdLoadSuccess(QuadNativeAd paramQuadNativeAd);

    public abstract void onAdLoadFailed(int paramInt, String paramString);
}
