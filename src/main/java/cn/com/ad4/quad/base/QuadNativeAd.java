/*
 * Loads one native ad for a placement and tracks its lifecycle. onCreate sends the request through
 * AdRequestHelper. A response with code 200 is parsed by setApiNative into the content JSON that
 * the host reads through getContent. A response with code 0 carries a list "q" of fallback
 * sources, which tryNextSource walks using loadIndex: it loads a GDT native ad for entries of type
 * 99 and repeats the request with source 2 for type 4. After a load, the host calls onAdShowed,
 * onAdClick and onVideoChanged; these fire the ad's tracking URLs on new threads, at most once per
 * kind per instance, or forward to the GDT data object.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.com.ad4.quad.listener.AdRequestCallback;
import cn.com.ad4.quad.listener.ClickCallback;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.view.AdLandingView;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuadNativeAd {
    private JSONObject content;
    private NativeAD gdtNativeAd;
    private NativeADDataRef gdtAdData;
    /**
     * Position in adList of the next source to try. After a GDT source is picked it points one
     * past that entry, which is why setGdtNative reads loadIndex - 1.
     */
    private int loadIndex;
    private QuadNativeAdLoadListener loadListener;
    /**
     * Filled by onCreate and sent with every tracking and download request.
     */
    String userAgent = "";
    private JSONObject response;
    private Boolean testMode = false;
    /**
     * Set to 1 once onAdShowed has run to its end, which blocks repeat impression reports.
     */
    private int exposureReported = 0;
    /**
     * Set to 1 (API image or html ad), 4 (API video ad) or 6 (GDT ad) by the loaders below; the
     * click, exposure and video handlers branch on it.
     */
    private int adType = 0;
    private JSONArray adList;
    private int playStartReported;
    private int playEndReported;
    private int playMiddleReported = 0;
    private Activity activity;
    private String posId;
    private String token;
    private String appKey;
    private float latitude;
    private float longitude;
    private String gdtId;
    private Boolean clickReported = false;
    /**
     * First ad of an API response. It stays unset for GDT loads, and the click and show paths read
     * it only for adType 1 and 4.
     */
    JSONObject ad;
    /**
     * 0 for image, 1 for html and 2 for video, matching the ad_type written into content.
     */
    private int htmlFlag;
    /**
     * Throttle for the request path of DownloadAd: it is false for one second after each request.
     */
    private Boolean downloadReady = true;
    /**
     * The ad's action_type: 1 takes the download or deeplink path on click, and 0 opens the
     * landing page.
     */
    private int actionType;
    private String adSourceType;

    public QuadNativeAd(Activity activity) {
        this.activity = activity;
    }

    public void setApiNative() {
        try {
            // getJSONArray and getJSONObject throw when "ads" or its first entry is missing, which
            // reaches the catch and reports 404. content must already have been created by
            // onCreate.
            this.ad = this.response.getJSONArray("ads").getJSONObject(0);
            // The load_report URLs are fired as soon as the ad is parsed, before success is
            // reported.
            JSONArray load_report = this.ad.optJSONArray("load_report");
            if (load_report != null) {
                this.onLoad(load_report);
            }
            this.actionType = this.ad.optInt("action_type");
            // A non-empty video_url makes this a video ad (adType 4, ad_type 2). Otherwise the
            // html field chooses between an image ad (ad_type 0) and an html ad (ad_type 1).
            if (!this.ad.optString("video_url").equals("")) {
                this.adType = 4;
                this.htmlFlag = 2;
                this.content.put("ad_type", 2);
                this.content.put("action_type", this.actionType);
                // action_type 1 gets the download label; any other value gets the details label.
                if (this.actionType == 1) {
                    this.content.put("btntext", "立即下载");
                } else {
                    this.content.put("btntext", "查看详情");
                }

                if (this.ad.optJSONObject("richmedia") != null) {
                    this.content.put("richmedia", this.ad.optJSONObject("richmedia"));
                }
                // Width and height come from adw and adh, and are 0 when absent because optInt
                // defaults to 0.
                this.content.put("w", this.ad.optInt("adw"));
                this.content.put("h", this.ad.optInt("adh"));
                this.content.put("video_url", this.ad.getString("video_url"));
                this.content.put("title", this.ad.optString("title"));
                this.content.put("duration", this.ad.optString("duration"));
                this.content.put("poster", this.ad.optString("poster"));
                this.content.put("logo", this.ad.optString("adlogo"));
                this.content.put("adtext", this.ad.optString("adtext"));
                this.content.put("app_logo", this.ad.optString("icon"));
            } else {
                this.adType = 1;
                this.content.put("action_type", this.actionType);
                if (this.actionType == 1) {
                    this.content.put("btntext", "立即下载");
                } else {
                    this.content.put("btntext", "查看详情");
                }
                if (this.ad.optString("html").equals("")) {
                    this.htmlFlag = 0;
                    this.content.put("ad_type", 0);
                    // getJSONArray throws when image_url is absent, so an image ad without images
                    // fails with 404.
                    this.content.put("contentimg", this.ad.getJSONArray("image_url"));
                } else {
                    this.htmlFlag = 1;
                    this.content.put("ad_type", 1);
                    this.content.put("html", this.ad.optString("html"));
                }
                if (this.ad.optJSONObject("richmedia") != null) {
                    this.content.put("richmedia", this.ad.optJSONObject("richmedia"));
                }
                this.content.put("w", this.ad.optInt("adw"));
                this.content.put("h", this.ad.optInt("adh"));
                this.content.put("title", this.ad.optString("title"));
                this.content.put("desc", this.ad.optString("desc"));
                this.content.put("logo", this.ad.optString("adlogo"));
                this.content.put("adtext", this.ad.optString("adtext"));
                this.content.put("clk", this.ad.optString("clk"));
                this.content.put("app_logo", this.ad.optString("icon"));

            }
            // Reached only when every put and every required get succeeded. A runtime exception
            // thrown by the listener here is not a JSONException, so it escapes to the catch in
            // onCreate's callback.
            this.loadListener.onAdLoadSuccess(this);
        } catch (JSONException e) {
            loadListener.onAdLoadFailed(404, "请求失败");
        }
    }

    public void setGdtNative() {
        // adType becomes 6 even when this call ends by falling through to another source.
        this.adType = 6;
        // A non-null gdtNativeAd means an earlier GDT load was started and not reset by onNoAD, so
        // a further GDT entry goes straight to the next source with code 206.
        if (gdtNativeAd == null) {
            try {
                final QuadNativeAd self = this;
                // Callers increment loadIndex before calling, so the entry for this source is at
                // loadIndex - 1. Its "k" and "pid" values are passed as the two GDT identifiers.
                this.gdtNativeAd = new NativeAD(self.activity, self.adList.getJSONObject(loadIndex - 1).optString("k"), self.adList.getJSONObject(loadIndex - 1).optString("pid"), new NativeAD.NativeAdListener() {

                    @Override
                    public void onADLoaded(List<NativeADDataRef> list) {
                        self.htmlFlag = 0;
                        // Only the first returned ad is used. Its fields are mapped into the same
                        // shape as an API image ad: ad_type 0, a single content image, and zero
                        // width and height.
                        self.gdtAdData = list.get(0);
                        try {

                            self.content.put("ad_type", 0);
                            self.content.put("action_type", 1);
                            self.content.put("w", 0);
                            self.content.put("h", 0);
                            self.content.put("btntext", "查看详情");
                            self.content.put("logo", "");
                            self.content.put("adtext", "");
                            self.content.put("app_logo", list.get(0).getIconUrl());

                            JSONArray contentimg = new JSONArray();
                            contentimg.put(list.get(0).getImgUrl());
                            self.content.put("contentimg", contentimg);

                            self.content.put("title", list.get(0).getTitle());
                            self.content.put("desc", list.get(0).getDesc());

                        } catch (Exception e) {
                        }
                        // Success is reported even when one of the puts above threw, because that
                        // exception is swallowed.
                        self.loadListener.onAdLoadSuccess(self);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // Clearing gdtNativeAd lets a later GDT entry in the list start a fresh
                        // load.
                        self.gdtNativeAd = null;
                        self.tryNextSource(adError.getErrorCode(), adError.getErrorMsg());
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                    }

                    @Override
                    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                        // Unlike onNoAD, this leaves gdtNativeAd set, so any later GDT entry is
                        // skipped with code 206.
                        self.tryNextSource(adError.getErrorCode(), adError.getErrorMsg());
                    }
                });
                // Requests one ad; the result arrives in the listener above.
                this.gdtNativeAd.loadAD(1);

            } catch (SecurityException err) {
                // A SecurityException maps to code 204 and any other failure to 205; both move on
                // to the next source.
                this.tryNextSource(204, "暂无广告");
            } catch (Exception err) {
                this.tryNextSource(205, "暂无广告");
            }
        } else {
            this.tryNextSource(206, "暂无广告");
        }
    }

    public void tryNextSource(final int code, final String msg) {
        // When loadIndex has reached the end of adList, the code and message carried along from
        // the first failure are reported as the final result.
        if (this.adList.length() == this.loadIndex) {
            this.loadListener.onAdLoadFailed(code, msg);
            return;
        }
        String dsp = "";
        try {
            // dsp is the entry's "c" as text. A missing c gives "0", and an entry that is not an
            // object leaves dsp as "", so both reach the final else.
            dsp = "" + this.adList.getJSONObject(this.loadIndex).optInt("c");
        } catch (Exception err) {
        }
        // Worked example: with adList [c:360, c:99] and loadIndex 0, entry 0 is 360, so loadIndex
        // becomes 1 and this recurses. Entry 1 is 99, so loadIndex becomes 2 and setGdtNative
        // reads entry 1.
        if (dsp.equals("360")) {
            loadIndex++;
            this.tryNextSource(code, msg);
        } else if (dsp.equals("99")) {
            loadIndex++;
            this.setGdtNative();
        } else if (dsp.equals("100")) {

            loadIndex++;
            this.tryNextSource(code, msg);
        } else if (dsp.equals("4")) {
            loadIndex++;
            // Source 4 repeats the whole request with adSource 2, using the parameters stored by
            // onCreate. The new response's callback resets loadIndex to 0 and onCreate replaces
            // content.
            this.onCreate(this.testMode, this.token, this.gdtId, this.appKey, this.posId, this.latitude, this.longitude, 2, this.loadListener);
        } else {
            // Any other source code ends the walk with a failure.
            this.loadListener.onAdLoadFailed(code, msg);

        }
    }

    /**
     * Stores the request parameters so tryNextSource can repeat the request, and starts with an
     * empty content object. The callback routes by response code: 200 goes to setApiNative, 0 goes
     * to the source list "q", and anything else fails.
     */
    public void onCreate(final Boolean testMode, final String token, final String gdtId, final String appKey, final String posId, final float latitude, final float longitude, final int adSource, final QuadNativeAdLoadListener listener) {
        this.loadListener = listener;
        this.testMode = testMode;

        this.userAgent = AdRequestHelper.getUserAgent(this.activity);
        this.content = new JSONObject();
        this.posId = posId;
        this.token = token;
        this.appKey = appKey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gdtId = gdtId;
        final QuadNativeAd self = this;
        AdRequestCallback callback = new AdRequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // loadIndex is reset on every response, including responses to a type-4 fallback
                // request.
                self.loadIndex = 0;
                self.response = data;
                try {
                    int code = data.optInt("code");

//                          请求成功，解析请求结果
                    if (code == 200) {
                        self.setApiNative();
                    } else if (code == 0) {

                        self.adList = data.optJSONArray("q");
                        // A missing q, or a q without an object as its first entry, fails at once
                        // with the response code, which is 0 here.
                        if (self.adList == null || self.adList.optJSONObject(0) == null) {
                            listener.onAdLoadFailed(code, "暂无广告返回");
                        } else {
                            // Only type 99 is handled directly here. Every other type goes through
                            // tryNextSource with loadIndex still 0, which reads entry 0 again and
                            // applies the same rules, so 360 and 100 skip it and 4 repeats the
                            // request.
                            self.adSourceType = "" + self.adList.optJSONObject(0).optInt("c");
                            if (self.adSourceType.equals("360")) {
                                self.tryNextSource(code, "暂无广告返回");
                            } else if (self.adSourceType.equals("99")) {
                                self.loadIndex += 1;
                                self.setGdtNative();
                            } else if (self.adSourceType.equals("100")) {
                                self.tryNextSource(code, "暂无广告返回");
                            } else {
                                self.tryNextSource(code, "暂无广告返回");
                            }
                        }

                    } else {
//                        广告返回失败
                        listener.onAdLoadFailed(code, "暂无广告返回");
                    }
                } catch (Exception err) {
                    // Any exception thrown while handling the response is reported as code 20,
                    // including a runtime exception from the listener's own success callback.
                    listener.onAdLoadFailed(20, "请求失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onAdLoadFailed(errorCode, errorMsg);
            }
        };

        // The helper performs the request and reports to the callback above.
        AdRequestHelper helper = new AdRequestHelper(activity, testMode, userAgent, appKey, posId, latitude, longitude, adSource, callback);
        helper.requestAd();
    }

    public void DownloadAd(final Activity activity, final String downX, final String downY, final String upX, final String upY, final String downRawX, final String downRawY, final String upRawX, final String upRawY, final String downTime, final String upTime) {
        // Without req_download_url, landing_url is used directly as the download link. getString
        // throws when landing_url is missing, and that case silently does nothing.
        if (this.ad.optString("req_download_url").equals("")) {
            try {

                // Each macro is replaced by the matching touch value: relative coordinates go into
                // A_CLK_PNT_*, raw screen coordinates into ABS_CLK_PNT_*, and press and release
                // times into TIME_MS and TIME_END_MS. The same substitution is repeated for the
                // other URLs below.
                String landing = this.ad.getString("landing_url").replaceAll("A_CLK_PNT_DOWN_X", downX).replaceAll("A_CLK_PNT_DOWN_Y", downY).replaceAll("A_CLK_PNT_UP_X", upX).replaceAll("A_CLK_PNT_UP_Y", upY).replaceAll("ABS_CLK_PNT_DOWN_X", downRawX).replaceAll("ABS_CLK_PNT_DOWN_Y", downRawY).replaceAll("ABS_CLK_PNT_UP_X", upRawX).replaceAll("ABS_CLK_PNT_UP_Y", upRawY).replaceAll("TIME_MS", "" + downTime).replaceAll("TIME_END_MS", "" + upTime);

                AdRequestHelper.startDownload(activity, this.ad, this.userAgent, landing, "");
            } catch (JSONException e) {
            }
        } else {
            // A second tap within one second of the previous request is ignored.
            if (this.downloadReady) {
                final QuadNativeAd self = this;
                new Thread() {
                    @Override
                    public void run() {
                        // The URL is fetched on a worker thread. Its JSON reply must contain a
                        // data object, whose dstlink and clickid are passed to startDownload.
                        String result = AdRequestHelper.httpGet(self.ad.optString("req_download_url").replaceAll("A_CLK_PNT_DOWN_X", downX).replaceAll("A_CLK_PNT_DOWN_Y", downY).replaceAll("A_CLK_PNT_UP_X", upX).replaceAll("A_CLK_PNT_UP_Y", upY).replaceAll("ABS_CLK_PNT_DOWN_X", downRawX).replaceAll("ABS_CLK_PNT_DOWN_Y", downRawY).replaceAll("ABS_CLK_PNT_UP_X", upRawX).replaceAll("ABS_CLK_PNT_UP_Y", upRawY).replaceAll("TIME_MS", "" + downTime).replaceAll("TIME_END_MS", "" + upTime), self.userAgent);

                        JSONObject j = null;
                        try {

                            j = new JSONObject(result);
                        } catch (JSONException e) {

                        }
                        // If the fetch failed or the reply could not be parsed, j stays null and
                        // nothing happens.
                        if (j != null && j.optJSONObject("data") != null) {
                            final JSONObject resultJson = j;

                            Message msg = new Message();
                            // A new main-looper Handler is created for each reply; handleMessage
                            // ignores msg.what.
                            Handler handler = new Handler(Looper.getMainLooper()) {//下载确认在主线程
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);

                                    AdRequestHelper.startDownload(activity, self.ad, self.userAgent, resultJson.optJSONObject("data").optString("dstlink"), resultJson.optJSONObject("data").optString("clickid"));
                                }
                            };
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();

                // This is set right after the thread starts, so the one-second window counts from
                // the tap, not from the reply.
                downloadReady = false;
                // The Timer cancels itself after its single run, so its thread does not linger.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        self.downloadReady = true;
                        timer.cancel();
                    }
                }, 1000);
            }

        }
    }

    public void onAdClick(final Activity activity, View view, final String downX, final String downY, final String upX, final String upY, final String downRawX, final String downRawY, final String upRawX, final String upRawY, final String downTime, final String upTime) {
        try {
            // Only API ads (types 1 and 4) report clicks and handle the landing page or download
            // here. GDT ads (type 6) pass the view to the GDT data object, and the other types do
            // nothing.
            if (this.adType == 1 || this.adType == 4) {
                this.onAdReportClick(downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, downTime, upTime);
                // For action type 0, the landing page opens through AdLandingView, unless the ad
                // is html (htmlFlag 1), in which case nothing is done here.
                if (this.actionType == 0) {
                    if (this.htmlFlag == 1) {
                    } else {
                        final AdLandingView landingView = new AdLandingView();

                        String landing = this.ad.optString("landing_url").replaceAll("A_CLK_PNT_DOWN_X", downX).replaceAll("A_CLK_PNT_DOWN_Y", downY).replaceAll("A_CLK_PNT_UP_X", upX).replaceAll("A_CLK_PNT_UP_Y", upY).replaceAll("ABS_CLK_PNT_DOWN_X", downRawX).replaceAll("ABS_CLK_PNT_DOWN_Y", downRawY).replaceAll("ABS_CLK_PNT_UP_X", upRawX).replaceAll("ABS_CLK_PNT_UP_Y", upRawY).replaceAll("TIME_MS", "" + downTime).replaceAll("TIME_END_MS", "" + upTime);

                        // The deeplink and its report URLs are handed over as well; both callbacks
                        // ignore the outcome.
                        landingView.show(activity, this.userAgent, this.ad.optString("deeplink_url"), landing, this.ad.optJSONArray("deeplink_report"), downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, downTime, upTime, new ClickCallback() {
                            @Override
                            public void onLandingResult(Boolean loadState) {

                            }

                            @Override
                            public void onDeeplinkResult(Boolean clickStatus) {
                            }
                        });

                    }

                } else if (this.actionType == 1) {

                    if (this.htmlFlag == 1) {
                    } else {
                        // With no deeplink the ad is downloaded. With a deeplink, it is opened
                        // only if an installed activity can handle it; otherwise this falls back
                        // to downloading.
                        if (this.ad.optString("deeplink_url") == null || this.ad.optString("deeplink_url").equals("")) {
                            this.DownloadAd(activity, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, downTime, upTime);
                        } else {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.ad.optString("deeplink_url")));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // An empty list from queryIntentActivities means no installed app
                            // handles the link.
                            if (activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {

                                // Deeplink report URLs are sent only when the deeplink is actually
                                // launched, one thread per URL, started before startActivity.
                                JSONArray deeplink_report = this.ad.optJSONArray("deeplink_report");
                                if (deeplink_report != null && deeplink_report.length() > 0) {

                                    for (int i = 0; i < deeplink_report.length(); i++) {
                                        final QuadNativeAd self = this;
                                        final JSONArray finalDeeplink_report = deeplink_report;
                                        final int finalI = i;
                                        Thread thread = new Thread() {
                                            @Override
                                            public void run() {
                                                try {

                                                    AdRequestHelper.sendGetRequest(finalDeeplink_report.getString(finalI).replaceAll("A_CLK_PNT_DOWN_X", downX).replaceAll("A_CLK_PNT_DOWN_Y", downY).replaceAll("A_CLK_PNT_UP_X", upX).replaceAll("A_CLK_PNT_UP_Y", upY).replaceAll("ABS_CLK_PNT_DOWN_X", downRawX).replaceAll("ABS_CLK_PNT_DOWN_Y", downRawY).replaceAll("ABS_CLK_PNT_UP_X", upRawX).replaceAll("ABS_CLK_PNT_UP_Y", upRawY).replaceAll("TIME_MS", "" + downTime).replaceAll("TIME_END_MS", "" + upTime), self.userAgent);

                                                } catch (JSONException e) {

                                                }
                                            }
                                        };
                                        thread.start();
                                    }
                                }
                                activity.startActivity(intent);
                            } else {
                                this.DownloadAd(activity, downX, downY, upX, upY, downRawX, downRawY, upRawX, upRawY, downTime, upTime);
                            }
                        }
                    }
                }

            } else if (this.adType == 2) {

            } else if (this.adType == 3) {

            } else if (this.adType == 5) {

            } else if (this.adType == 6) {

                // gdtAdData is set only after a GDT load succeeded. If it is null, the resulting
                // exception is swallowed by the outer catch.
                this.gdtAdData.onClicked(view);
            }
        } catch (Exception e) {

        }
    }

    public void onAdShowed(View view) throws JSONException {

        // The flag is set only at the end, so if an earlier step throws, a later call tries again.
        if (this.exposureReported == 1) {
            return;
        }
        if (this.adType == 1 || this.adType == 4) {
            JSONArray show_report = this.ad.optJSONArray("show_report");

            if (show_report != null && show_report.length() > 0) {
                for (int i = 0; i < show_report.length(); i++) {
                    final QuadNativeAd self = this;
                    final JSONArray finalShow_report = show_report;
                    final int finalI = i;
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // show_report URLs are sent as they are, without macro
                                // substitution, each on its own thread.
                                AdRequestHelper.sendGetRequest(finalShow_report.get(finalI).toString(), self.userAgent);

                            } catch (JSONException e) {

                            }
                        }
                    };
                    thread.start();
                }
            }

        } else if (this.adType == 2) {

        } else if (this.adType == 3) {

        } else if (this.adType == 5) {

        } else if (this.adType == 6) {
            this.gdtAdData.onExposured(view);
        }
        this.exposureReported = 1;

    }

    public void onAdReportClick(String downX, String downY, String upX, String upY, String downRawX, String downRawY, String upRawX, String upRawY, String downTime, String upTime) {
        try {
            JSONArray click_report = this.ad.optJSONArray("click_report");
            // clickReported limits click tracking to once per instance. It stays false when
            // click_report is absent, but becomes true even when the array is empty.
            if (click_report != null && !this.clickReported) {
                if (click_report.length() <= 0) {
                } else {
                    for (int i = 0; i < click_report.length(); i++) {
                        final QuadNativeAd self = this;
                        final JSONArray finalClick_report = click_report;
                        final int finalI = i;
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {

                                    // Each click URL gets the same macro substitution as the
                                    // landing URL and is sent on its own thread.
                                    AdRequestHelper.sendGetRequest(finalClick_report.getString(finalI).replaceAll("A_CLK_PNT_DOWN_X", downX).replaceAll("A_CLK_PNT_DOWN_Y", downY).replaceAll("A_CLK_PNT_UP_X", upX).replaceAll("A_CLK_PNT_UP_Y", upY).replaceAll("ABS_CLK_PNT_DOWN_X", downRawX).replaceAll("ABS_CLK_PNT_DOWN_Y", downRawY).replaceAll("ABS_CLK_PNT_UP_X", upRawX).replaceAll("ABS_CLK_PNT_UP_Y", upRawY).replaceAll("TIME_MS", "" + downTime).replaceAll("TIME_END_MS", "" + upTime), self.userAgent);

                                } catch (JSONException e) {

                                }
                            }
                        };
                        thread.start();
                    }
                }
                this.clickReported = true;
            }
        } catch (Exception e) {

        }
    }


    public void onVideoChanged(int current, int type) {
        // Only video ads (adType 4) react. Event type 81 sends play_start_report, 85 sends
        // play_end_report and 86 sends play_middle_report, each once; current is not read.
        if (this.adType == 5) {

        } else if (this.adType == 4) {

            if (type == 81) {

                if (this.playStartReported == 1) {
                    return;
                }
                try {
                    // getJSONArray throws when the ad has no such list. The catch then skips
                    // setting playStartReported, so every later 81 event tries again.
                    final JSONArray play_start_report = this.ad.getJSONArray("play_start_report");
                    for (int i = 0; i < play_start_report.length(); i++) {
                        final QuadNativeAd self = this;
                        final JSONArray finalPlay_start_report = play_start_report;
                        final int finalI = i;
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {

                                    AdRequestHelper.sendGetRequest(finalPlay_start_report.get(finalI).toString(), self.userAgent);

                                } catch (JSONException e) {
                                }
                            }
                        };
                        thread.start();
                    }
                    this.playStartReported = 1;
                    return;
                } catch (JSONException e) {
                }
            } else if (type == 85) {

                if (this.playEndReported == 1) {
                    return;
                }
                try {
                    // As with the start report, a missing play_end_report leaves playEndReported
                    // at 0.
                    JSONArray play_end_report = this.ad.getJSONArray("play_end_report");
                    for (int i = 0; i < play_end_report.length(); i++) {
                        final QuadNativeAd self = this;
                        final JSONArray finalPlay_end_report = play_end_report;
                        final int finalI = i;
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {

                                    AdRequestHelper.sendGetRequest(finalPlay_end_report.get(finalI).toString(), self.userAgent);

                                } catch (JSONException e) {
                                }
                            }
                        };
                        thread.start();
                    }
                    this.playEndReported = 1;
                    return;
                } catch (JSONException e) {
                }
            } else if (type == 86) {//播放中期上报

                if (this.playMiddleReported == 1) {
                    return;
                }
                try {
                    // A missing play_middle_report likewise leaves playMiddleReported at 0.
                    JSONArray play_middle_report = this.ad.getJSONArray("play_middle_report");
                    for (int i = 0; i < play_middle_report.length(); i++) {
                        final QuadNativeAd self = this;
                        final JSONArray finalPlay_middle_report = play_middle_report;
                        final int finalI = i;
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {

                                    AdRequestHelper.sendGetRequest(finalPlay_middle_report.get(finalI).toString(), self.userAgent);

                                } catch (JSONException e) {
                                }
                            }
                        };
                        thread.start();
                    }
                    this.playMiddleReported = 1;
                    return;
                } catch (JSONException e) {
                }
            }

        }
    }

    public void onLoad(final JSONArray load_report) {
        final QuadNativeAd self = this;
        // Sends every load_report URL as it is, each on its own thread. There is no once-only
        // guard, so this runs once per setApiNative call.
        for (int i = 0; i < load_report.length(); i++) {
            final int finalI = i;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {

                        AdRequestHelper.sendGetRequest(load_report.get(finalI).toString(), self.userAgent);

                    } catch (JSONException e) {
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Returns the live content object. Each onCreate call replaces it, and setApiNative or the GDT
     * load callback fills it.
     */
    public JSONObject getContent() {
        return content;
    }
}
