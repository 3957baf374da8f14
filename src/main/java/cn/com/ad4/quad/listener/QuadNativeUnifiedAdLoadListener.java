package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.base.QuadNativeUnifiedAd;

public abstract interface QuadNativeUnifiedAdLoadListener
{
    public abstract void onAdLoadSuccess(QuadNativeUnifiedAd paramQuadNativeUnifiedAd);

    public abstract void onAdLoadFailed(int paramInt, String paramString);
}
