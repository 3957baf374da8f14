/*
 * Requests one splash ad and, on success, lays out the creative, the ad label at bottom left and a
 * countdown at top right, then hands itself to onAdReady. Counting and the show report wait until
 * the view is attached. Every way out (count end, skip tap, deeplink or landing result) funnels
 * into dismiss, which reports onAdDismissed at most once. Detaching stops the count.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.ad4.quad.base.AdRequestHelper;
import cn.com.ad4.quad.listener.AdRequestCallback;
import cn.com.ad4.quad.listener.ClickCallback;
import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen splash ad. onCreate requests the ad; a code of 200 builds the creative with a
 * "广告" mark and a 5 second CountDownTextView that skips when tapped, then reports onAdReady.
 * Once attached it sends show_report, reports onAdShowed and starts counting; the end of the
 * count or a tap on it reports onAdDismissed. A tap on the creative reports onAdClick; a landing
 * page holds the count and closing it dismisses the splash. Anything else reports onAdFailed.
 */
public class QuadSplashAd extends RelativeLayout {
    private Activity hostActivity;
    private QuadSplashAdLoadListener adListener;
    private AdViewHelper adHelper;
    private CountDownTextView skipView;
    private boolean shown = false;
    private boolean dismissed = false;

    public QuadSplashAd(Activity activity) {
        super(activity);
        hostActivity = activity;
    }

    /**
     * The listener is stored before the request because both callbacks use it. A reply counts only
     * when code is 200 and ads[0] is a JSON object; anything else reports 204. Transport failures
     * pass their own code and message on.
     */
    public void onCreate(Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude, float longitude, int adSource, QuadSplashAdLoadListener listener) {
        adListener = listener;
        final String userAgent = AdRequestHelper.getUserAgent(hostActivity);
        new AdRequestHelper(hostActivity, testMode, userAgent, appKey, posId, latitude, longitude, adSource, new AdRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray ads = response.optJSONArray("ads");
                if (response.optInt("code") == 200 && ads != null && ads.optJSONObject(0) != null) {
                    setApiSplash(ads.optJSONObject(0), userAgent);
                } else {
                    adListener.onAdFailed(204, "暂无广告");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                adListener.onAdFailed(code, message);
            }
        }).requestAd();
    }

    private void setApiSplash(JSONObject ad, String userAgent) {
        // This runnable runs only on a tap after setApiSplash has returned, so skipView is already
        // assigned when it is paused here.
        adHelper = new AdViewHelper(hostActivity, ad, userAgent, new Runnable() {
            @Override
            public void run() {
                if (ad.optInt("action_type") == 0) {
                    // the landing page is on top: hold the count until it is closed
                    skipView.pause();
                }
                adListener.onAdClick();
            }
        });
        // Both deeplink and landing-page results end the splash, whatever the Boolean says.
        adHelper.setClickCallback(new ClickCallback() {
            @Override
            public void onDeeplinkResult(Boolean bIS) {
                dismiss();
            }

            @Override
            public void onLandingResult(Boolean bIS) {
                dismiss();
            }
        });
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(adHelper.createCreative(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(adHelper.createLabel(), labelParams);

        float density = getResources().getDisplayMetrics().density;
        skipView = new CountDownTextView(hostActivity);
        skipView.setTextColor(0xFFFFFFFF);
        skipView.setTextSize(12.0f);
        skipView.setBackgroundColor(0x80000000);
        // At density 3.0 this is 30 px of padding at the sides and 15 px at top and bottom.
        skipView.setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipParams.setMargins(0, (int) (16 * density), (int) (16 * density), 0);
        addView(skipView, skipParams);
        // Only the finish callback acts; the start and per-second callbacks are ignored.
        skipView.setListener(new CountDownTextView.CountDownListener() {
            @Override
            public void onCountDownStart() {
            }

            @Override
            public void onCountDownLoading(int second) {
            }

            @Override
            public void onCountDownFinish() {
                dismiss();
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Called last, once the whole view tree is built, so the host can add the view straight
        // away.
        adListener.onAdReady(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // adHelper is null until an ad loads, so attaching an empty splash does nothing. shown
        // limits the report, onAdShowed and the count start to the first attachment.
        if (adHelper != null && !shown) {
            shown = true;
            adHelper.reportShow();
            adListener.onAdShowed();
            skipView.startCountDown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // skipView is null when no ad loaded, hence the check.
        if (skipView != null) {
            skipView.stopCountDown();
        }
    }

    private void dismiss() {
        // Returns early after the first call, so overlapping triggers, such as the count ending
        // just as skip is tapped, report onAdDismissed once.
        if (dismissed) {
            return;
        }
        dismissed = true;
        skipView.stopCountDown();
        adListener.onAdDismissed();
    }
}
