// Stand-in for the Tencent GDT ad SDK: the splash listener type; the code only extends it (QuadSplashADListener) and calls nothing on it.
package com.qq.e.ads.splash;

public interface SplashADListener {
}
