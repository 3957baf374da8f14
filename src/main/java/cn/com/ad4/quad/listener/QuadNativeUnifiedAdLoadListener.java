/*
 * Reports a native ad load: the loaded ad on success, or a code and message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.base.QuadNativeUnifiedAd;

public abstract interface QuadNativeUnifiedAdLoadListener
{
    public abstract void onAdLoadSuccess(QuadNativeUnifiedAd ad);

    public abstract void onAdLoadFailed(int code, String message);
}
