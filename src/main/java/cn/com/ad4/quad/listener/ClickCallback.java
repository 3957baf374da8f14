/*
 * Receives the Boolean outcome of a tap's deeplink handling and of its landing-page handling.
 */
package cn.com.ad4.quad.listener;

public abstract interface ClickCallback
{
    public abstract void onDeeplinkResult(Boolean result);

    public abstract void onLandingResult(Boolean result);
}
