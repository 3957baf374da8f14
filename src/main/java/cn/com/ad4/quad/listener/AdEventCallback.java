/*
 * Callbacks for an ad's start, video completion, reward, click, failure and close.
 */
package cn.com.ad4.quad.listener;

public abstract interface AdEventCallback
{
    public abstract void onStart();

    public abstract void onVideoComplete();

    public abstract void onReward();

    public abstract void onClick();

    public abstract void onFailed(int code, String message);

    public abstract void onClose();
}
