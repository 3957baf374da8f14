// Stand-in for the Tencent GDT ad SDK: one unified native ad; bound to the host's views, it records exposure and clicks.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public class NativeUnifiedADData extends AdData {
    private NativeADEventListener listener;
    /** Recorded when the bound container is on screen / a bound view is clicked. */
    public boolean exposed;
    public int clicks;

    NativeUnifiedADData(String appId, String posId) {
        super(appId, posId);
    }

    /** Clicks on the given views count; the container's first time on screen is the exposure. */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews) {
        for (View v : clickViews) {
            v.setOnClickListener(view -> {
                clicks++;
                if (listener != null) {
                    listener.onADClicked();
                }
            });
        }
        // A posted runnable runs once the container is on a window.
        container.post(this::expose);
    }

    private void expose() {
        if (exposed) {
            return;
        }
        exposed = true;
        if (listener != null) {
            listener.onADExposed();
        }
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    /** Image ads only: there is no video to resume. */
    public void resume() {
    }
}
