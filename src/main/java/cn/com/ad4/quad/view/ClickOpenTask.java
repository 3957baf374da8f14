/*
 * Decides how an ad click opens, running on the UI thread as posted by AdLandingView.show. When
 * there is no deep link, or no installed activity resolves it, it sets the owner's page flags and
 * hands the already substituted owner.url to WebViewBuilder. When the deep link resolves, it
 * starts one TrackingUrlThread per tracking URL, reports success to the listener and launches the
 * link instead.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.json.JSONArray;

import java.util.List;

import cn.com.ad4.quad.listener.ClickCallback;

final class ClickOpenTask implements Runnable {
    private AdLandingView owner;
    private String deepLinkUrl;
    private Activity activity;
    private JSONArray trackingUrls;
    /**
     * Raw click coordinates and times, read by each TrackingUrlThread to fill the tracking URL
     * macros.
     */
    final String clickDownX, clickDownY, clickUpX, clickUpY, absDownX, absDownY, absUpX, absUpY, timeMs, timeEndMs;
    final String userAgent;
    private ClickCallback listener;

    ClickOpenTask(AdLandingView owner, String deepLinkUrl, Activity activity, JSONArray trackingUrls, String clickDownX, String clickDownY, String clickUpX, String clickUpY, String absDownX, String absDownY, String absUpX, String absUpY, String timeMs, String timeEndMs, String userAgent, ClickCallback listener) {
        this.owner = owner;
        this.deepLinkUrl = deepLinkUrl;
        this.activity = activity;
        this.trackingUrls = trackingUrls;
        this.clickDownX = clickDownX;
        this.clickDownY = clickDownY;
        this.clickUpX = clickUpX;
        this.clickUpY = clickUpY;
        this.absDownX = absDownX;
        this.absDownY = absDownY;
        this.absUpX = absUpX;
        this.absUpY = absUpY;
        this.timeMs = timeMs;
        this.timeEndMs = timeEndMs;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The net result of these assignments is: zoom controls off, history kept, back navigation
        // on, both cookie flags set and wide viewport on. Since this already runs on the UI
        // thread, runOnUiThread runs the builder immediately.
        if (this.deepLinkUrl == null) {
            // 无应用跳转链接,使用内置webview打开落地页
            this.owner.builtInZoom = true;
            this.owner.clearHistory = false;
            this.owner.finishOnLoad = false;
            this.owner.builtInZoom = false;
            this.owner.clearHistory = false;
            this.owner.goBackEnabled = owner.defaultTrue;
            this.owner.finishOnLoad = false;
            this.owner.clearAllCookies = true;
            this.owner.clearSessionCookies = true;
            this.owner.wideViewPort = true;
            this.owner.activity.runOnUiThread(new WebViewBuilder(this.owner, this.owner.url));
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.deepLinkUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PackageManager packageManager = this.activity.getApplicationContext().getPackageManager();
        // Flags 0 matches any activity that handles the view intent; an empty list sends the click
        // to the built-in page.
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            // Tracking requests fire only on this deep-link path, each on its own thread, and are
            // not waited for before the link opens.
            if (this.trackingUrls != null && this.trackingUrls.length() > 0) {
                for (int i = 0; i < this.trackingUrls.length(); i++) {
                    new TrackingUrlThread(this, this.trackingUrls, i).start();
                }
            }
            // The listener hears of success before the deep link activity is started.
            listener.onDeeplinkResult(true);
            this.activity.startActivity(intent);
        } else {
            // 没有能处理该链接的应用,使用内置webview打开落地页
            this.owner.builtInZoom = true;
            this.owner.clearHistory = false;
            this.owner.finishOnLoad = false;
            this.owner.builtInZoom = false;
            this.owner.clearHistory = false;
            this.owner.goBackEnabled = owner.defaultTrue;
            this.owner.finishOnLoad = false;
            this.owner.clearAllCookies = true;
            this.owner.clearSessionCookies = true;
            this.owner.wideViewPort = true;
            this.owner.activity.runOnUiThread(new WebViewBuilder(this.owner, this.owner.url));
        }
    }
}
