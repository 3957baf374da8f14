/*
 * Single-method callback signalling that an operation has finished.
 */
package cn.com.ad4.quad.listener;

public abstract interface SimpleCallback
{
    public abstract void onDone();
}
