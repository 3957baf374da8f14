// Stand-in for the Tencent GDT ad SDK: a banner view; loadAD fills it with an ad made from the ids, exposure and clicks are recorded.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.StandInAds;

public class UnifiedBannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean received;
    /** Recorded when the filled banner is first on screen / each tap. */
    public boolean exposed;
    public int clicks;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(v -> {
            if (received) {
                clicks++;
                listener.onADClicked();
            }
        });
    }

    /** Seconds between rotations; the callers ask for 0 (none), and the stand-in shows one ad. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        StandInAds.post(() -> {
            if (!StandInAds.fills(posId)) {
                listener.onNoAD(StandInAds.noAd(posId));
                return;
            }
            removeAllViews();
            addView(StandInAds.card(getContext(), appId, posId));
            received = true;
            listener.onADReceive();
            // A posted runnable runs once the banner is on a window: that is the exposure.
            post(() -> {
                exposed = true;
                listener.onADExposure();
            });
        });
    }
}
