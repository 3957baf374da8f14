/*
 * Receives exposure, click and error (code plus message) events for a native ad.
 */
package cn.com.ad4.quad.listener;

public abstract interface QuadNativeADEventListener
{
    public abstract void onADExposed();

    public abstract void onADClicked();

    public abstract void onADError(int code, String message);
}
