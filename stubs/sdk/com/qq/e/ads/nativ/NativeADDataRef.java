// Stand-in for the Tencent GDT ad SDK: one old-style native ad; the host reports exposure and clicks, which are recorded here.
package com.qq.e.ads.nativ;

import android.view.View;

public class NativeADDataRef extends AdData {
    /** Recorded by onExposured / onClicked. */
    public boolean exposed;
    public int clicks;

    NativeADDataRef(String appId, String posId) {
        super(appId, posId);
    }

    public void onExposured(View view) {
        exposed = true;
    }

    public void onClicked(View view) {
        clicks++;
    }
}
