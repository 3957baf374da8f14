// Stand-in for the Tencent GDT ad SDK: events of a bound unified native ad.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADStatusChanged();

    void onADError(AdError adError);

    void onADClicked();
}
