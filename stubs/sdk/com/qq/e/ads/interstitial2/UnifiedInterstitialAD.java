// Stand-in for the Tencent GDT ad SDK: an interstitial; loadAD answers with an ad made from the ids, show() opens it in a dialog.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.comm.StandInAds;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean received;
    /** The open ad, and what was recorded of it. */
    public Dialog dialog;
    public boolean exposed;
    public int clicks;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAds.post(() -> {
            if (!StandInAds.fills(posId)) {
                listener.onNoAD(StandInAds.noAd(posId));
                return;
            }
            received = true;
            listener.onADReceive();
        });
    }

    /** Shows the received ad once; before it is received there is nothing to show. */
    public void show() {
        if (!received || dialog != null) {
            return;
        }
        dialog = StandInAds.dialog(activity, appId, posId, () -> {
            listener.onADOpened();
            exposed = true;
            listener.onADExposure();
        }, v -> {
            clicks++;
            listener.onADClicked();
        }, listener::onADClosed);
    }
}
