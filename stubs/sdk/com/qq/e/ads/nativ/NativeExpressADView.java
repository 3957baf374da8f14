// Stand-in for the Tencent GDT ad SDK: a template ad view; render() reports success, being on screen the exposure, a tap the click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.StandInAds;

public class NativeExpressADView extends FrameLayout {
    private NativeExpressAD.NativeExpressADListener listener;
    /** Recorded when the view is first on screen / each tap. */
    public boolean exposed;
    public int clicks;

    NativeExpressADView(Context context, ADSize size, String appId, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        float dp = context.getResources().getDisplayMetrics().density;
        // GDT's -1 (full width) and -2 (auto height) are the usual sizes: both fall back to the parent's choice.
        addView(StandInAds.card(context, appId, posId), new LayoutParams(
                size.width > 0 ? (int) (size.width * dp) : LayoutParams.MATCH_PARENT,
                size.height > 0 ? (int) (size.height * dp) : LayoutParams.WRAP_CONTENT));
        // A posted runnable runs once the view is on a window: that is the exposure.
        post(() -> {
            if (this.listener != null) {
                exposed = true;
                this.listener.onADExposure(this);
            }
        });
        setOnClickListener(v -> {
            clicks++;
            if (this.listener != null) {
                this.listener.onADClicked(this);
            }
        });
    }

    public void render() {
        StandInAds.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(this);
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
