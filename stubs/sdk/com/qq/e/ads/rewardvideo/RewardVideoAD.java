// Stand-in for the Tencent GDT ad SDK: a reward "video" made from the ids, shown in a dialog; it plays for VIDEO_MS, then rewards.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.StandInAds;

public class RewardVideoAD {
    public static final long VIDEO_MS = 15000;
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    /** The open ad, and what was recorded of it. */
    public Dialog dialog;
    public boolean exposed;
    public boolean rewarded;
    public int clicks;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAds.post(() -> {
            if (!StandInAds.fills(posId)) {
                listener.onError(StandInAds.noAd(posId));
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    /** Shows the loaded ad once; closing it before the video ends gives no reward. */
    public void showAD() {
        if (!loaded || dialog != null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable end = () -> {
            rewarded = true;
            listener.onReward();
            listener.onVideoComplete();
        };
        dialog = StandInAds.dialog(activity, appId, posId, () -> {
            listener.onADShow();
            exposed = true;
            listener.onADExpose();
            handler.postDelayed(end, VIDEO_MS);
        }, v -> {
            clicks++;
            listener.onADClick();
        }, () -> {
            handler.removeCallbacks(end);
            listener.onADClose();
        });
    }
}
