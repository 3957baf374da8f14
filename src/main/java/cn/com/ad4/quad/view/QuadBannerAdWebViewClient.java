/*
 * Client for the banner's WebView. When a page finishes loading it fades the view in from half to
 * full opacity over 500 ms. It takes over every http or https navigation as the ad's
 * click-through: action type 0, or type 1 without storage-write permission, opens the URL in an
 * AdLandingView, while type 1 with that permission hands the URL straight to startDownload. Other
 * schemes load in the WebView as usual.
 */
package cn.com.ad4.quad.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import cn.com.ad4.quad.base.AdRequestHelper;
import cn.com.ad4.quad.listener.ClickCallback;

final class QuadBannerAdWebViewClient extends WebViewClient {

    final QuadBannerAd owner;
    /**
     * The view to animate; onPageFinished fades this one rather than its view argument.
     */
    private WebView webView;

    QuadBannerAdWebViewClient(QuadBannerAd owner,WebView wv) {
        this.owner = owner;
        webView = wv;
    }

    /**
     * View.ALPHA exists from API 14, the level this annotation names.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs on every finished page, so each load replays the fade.
        ObjectAnimator animator = ObjectAnimator.ofFloat(webView, View.ALPHA, 0.5f, 1f);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {

            view.stopLoading();     // 先停止加载

            // doShow starts false, so an action type other than 0 or 1 neither shows nor
            // downloads, yet the navigation is still blocked by the return below.
            boolean doShow = false;
            if (owner.actionType == 0)
            {
                doShow = true;
            }else if (owner.actionType == 1)
            {
                // Without storage-write permission, the download path is replaced by the landing
                // page.
                if (ContextCompat.checkSelfPermission(owner.hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    doShow = true;
                } else {
                    doShow = false;
                }
            }

            if (doShow)
            {
                final AdLandingView landingInstance = new AdLandingView();

                // No real touch is known here, so all eight coordinates are "0" and both times are
                // this same timestamp.
                long ts = System.currentTimeMillis();
                // No deeplink is passed, and the result callback ignores both results.
                landingInstance.show(
                        owner.hostActivity,
                        owner.userAgent,
                        null,
                        url,
                        owner.adJson.optJSONArray("deeplink_report"),
                        "0",
                        "0",
                        "0",
                        "0",
                        "0",
                        "0",
                        "0",
                        "0",
                        ts + "",
                        ts + "",
                        new ClickCallback() {
                            @Override
                            public void onDeeplinkResult(Boolean bIS) {

                            }

                            @Override
                            public void onLandingResult(Boolean bIS) {

                            }
                        });
            }else if (owner.actionType == 1){
                // The tapped URL itself is the download link, with an empty click id.
                AdRequestHelper.startDownload(owner.hostActivity,owner.adJson,owner.userAgent,url,"");
            }
            // Returning true tells the WebView the URL is handled, so it does not load it.
            return true;

        } else {

            // false lets the WebView load non-http(s) URLs itself.
            return false;

        }
    }
}
