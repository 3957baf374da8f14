// Stand-in for the Tencent GDT ad SDK: the unified native ad loader (data ads made from the ids).
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.StandInAds;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String appId;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * This stub gives exactly count ads for any non-empty placement, unlike GDT, whose server may
     * return fewer or none.
     */
    public void loadData(final int count) {
        StandInAds.post(() -> {
            if (!StandInAds.fills(posId)) {
                listener.onNoAD(StandInAds.noAd(posId));
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeUnifiedADData(appId, posId));
            }
            listener.onADLoaded(ads);
        });
    }
}
