package cn.com.ad4.quad.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.ad4.quad.base.AdRequestHelper;
import cn.com.ad4.quad.base.QuadADSize;
import cn.com.ad4.quad.listener.QuadNativeViewAdLoadListener;

import com.qq.e.ads.nativ.NativeExpressADView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view a native express slot delivers. Built from an in-house response it shows the creative
 * of ads[0] at the slot's size (dp; FULL_WIDTH and AUTO_HEIGHT fill the width and follow the
 * content), sends show_report and reports onShowSuccess the first time it is on screen, and on
 * a tap sends click_report, opens the landing page or the download and reports onAdClick.
 * Built around a com.qq.e express view it only holds it (the caller adds it) and renders it once
 * attached; that SDK reports show and click itself.
 */
public class QuadNativeView extends FrameLayout {
    private QuadNativeViewAdLoadListener listener;
    private AdViewHelper adHelper;
    private NativeExpressADView expressView;
    private boolean rendered = false;
    private boolean shown = false;

    public QuadNativeView(Activity activity, JSONObject response, QuadADSize adSize, QuadNativeViewAd nativeViewAd, final QuadNativeViewAdLoadListener listener) throws JSONException {
        super(activity);
        this.listener = listener;
        adHelper = new AdViewHelper(activity, response.getJSONArray("ads").getJSONObject(0), AdRequestHelper.getUserAgent(activity), new Runnable() {
            @Override
            public void run() {
                listener.onAdClick();
            }
        });
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.getWidth() > 0 ? (int) (adSize.getWidth() * density) : LayoutParams.MATCH_PARENT;
        int height = adSize.getHeight() > 0 ? (int) (adSize.getHeight() * density) : LayoutParams.WRAP_CONTENT;
        setLayoutParams(new LayoutParams(width, height));
        addView(adHelper.createCreative(), new LayoutParams(LayoutParams.MATCH_PARENT, height > 0 ? LayoutParams.MATCH_PARENT : height));
        addView(adHelper.createLabel(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public QuadNativeView(Activity activity, QuadNativeViewAd nativeViewAd, NativeExpressADView expressView) {
        super(activity);
        this.expressView = expressView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (expressView != null && !rendered) {
            rendered = true;
            expressView.render();
        }
        checkShown();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkShown();
    }

    private void checkShown() {
        if (adHelper != null && listener != null && isShown() && !shown) {
            shown = true;
            adHelper.reportShow();
            listener.onShowSuccess();
        }
    }
}
