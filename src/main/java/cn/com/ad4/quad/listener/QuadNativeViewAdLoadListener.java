/*
 * Events of a native express view ad: the loaded QuadNativeView, its showing, its clicks, and a
 * load failure with code and message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.view.QuadNativeView;

public abstract interface QuadNativeViewAdLoadListener
{
    public abstract void onADLoaded(QuadNativeView view);

    public abstract void onShowSuccess();

    public abstract void onAdClick();

    public abstract void onAdLoadFailed(int code, String message);
}
