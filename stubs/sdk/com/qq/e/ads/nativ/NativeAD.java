// Stand-in for the Tencent GDT ad SDK: the old native ad loader (one data ad per load, made from the ids).
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.StandInAds;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeADDataRef nativeADDataRef);

        void onADError(NativeADDataRef nativeADDataRef, AdError adError);
    }

    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * This stub fills any non-empty placement with exactly count ads and makes no request, while
     * GDT's server may return fewer or none.
     */
    public void loadAD(final int count) {
        StandInAds.post(() -> {
            if (!StandInAds.fills(posId)) {
                listener.onNoAD(StandInAds.noAd(posId));
                return;
            }
            List<NativeADDataRef> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeADDataRef(appId, posId));
            }
            listener.onADLoaded(ads);
        });
    }
}
