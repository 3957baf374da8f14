/*
 * Builds the whole view tree in the constructor. A FrameLayout holds the creative from an
 * AdViewHelper, the mark at bottom right and a close control at top right. The helper owns touch
 * handling and reporting. The dialog only connects the helper to the listener, through the
 * helper's onClick runnable and the dialog's show and dismiss listeners.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ad4.quad.listener.QuadInterstitialAdLoadListener;

import org.json.JSONObject;

/**
 * The in-house interstitial: the creative of one ad with a "广告" mark and a close button.
 * Showing sends show_report and reports onAdShowed; a tap on the creative sends click_report,
 * opens the landing page or the download and reports onAdClick; closing reports onAdClosed.
 * QuadInterstitialAd sizes the window after show().
 */
public class InterstitialDialog extends Dialog {

    public InterstitialDialog(Activity activity, JSONObject ad, String userAgent, final QuadInterstitialAdLoadListener listener) {
        super(activity);
        // The window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background leaves only the creative and its controls visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        final AdViewHelper adHelper = new AdViewHelper(activity, ad, userAgent, new Runnable() {
            @Override
            public void run() {
                listener.onAdClick();
            }
        });

        FrameLayout layout = new FrameLayout(activity);
        // The creative fills the layout; the mark and the close control are added after it, so the
        // FrameLayout draws them on top.
        layout.addView(adHelper.createCreative(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(adHelper.createLabel(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        float density = activity.getResources().getDisplayMetrics().density;
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(18.0f);
        close.setTextColor(0xFFFFFFFF);
        close.setBackgroundColor(0x80000000);
        close.setGravity(Gravity.CENTER);
        close.setContentDescription("关闭");
        // 28 dp is converted to pixels by the screen density; at density 2.0, for example, the
        // control is 56 by 56 px.
        layout.addView(close, new FrameLayout.LayoutParams((int) (28 * density), (int) (28 * density), Gravity.TOP | Gravity.RIGHT));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss triggers the dismiss listener below, so onAdClosed is reported here as
                // well as on any other dismissal, such as back-press.
                dismiss();
            }
        });
        setContentView(layout);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // reportShow sends show_report only on the first show, while onAdShowed is called
                // on every show.
                adHelper.reportShow();
                listener.onAdShowed();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onAdClosed();
            }
        });
    }
}
