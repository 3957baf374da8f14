/*
 * Splash ad listener that adds nothing to the SplashADListener it extends.
 */
package cn.com.ad4.quad.listener;

import com.qq.e.ads.splash.SplashADListener;

public abstract interface QuadSplashADListener
        extends SplashADListener {
}
