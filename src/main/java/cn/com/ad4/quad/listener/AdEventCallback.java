package cn.com.ad4.quad.listener;

public abstract interface AdEventCallback
{
    public abstract void onStart();

    public abstract void onShown();

    public abstract void onClicked();

    public abstract void onClosed();

    public abstract void onFailed(int code, String message);

    public abstract void onComplete();
}
