/*
 * Lifecycle of one reward video ad, from load through show, exposure, reward, click, completion
 * and close, plus an error with code and message.
 */
package cn.com.ad4.quad.listener;

public abstract interface QuadRewardVideoADListener
{
    public abstract void onADLoad();

    public abstract void onADShow();

    public abstract void onADExpose();

    public abstract void onReward();

    public abstract void onADClick();

    public abstract void onVideoComplete();

    public abstract void onADClose();

    public abstract void onError(int code, String message);
}
