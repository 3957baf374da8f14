package cn.com.ad4.quad.listener;

public abstract interface AdEventCallback
{
    public abstract void onAdStart();

    public abstract void onAdShow();

    public abstract void onAdClick();

    public abstract void onAdClose();

    public abstract void onAdError(int paramInt, String paramString);

    public abstract void onAdFinish();
}
