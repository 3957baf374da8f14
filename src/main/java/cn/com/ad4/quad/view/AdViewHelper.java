/*
 * createCreative builds the view and registers this helper as its touch listener. onTouch records
 * the point and time of the press, and on release it packs ten values in PLACEHOLDERS order and
 * calls click. The owner calls reportShow when the ad appears. The flags shown and clickReported
 * last as long as the helper, so each report list goes out at most once while every tap still
 * performs the action. Report requests and the image download each run on a new thread, and view
 * updates go back through runOnUiThread.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ad4.quad.base.AdRequestHelper;
import cn.com.ad4.quad.listener.ClickCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show and click handling of one in-house ad (an entry of "ads") for the views built in code:
 * the creative, show_report once, and on a tap click_report once, then the landing page
 * (action_type 0) or the deeplink or download (action_type 1), as QuadBannerAd does.
 */
final class AdViewHelper implements View.OnTouchListener {
    /**
     * fill pairs these names with the click values by index, so the order must match onTouch:
     * press and release point in view coordinates, the same in screen coordinates, then press and
     * release time in milliseconds. The names are used as regular expressions but contain only
     * letters and underscores, so they match literally. None of them is a substring of another.
     */
    private static final String[] PLACEHOLDERS = {"A_CLK_PNT_DOWN_X", "A_CLK_PNT_DOWN_Y", "A_CLK_PNT_UP_X", "A_CLK_PNT_UP_Y",
            "ABS_CLK_PNT_DOWN_X", "ABS_CLK_PNT_DOWN_Y", "ABS_CLK_PNT_UP_X", "ABS_CLK_PNT_UP_Y", "TIME_MS", "TIME_END_MS"};

    private final Activity activity;
    final JSONObject ad;
    private final String userAgent;
    private final Runnable onClick;
    private ClickCallback clickCallback;
    /**
     * Set by the first reportShow and never reset.
     */
    private boolean shown = false;
    /**
     * Set by the first tap and never reset, so later taps skip click_report but still run the
     * action and onClick.
     */
    private boolean clickReported = false;
    /**
     * The press point of the current touch in view and screen coordinates, kept until ACTION_UP
     * builds the click values.
     */
    private int downX, downY, downRawX, downRawY;
    private long downTime;

    /** onClick runs after each tap has been handled. */
    AdViewHelper(Activity activity, JSONObject ad, String userAgent, Runnable onClick) {
        this.activity = activity;
        this.ad = ad;
        this.userAgent = userAgent;
        this.onClick = onClick;
    }

    /** Told when the landing page closes or the deeplink opens. */
    void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /** The creative: the html in a WebView, otherwise image_url[0] in an ImageView. */
    View createCreative() {
        // optString returns an empty string when html is absent, so such an ad falls through to
        // the image path.
        String html = ad.optString("html");
        if (!html.equals("")) {
            WebView webView = new WebView(activity);
            webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
            // onTouch consumes every event, so the page itself never receives touches and links
            // inside the html cannot be tapped.
            webView.setOnTouchListener(this);
            return webView;
        }
        // The image view is returned at once and filled when the download finishes; if no URL is
        // found or the download gives null, it stays empty.
        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setOnTouchListener(this);
        JSONArray images = ad.optJSONArray("image_url");
        // Only the first URL is used; a missing array or an empty first entry skips the download.
        final String imageUrl = images == null ? "" : images.optString(0);
        if (!imageUrl.equals("")) {
            new Thread() {
                @Override
                public void run() {
                    final Bitmap bitmap = AdRequestHelper.downloadBitmap(imageUrl);
                    if (bitmap != null) {
                        // Views may only be changed on the UI thread, so the bitmap is posted back
                        // to it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }.start();
        }
        return imageView;
    }

    /** The small "广告" mark laid over the creative. */
    TextView createLabel() {
        TextView label = new TextView(activity);
        label.setTextColor(0xFFFFFFFF);
        label.setPadding(4, 2, 4, 4);
        label.setBackgroundColor(0x95999999);
        label.setText("广告");
        label.setTextSize(10.0f);
        return label;
    }

    /** Sends show_report, once. */
    void reportShow() {
        if (!shown) {
            shown = true;
            report(ad.optJSONArray("show_report"), null);
        }
    }

    /** Sends each URL of the list on its own thread, with the click placeholders filled when given. */
    void report(JSONArray urls, String[] clickValues) {
        // optJSONArray gives null for a missing list, and then nothing is sent.
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length(); i++) {
            // The URL is filled on the calling thread and captured as final, so each thread sends
            // a fixed string.
            final String url = fill(urls.optString(i), clickValues);
            // Nothing waits for these threads or sees their result.
            new Thread() {
                @Override
                public void run() {
                    AdRequestHelper.sendGetRequest(url, userAgent);
                }
            }.start();
        }
    }

    /**
     * Replaces each PLACEHOLDERS[i] with values[i]; values therefore needs at least ten entries. A
     * null values returns the URL unchanged, which is how reportShow sends show_report. The values
     * are digit strings, so they hold no $ or backslash that replaceAll would treat specially.
     * Example: with values[0] = "12", "x=A_CLK_PNT_DOWN_X" becomes "x=12".
     */
    private static String fill(String url, String[] values) {
        if (values != null) {
            for (int i = 0; i < PLACEHOLDERS.length; i++) {
                url = url.replaceAll(PLACEHOLDERS[i], values[i]);
            }
        }
        return url;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only press and release are handled; moves pass by, and a cancelled gesture never reaches
        // ACTION_UP, so it reports no click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
            downRawX = (int) event.getRawX();
            downRawY = (int) event.getRawY();
            downTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Coordinates are truncated to int, and the two times are wall-clock milliseconds. For
            // example, a press at (10.7, 20.2) gives "10" and "20".
            click(new String[]{"" + downX, "" + downY, "" + (int) event.getX(), "" + (int) event.getY(),
                    "" + downRawX, "" + downRawY, "" + (int) event.getRawX(), "" + (int) event.getRawY(),
                    "" + downTime, "" + System.currentTimeMillis()});
        }
        // Returning true consumes the whole gesture, which is why the creative itself never
        // handles the touch.
        return true;
    }

    /** Handles a tap; values are the ten placeholder values in the order of PLACEHOLDERS. */
    void click(String[] values) {
        if (!clickReported) {
            clickReported = true;
            report(ad.optJSONArray("click_report"), values);
        }
        // When no callback was set, an empty one is used so the calls below need no null checks.
        ClickCallback callback = clickCallback != null ? clickCallback : new ClickCallback() {
            @Override
            public void onDeeplinkResult(Boolean bIS) {
            }

            @Override
            public void onLandingResult(Boolean bIS) {
            }
        };
        String deeplink = ad.optString("deeplink_url");
        // optInt gives 0 when action_type is missing, so such an ad takes the landing-page path;
        // any value other than 0 or 1 only runs onClick.
        int actionType = ad.optInt("action_type");
        if (actionType == 0) {
            // AdLandingView receives the deeplink, the landing URL, the deeplink_report list and
            // all ten click values.
            new AdLandingView().show(activity, userAgent, deeplink, ad.optString("landing_url"), ad.optJSONArray("deeplink_report"),
                    values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], values[9], callback);
        } else if (actionType == 1) {
            // The intent is built even for an empty deeplink, but it is only used once the check
            // below passes.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The deeplink opens only if it is non-empty and an installed activity resolves it;
            // deeplink_report is sent and the callback told before the launch.
            if (!deeplink.equals("") && activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                report(ad.optJSONArray("deeplink_report"), values);
                callback.onDeeplinkResult(true);
                activity.startActivity(intent);
            } else if (ad.optString("req_download_url").equals("")) {
                // With no deeplink target and no req_download_url, the landing URL with its macros
                // filled goes straight to startDownload with an empty click id.
                AdRequestHelper.startDownload(activity, ad, userAgent, fill(ad.optString("landing_url"), values), "");
            } else {
                // Otherwise req_download_url is fetched off the UI thread. Its "data" object
                // supplies dstlink and clickid for startDownload, which runs back on the UI
                // thread. If the reply does not parse or has no data object, getJSONObject throws
                // and nothing starts.
                final String url = fill(ad.optString("req_download_url"), values);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject data = new JSONObject(AdRequestHelper.httpGet(url, userAgent)).getJSONObject("data");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AdRequestHelper.startDownload(activity, ad, userAgent, data.optString("dstlink"), data.optString("clickid"));
                                }
                            });
                        } catch (JSONException e) {
                        }
                    }
                }.start();
            }
        }
        // Runs after every tap, whether or not click_report was sent this time.
        if (onClick != null) {
            onClick.run();
        }
    }
}
