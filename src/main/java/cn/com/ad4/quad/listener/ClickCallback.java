package cn.com.ad4.quad.listener;

public abstract interface ClickCallback
{
    public abstract void onDeeplinkResult(Boolean paramBoolean);

    public abstract void onLandingResult(Boolean paramBoolean);
}
