/*
 * Shows one banner ad inside a RelativeLayout: either an ad returned as JSON by AdRequestHelper
 * and drawn in a WebView, or a UnifiedBannerView from the bundled banner library. onCreate sends
 * the request. Response code 200 leads to SetNative, while code 0 carries a list of fallback
 * sources that loadTencentAd and handleAdFailed walk through by retryIndex, calling onCreate again
 * with source 2 for entries of type 4. Touches on the WebView or on the layout are stored in
 * shared down/up fields and passed to handleClick, which starts click report threads once and then
 * opens a landing page, a deeplink or a download according to action_type. The listener given to
 * onCreate is used unguarded in onAttachedToWindow, so onCreate must run before the view is
 * attached.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ad4.quad.base.AdRequestHelper;
import cn.com.ad4.quad.listener.AdRequestCallback;
import cn.com.ad4.quad.listener.ClickCallback;
import cn.com.ad4.quad.listener.QuadBannerAdLoadListener;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by the request callbacks, the touch handlers and the report threads,
 * which are all given this instance.
 */
public class QuadBannerAd extends RelativeLayout {

    /**
     * Serves as the Context for the WebView, label and banner views, and as the Activity that
     * starts deeplink intents, landing pages and downloads.
     */
    Activity hostActivity;

    /**
     * Latitude and longitude are kept, with the other request arguments, so that handleAdFailed
     * can repeat the request through onCreate.
     */
    private float latitude;
    private float longitude;
    private QuadBannerAdLoadListener adListener;
    private UnifiedBannerView unifiedBannerView;
    /**
     * The "q" array of fallback entries. Each entry has a type code "c", and entries of type 99
     * also carry "k" and "pid" for the banner view.
     */
    private JSONArray adList;

    /**
     * Index into adList of the entry to try next. It is reset to 0 by every successful response.
     */
    private int retryIndex;
    /**
     * Throttle for DownloadAd. It is false for one second after a download request thread starts.
     */
    private Boolean downloadAllowed;

    /**
     * Set once click reports have been started, so each instance reports a click at most once
     * however many taps follow.
     */
    private Boolean clickReported = false;

    private Boolean testMode = false;

    private String gdtId;
    private String token;
    private String appKey;
    private String posId;
    private String adTypeCode;
    private int adSource;

    /**
     * First element of the response's "ads" array. It stays null until SetNative runs.
     */
    JSONObject adJson;
    /**
     * 0 opens a landing page, 1 tries a deeplink and otherwise falls back to DownloadAd. Other
     * values lead to reporting only.
     */
    int actionType;
    /**
     * The down/up X and Y fields are view-local touch coordinates, while the Raw fields below hold
     * screen coordinates.
     */
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    private int downRawX;
    private int downRawY;
    private int upRawX;
    private int upRawY;

    /**
     * Becomes 1 once the show report threads have been started, so a later re-attach does not
     * report the show again.
     */
    private int shownState = 0;
    /**
     * 0 means nothing is loaded yet, 1 means a JSON ad is drawn by SetNative, and 2 means a banner
     * view has been requested.
     */
    private int adState = 0;
    /**
     * True when the ad supplied its own "html" rather than an image URL. In that case handleClick
     * only sends reports and does not navigate.
     */
    private Boolean isHtmlAd = false;
    private long downTime = 0;
    private long upTime = 0;

    /**
     * Only records the activity and resets state. No request is sent until onCreate.
     */
    public QuadBannerAd(Activity parentActivity) {
        super(parentActivity);
        hostActivity = parentActivity;
        adListener = null;
        adResponse = null;
        downTime = 0;
        upTime = 0;
        downloadAllowed = true;
        unifiedBannerView = null;
    }

    /**
     * Returns the ad's "adh" value. optInt yields 0 when the key is missing, and the method also
     * returns 0 before SetNative has set adJson.
     */
    public int getH()
    {
        if (adJson != null) {
            return adJson.optInt("adh");
        }else
        {
            return 0;
        }
    }


    /**
     * Same as getH for the "adw" value.
     */
    public int getW()
    {
        if (adJson != null) {
            return adJson.optInt("adw");
        }else
        {
            return 0;
        }
    }

    /**
     * Starts the show reports on the first attach after a JSON ad is ready. Banner-view ads report
     * their exposure through onADExposure instead.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if(shownState != 1) {
                if (adState == 1) {
                    // getJSONArray throws when "show_report" is absent. The empty catch then
                    // leaves shownState at 0, so each later attach tries again.
                    final JSONArray showReport = adJson.getJSONArray("show_report");
                    if (showReport != null) {
                        for (int i = 0; i < showReport.length(); i++) {
                            // Starts one thread per URL index, so an array of three report URLs
                            // starts three threads.
                            new QuadBannerAdShowReportThread(this, showReport, i).start();
                        }
                    }
                    shownState = 1;
                }
            }
        } catch (JSONException ex) {

        }
        // Runs on every attach, whatever adState is.
        adListener.onAdShowed();
    }

    private JSONObject adResponse = null;
    String userAgent = "";

    /**
     * Stores every argument so that handleAdFailed can call this method again with a different
     * source, then sends the request asynchronously.
     */
    public void onCreate(Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude, float longitude, int adSource, QuadBannerAdLoadListener listener) {
        adListener = listener;
        this.testMode = testMode;
        userAgent = AdRequestHelper.getUserAgent(hostActivity);
        JSONObject requestJson = new JSONObject();
        this.gdtId = gdtId;
        this.token = token;
        this.appKey = appKey;
        this.posId = posId;
        this.adSource = adSource;
        this.latitude = latitude;
        this.longitude = longitude;

        AdRequestHelper helper = new AdRequestHelper(
                hostActivity,
                testMode,
                userAgent,
                appKey,
                posId,
                latitude,
                longitude,
                adSource,
                new AdRequestCallback() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        // Each new response replaces the previous one and restarts the fallback
                        // walk at entry 0.
                        adResponse = json;
                        retryIndex = 0;

                        try {
                            // getInt throws when "code" is missing, and the outer catch turns that
                            // into a 204 failure.
                            int code = adResponse.getInt("code");

                            if (code == 200) {

                                SetNative();

                            } else if (code == 0) {

                                adList = adResponse.optJSONArray("q");
                                if (adList != null && adList.optJSONObject(0) != null) {

                                    try {

                                        // Converts the numeric type to a string, so a missing "c"
                                        // compares as "0".
                                        adTypeCode = "" + adList.optJSONObject(0).optInt("c");

                                        if (adTypeCode.equals("99")) {
                                            // adState is set to 2 before loading, which keeps
                                            // handleClick and onAttachedToWindow from using adJson
                                            // for a banner-view ad.
                                            adState = 2;
                                            loadTencentAd();

                                        } else {
                                            // The return skips the increment below, so
                                            // handleAdFailed starts its walk at entry 0. That
                                            // entry is not type 99, so it either reissues the
                                            // request as source 2 or moves on to entry 1.
                                            handleAdFailed(204, "暂无广告");
                                            return;
                                        }
                                    } catch (Exception e) {
                                        listener.onAdFailed(204, "暂无广告");
                                    }

                                } else {

                                    listener.onAdFailed(204, "暂无广告");
                                }

                            } else {
                                listener.onAdFailed(204, "暂无广告");
                            }

                            // After entry 0 is handed to loadTencentAd, the index moves to 1. A
                            // later onNoAD therefore makes handleAdFailed look at entry 1 next.
                            retryIndex = retryIndex + 1;

                        } catch (Exception e){
                            listener.onAdFailed(204, "暂无广告");
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {

                        listener.onAdFailed(code, message);

                    }
                });
        // The result arrives in onSuccess or onFailure above.
        helper.requestAd();
    }

    /**
     * Draws the first JSON ad into a WebView with an ad label, sizes this layout, attaches the
     * click handling and then reports the ad as ready. Any missing required key ends in
     * onAdFailed(204).
     */
    public void SetNative() {
        adState = 1;
        try {

            // Throws when "ads" is missing or empty, which reaches the catch at the end.
            adJson = adResponse.getJSONArray("ads").getJSONObject(0);
            actionType = adJson.optInt("action_type");

            WebView native_wv = new WebView(hostActivity);
            // The helper returns a string, which is parsed here. A value such as "2.0" later
            // scales the 320x50 box.
            double densityScale = Double.parseDouble(AdRequestHelper.getScreenDensity(hostActivity));

            native_wv.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            WebSettings settings = native_wv.getSettings();
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);

            //支持js
            settings.setJavaScriptEnabled(true);
            //设置允许访问文件数据
            settings.setAllowFileAccess(true);
            //设置支持缩放
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);

            settings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            DisplayMetrics metrics = new DisplayMetrics();
            //获取屏幕的默认分辨率
            hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int densityDpi = metrics.densityDpi;


            // High, extra-high and TV densities get FAR, low density gets CLOSE, and medium or any
            // other density gets MEDIUM.
            if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
                settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            } else {
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            }

            // optString returns an empty string for a missing key, and that empty value selects
            // the image-only page below.
            String html = adJson.optString("html");
            if (html.equals("")) {

                // Only the first image is used, and a missing "image_url" throws into the catch.
                String img_url = adJson.getJSONArray("image_url").getString(0);
                html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"><style type=\"text/css\">";
                // With hidden overflow, zero margins and a contained, centered background, the
                // whole image fits inside the banner box without scrollbars.
                html += "html,body{overflow:hidden;width:100%;height:100%;margin:0;padding:0;}";
                html += "body{background-size:contain;background-position:center;background-repeat:no-repeat;}";
                // The URL goes unquoted into url(...) within a double-quoted style attribute, so
                // toStyleUrl encodes the characters that would end either one.
                html += "</style></head><body style=\"background-image:url(" + toStyleUrl(img_url) + ")\">";
                html += "</body></html>";

            } else {

                isHtmlAd = true;

            }

            // The page is loaded from a string with an about:blank base, so relative URLs in a
            // supplied html page have no server to resolve against.
            native_wv.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);

            native_wv.setWebViewClient(new QuadBannerAdWebViewClient(this, native_wv));

            native_wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Log.i("wmmm", newProgress + "");
                }
            });

            // A small white-on-translucent-gray label pinned to the bottom-right corner.
            TextView label = new TextView(hostActivity);
            LayoutParams lp2 = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(0, 0, 0, 4);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            label.setLayoutParams(lp2);
            label.setTextColor(0xFFFFFFFF);
            label.setPadding(4, 2, 4, 4);
            label.setBackgroundColor(0x95999999);

            label.setText("广告");

            label.setTextSize(10.0f);

            // The layout is fixed at 320 by 50 units times the parsed density. For example, 2.0
            // gives 640 by 100 pixels.
            LayoutParams lp = new LayoutParams((int) (320 * densityScale), (int) (50 * densityScale));
            setLayoutParams(lp);

            // The label is added after the WebView so that it draws on top of it.
            addView(native_wv);
            addView(label, lp2);
            native_wv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The down position and time are saved in fields, because the matching up
                    // event arrives in a separate call.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = (int) event.getX();
                        downY = (int) event.getY();

                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();

                        downTime = System.currentTimeMillis();
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = (int) event.getX();
                        upY = (int) event.getY();

                        upRawX = (int) event.getRawX();
                        upRawY = (int) event.getRawY();
                        upTime = System.currentTimeMillis();

                        // Requires positive coordinates. Clearing upX and upY below means a later
                        // event only counts once a new up has set them again.
                        if (upX > 0 && upY > 0) {
                            handleClick(
                                    hostActivity,
                                    String.valueOf(downX),
                                    String.valueOf(downY),
                                    String.valueOf(upX),
                                    String.valueOf(upY),
                                    String.valueOf(downRawX),
                                    String.valueOf(downRawY),
                                    String.valueOf(upRawX),
                                    String.valueOf(upRawY),
                                    downTime + "",
                                    upTime + "");

                            if (adListener != null) {
                                adListener.onAdClick();
                            }

                            upX = 0;
                            upY = 0;
                        }
                    }

                    // Returning false lets the WebView handle the touch as well, so links and
                    // scrolling inside the page still work.
                    return false;
                }
            });
            // Called only after every view and listener is in place. Any JSON error above goes to
            // onAdFailed instead.
            adListener.onAdReady(this);
        } catch (JSONException e) {
            adListener.onAdFailed(204, "暂无广告");
        }

    }

    /**
     * Percent-encodes control characters, space, DEL, parentheses, both quotes, backslash and
     * angle brackets, and turns & into &amp;. For example, "a b(1).png" becomes
     * "a%20b%281%29.png". All other characters, non-ASCII included, pass through unchanged.
     */
    private static String toStyleUrl(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c <= 0x20 || c == 0x7F || c == '(' || c == ')' || c == '\'' || c == '"'
                    || c == '\\' || c == '<' || c == '>') {
                // Two uppercase hex digits of the char code. A space (0x20) becomes %20.
                sb.append(String.format("%%%02X", (int) c));
            } else if (c == '&') {
                sb.append("&amp;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Records touches on the layout itself in the same shared fields as the WebView listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();

            downRawX = (int) event.getRawX();
            downRawY = (int) event.getRawY();

            downTime = System.currentTimeMillis();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            upY = (int) event.getY();

            upRawX = (int) event.getRawX();
            upRawY = (int) event.getRawY();

            upTime = System.currentTimeMillis();
        }

        // Checked for every event type, not only ACTION_UP. Resetting upX right after the call
        // limits it to one click per recorded up position.
        if (upX > 0) {
            handleClick(
                    hostActivity,
                    String.valueOf(downX),
                    String.valueOf(downY),
                    String.valueOf(upX),
                    String.valueOf(upY),
                    String.valueOf(downRawX),
                    String.valueOf(downRawY),
                    String.valueOf(upRawX),
                    String.valueOf(upRawY),
                    downTime + "",
                    upTime + "");
            upX = 0;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Builds a banner view from the "k" and "pid" of the adList entry at the current retryIndex
     * and starts loading it. Failures go back to handleAdFailed, which moves on to the next entry.
     */
    private void loadTencentAd() {

        try {
            final QuadBannerAd self = this;
            // optJSONObject returns null for an index past the end, and the exception that follows
            // is caught below.
            unifiedBannerView = new UnifiedBannerView(hostActivity, adResponse.optJSONArray("q").optJSONObject(retryIndex).optString("k"), adResponse.optJSONArray("q").optJSONObject(retryIndex).optString("pid"), new UnifiedBannerADListener() {
                @Override
                public void onADReceive() {
                    // The banner view is removed before it is added again, because Android's
                    // addView throws when a child already has a parent.
                    self.removeView(unifiedBannerView);
                    double densityScale = Double.parseDouble(AdRequestHelper.getScreenDensity(hostActivity));
                    // The layout drops the fixed JSON-ad size and wraps the banner, which is
                    // centered inside it.
                    self.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    unifiedBannerView.setLayoutParams(lp);
                    self.addView(unifiedBannerView);
                    adListener.onAdReady(self);
                }

                @Override
                public void onADExposure() {
                    adListener.onAdShowed();
                }

                @Override
                public void onADClosed() {

                }

                @Override
                public void onADClicked() {
                    adListener.onAdClick();
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onNoAD(AdError adError) {
                    // Moves the fallback walk on with the library's own error code and message.
                    self.handleAdFailed(adError.getErrorCode(), adError.getErrorMsg());
                }

                @Override
                public void onADOpenOverlay() {

                }

                @Override
                public void onADCloseOverlay() {

                }

            });
            if (unifiedBannerView != null) {
                // A refresh value of 0 is passed before loadAD starts the request.
                unifiedBannerView.setRefresh(0);
                unifiedBannerView.loadAD();
            }
        } catch (Exception e) {
            // Any exception while building or loading counts as a failure of this entry, and the
            // walk continues.
            handleAdFailed(204, "请求失败");
        }
    }

    /**
     * Acts only for JSON ads (adState 1). The coordinate and time arguments arrive as strings so
     * they can fill report and URL templates.
     */
    private void handleClick(
            final Activity activity,
            final String downX,
            final String downY,
            final String upX,
            final String upY,
            final String downRawX,
            final String downRawY,
            final String upRawX,
            final String upRawY,
            final String downTime,
            final String upTime
    ) {
        try {

            if (adState == 1) {

                if (!clickReported) {
                    // getJSONArray throws when "click_report" is absent. The catch at the end then
                    // skips the navigation below as well.
                    final JSONArray clickReport = adJson.getJSONArray("click_report");
                    if (clickReport != null) {
                        if (clickReport.length() > 0) {

                            for (int i = 0; i < clickReport.length(); i++) {

                                new QuadBannerAdClickReportThread(
                                        this,
                                        clickReport,
                                        i,
                                        downX,
                                        downY,
                                        upX,
                                        upY,
                                        downRawX,
                                        downRawY,
                                        upRawX,
                                        upRawY,
                                        downTime,
                                        upTime)
                                        .start();

                            }
                        }

                        // Set even when the array is empty, so an empty report list is not checked
                        // again.
                        clickReported = true;
                    }
                }

                if (!isHtmlAd) {
                    if (actionType == 0) {

                        // actionType 0 hands the deeplink, landing URL, deeplink reports and tap
                        // data to a new AdLandingView. Its result callbacks ignore the outcome.
                        final AdLandingView landingInstance = new AdLandingView();

                        landingInstance.show(activity,
                                userAgent,
                                adJson.optString("deeplink_url"),
                                adJson.getString("landing_url"),
                                adJson.optJSONArray("deeplink_report"),
                                downX,
                                downY,
                                upX,
                                upY,
                                downRawX,
                                downRawY,
                                upRawX,
                                upRawY,
                                downTime,
                                upTime,
                                new ClickCallback() {
                                    @Override
                                    public void onDeeplinkResult(Boolean bIS) {

                                    }

                                    @Override
                                    public void onLandingResult(Boolean bIS) {

                                    }
                                });

                    } else if (actionType == 1) {

                        // An empty or missing deeplink goes straight to DownloadAd.
                        if (adJson.optString("deeplink_url") != null && !adJson.optString("deeplink_url").equals("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adJson.optString("deeplink_url")));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Queries the package manager to check whether any installed activity
                            // can handle the deeplink before starting it.
                            List list = activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                            if (list.size() > 0) {
                                //表明有app应用可以响应
                                final JSONArray clickReport = adJson.optJSONArray("deeplink_report");
                                if (clickReport != null && clickReport.length() > 0) {

                                    for (int i = 0; i < clickReport.length(); i++) {
                                        // The deeplink reports get only the view-local
                                        // coordinates, not the raw ones or the times.
                                        new QuadBannerAdDeeplinkReportThread(this, clickReport, i, downX, downY, upX, upY).start();
                                    }
                                }

                                // FLAG_ACTIVITY_NEW_TASK was added above because the intent was
                                // built for the application context query.
                                activity.startActivity(intent);

                            } else {

                                DownloadAd(
                                        activity,
                                        downX,
                                        downY,
                                        upX,
                                        upY,
                                        downRawX,
                                        downRawY,
                                        upRawX,
                                        upRawY,
                                        downTime,
                                        upTime);
                            }

                        } else {

                            DownloadAd(
                                    activity,
                                    downX,
                                    downY,
                                    upX,
                                    upY,
                                    downRawX,
                                    downRawY,
                                    upRawX,
                                    upRawY,
                                    downTime,
                                    upTime);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Uses the "req_download_url" key to choose its route. When that key is empty, the tap values
     * are written into the landing URL and the download starts at once. Otherwise a request thread
     * is started, at most once per second.
     */
    public void DownloadAd(Activity activity,
                           String downX,
                           String downY,
                           String upX,
                           String upY,
                           String downRawX,
                           String downRawY,
                           String upRawX,
                           String upRawY,
                           String downTime,
                           String upTime) {

        if (adJson.optString("req_download_url").equals("")) {
            String clickUrl = "";
            try {
                // replaceAll takes regex patterns, and these tokens contain no regex
                // metacharacters. For example, with downX "12" a landing URL
                // "...?dx=A_CLK_PNT_DOWN_X" becomes "...?dx=12". None of the tokens is a substring
                // of another, so the order of replacements does not matter.
                clickUrl = adJson.getString("landing_url")
                        .replaceAll("A_CLK_PNT_DOWN_X", downX)
                        .replaceAll("A_CLK_PNT_DOWN_Y", downY)
                        .replaceAll("A_CLK_PNT_UP_X", upX)
                        .replaceAll("A_CLK_PNT_UP_Y", upY)
                        .replaceAll("ABS_CLK_PNT_DOWN_X", downRawX)
                        .replaceAll("ABS_CLK_PNT_DOWN_Y", downRawY)
                        .replaceAll("ABS_CLK_PNT_UP_X", upRawX)
                        .replaceAll("ABS_CLK_PNT_UP_Y", upRawY)
                        .replaceAll("TIME_MS", downTime + "")
                        .replaceAll("TIME_END_MS", upTime + "");

                AdRequestHelper.startDownload(activity, adJson, userAgent, clickUrl, "");

            } catch (JSONException ex) {
                // A missing "landing_url" silently cancels the download.
                return;
            }

        } else {

            if (downloadAllowed) {

                Thread threadClickThirdpartys = new QuadBannerAdDownloadRequestThread(
                        this,
                        downX,
                        downY,
                        upX,
                        upY,
                        downRawX,
                        downRawY,
                        upRawX,
                        upRawY,
                        downTime,
                        upTime,
                        activity);

                threadClickThirdpartys.start();

                // A second tap within the next second starts no thread.
                downloadAllowed = false;

                Timer timer = new Timer();

                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer's own thread and then cancels that timer, so each
                        // scheduled timer ends after a single run.
                        downloadAllowed = true;

                        timer.cancel();
                    }
                };

                // The 1000 ms delay is the throttle window.
                timer.schedule(timerTask, 1000);
            }
        }
    }

    /**
     * Walks adList from retryIndex. It tries a type 99 entry with loadTencentAd, reissues the
     * whole request as source 2 for a type 4 entry unless source 2 is already in use, and skips
     * any other type. Once the list runs out, or is missing, the listener receives the last code
     * and message.
     */
    private void handleAdFailed(int code, String message) {

        if (adList != null) {

            // For example, with two entries and retryIndex 2 the list is used up and the failure
            // is reported.
            if (adList.length() > retryIndex) {

                try {
                    // A local variable shadows the field, so the field keeps the code of entry 0.
                    String adTypeCode = "" + adList.getJSONObject(retryIndex).optInt("c");

                    if (adTypeCode.equals("99")) {

                        // loadTencentAd reads retryIndex before it is increased, so it loads this
                        // entry and a later failure looks at the next one.
                        loadTencentAd();
                        retryIndex = retryIndex + 1;
                    } else if (adTypeCode.equals("4") && adSource != 2) {
                        retryIndex = retryIndex + 1;
                        // A new successful response resets retryIndex to 0 and replaces adList.
                        onCreate(testMode, token, gdtId, appKey, posId, latitude, longitude, 2, adListener);
                    } else {
                        retryIndex = retryIndex + 1;
                        // Recursion moves to the next entry. Each call increases retryIndex, so it
                        // ends when the list length is reached.
                        handleAdFailed(code, message);
                    }
                } catch (Exception ex) {

                    adListener.onAdFailed(code, message);
                }

            } else {

                adListener.onAdFailed(code, message);
            }

        } else {

            adListener.onAdFailed(code, message);

        }
    }

}
