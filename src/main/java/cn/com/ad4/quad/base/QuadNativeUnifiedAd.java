/*
 * Loads one native ad for a placement and drives its display, click and tracking lifecycle.
 * onCreate asks AdRequestHelper for a response. Code 200 goes to setApiNative, which turns the
 * server's first ad into the content JSON. Code 0 walks the fallback list q through setGdtNative
 * and tryNextSource, with adIndex as the shared cursor. Either path ends in onAdLoadSuccess or
 * onAdLoadFailed on the load listener; the caller then reads getContent and calls bindAdToView,
 * whose touch and exposure hooks feed onAdClick, onAdReportClick and onAdShowed, which send
 * tracking GETs on background threads.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import cn.com.ad4.quad.listener.AdRequestCallback;
import cn.com.ad4.quad.listener.ClickCallback;
import cn.com.ad4.quad.listener.QuadNativeADEventListener;
import cn.com.ad4.quad.listener.QuadNativeUnifiedAdLoadListener;
import cn.com.ad4.quad.listener.SimpleCallback;
import cn.com.ad4.quad.view.AdLandingView;
import cn.com.ad4.quad.view.QuadNativeAdContainer;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State for one request at a time. onCreate replaces content and its success callback resets
 * adIndex, but exposed and clickReported keep their values across reloads, so exposure and click
 * reports go out at most once per instance.
 */
public class QuadNativeUnifiedAd {
    private Boolean testMode = false;
    private String appKey;
    private String posId;
    private String token;
    private String gdtId;
    private float latitude;
    private float longitude;
    private QuadNativeAdContainer adContainer;
    private QuadNativeUnifiedAdLoadListener loadListener;
    private QuadNativeADEventListener eventListener;
    private JSONObject response;
    private JSONArray adList;
    private NativeUnifiedAD gdtLoader;
    private NativeUnifiedADData gdtAd;
    private String adCode;//广告类型
    private Activity activity;
    private int mediaType; //视频还是图片
    private int actionType; //直接下载还是跳转
    /**
     * 0 until onAdShowed first runs, then 1; onAdShowed returns early once it is 1.
     */
    private int exposed =0;
    /**
     * Set during loading: setApiNative writes 1 or 4, setGdtNative writes 6. While it is still the
     * default 0, bindAdToView, destroy, resume and onAdClick do nothing.
     */
    private int adSource =0; //广告来源  1.接口图文  4.接口视频  6.gdt
    private Boolean clickReported= false; //是否已经上报点击了
    /**
     * Last ACTION_DOWN and ACTION_UP positions, view-relative (getX/getY) and screen-absolute
     * (getRawX/getRawY), plus wall-clock times; all views bound in bindAdToView share these
     * fields.
     */
    private int downX;
    private int downY;
    private long downTime;
    private int upX;
    private int upY;
    private long upTime;
    private int rawDownX;
    private int rawDownY;
    private int rawUpX;
    private int rawUpY;

    public QuadNativeUnifiedAd(Activity act) {
        activity = act;
    }

    /**
     * Filled by onCreate and sent with every tracking request and download.
     */
    String userAgent = "";

//请求广告
    public void onCreate(final Boolean testMode, final String token, final String gdtId, final String appKey, final String posId,
                         final float latitude, final float longitude, final int adSource, final QuadNativeUnifiedAdLoadListener listener){
        // The adSource parameter goes only to AdRequestHelper; the field of the same name is set
        // later by setApiNative or setGdtNative.
        loadListener = listener;
        this.testMode = testMode;
        userAgent = AdRequestHelper.getUserAgent(activity);
        // content is replaced before the request, so getContent returns an empty object until a
        // load path fills it.
        content = new JSONObject();
        this.posId = posId;
        this.token = token;
        this.appKey = appKey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gdtId = gdtId;
        AdRequestHelper adRequestHelper = new AdRequestHelper(activity, testMode, userAgent, appKey, posId, latitude, longitude, adSource, new AdRequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Each fresh response restarts the fallback cursor; setGdtNative and tryNextSource
                // read adList at positions derived from adIndex.
                adIndex=0;
                response = data;
                try {
                    int code = data.optInt("code");
                    // Code 200 carries a direct ad under ads, code 0 carries a list q of
                    // alternative sources, and any other code fails at once.
                    if (code == 200){
                        setApiNative();
                    } else if (code == 0){
                        adList = data.optJSONArray("q");
                        if(adList != null && adList.optJSONObject(0) != null){
                            // Only the first entry's c decides the start. For 99 the cursor moves
                            // to 1, so setGdtNative reads entry 0 through adIndex - 1. Any other
                            // value goes to tryNextSource with adIndex still 0, which examines
                            // entry 0 again.
                            adCode = ""+adList.optJSONObject(0).optInt("c") ;
                            if (adCode.equals("99")){
                                adIndex++;
                                setGdtNative();
                            } else {
                                tryNextSource(code,"暂无广告返回");
                            }
                        } else {
                            listener.onAdLoadFailed(code,"暂无广告返回");
                        }
                    } else {
                        listener.onAdLoadFailed(code,"暂无广告返回");
                    }
                } catch (Exception ex) {
                    // Any other exception thrown while handling the response is reported as code
                    // 205 with the exception's text.
                    listener.onAdLoadFailed(205,""+ex);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onAdLoadFailed(code,message);
            }
        });
        // Results are delivered only through the callback above.
        adRequestHelper.requestAd();

    }
    /**
     * Optional. For sources 1 and 4 it is checked when each event happens, but for source 6 the
     * event bridge is attached only if this was set before bindAdToView.
     */
    public void setQuadNativeAdEventListener(QuadNativeADEventListener adEventListener) {
        eventListener = adEventListener;
    }

    /**
     * First element of the response's ads array, set by setApiNative; click, download and report
     * methods read their URLs from it, so they depend on the 200 path having run.
     */
    JSONObject adJson;
    public void setApiNative(){
        try {
            // Only the first ad is used; a missing or empty ads array throws JSONException and
            // ends in failure code 404.
            adJson = response.getJSONArray("ads").getJSONObject(0) ;
            JSONArray load_report= adJson.optJSONArray("load_report");
            // Load tracking URLs fire as soon as the ad is parsed, before the load listener is
            // called.
            if(load_report != null){
                onLoad(load_report);
            }
            actionType = adJson.optInt("action_type");
            // A non-empty video_url selects the video layout (adSource 4, ad_type 2); otherwise
            // the ad is image or HTML content (adSource 1).
            if (!adJson.optString("video_url").equals("")) {
                adSource = 4;
                mediaType=2;
                content.put("ad_type",2);
                content.put("action_type",actionType);
                // action_type 1 gets the download label and any other value the details label;
                // onAdClick later acts only on 0 and 1.
                if (actionType ==1){
                    content.put("btntext","立即下载");
                }else {
                    content.put("btntext","查看详情");
                }
                if(adJson.optJSONObject("richmedia")!= null){
                    content.put("richmedia", adJson.optJSONObject("richmedia"));
                }
                // Server field names map to the content keys the view layer reads: adw and adh
                // become w and h, adlogo becomes logo, icon becomes app_logo.
                content.put("w", adJson.optInt("adw"));
                content.put("h", adJson.optInt("adh"));
                content.put("video_url", adJson.getString("video_url"));
                content.put("title", adJson.optString("title"));
                content.put("duration", adJson.optString("duration"));
                content.put("poster", adJson.optString("poster"));
                content.put("logo", adJson.optString("adlogo"));
                content.put("adtext", adJson.optString("adtext"));
                content.put("app_logo", adJson.optString("icon"));
                loadListener.onAdLoadSuccess(this);
            }else {
                adSource =1;
                content.put("action_type",actionType);
                if (actionType ==1){
                    content.put("btntext","立即下载");
                }else {
                    content.put("btntext","查看详情");
                }
                // Empty html means an image ad with ad_type 0, and its image_url array is
                // required. Otherwise ad_type 1 carries the HTML, and onAdClick skips landing and
                // deeplink handling for this media type.
                if (adJson.optString("html").equals("")) {
                    mediaType=0;
                    content.put("ad_type",0);
                    content.put("contentimg", adJson.getJSONArray("image_url"));
                } else {
                    mediaType=1;
                    content.put("ad_type",1);
                    content.put("html", adJson.optString("html"));
                }
                if(adJson.optJSONObject("richmedia")!= null){
                    content.put("richmedia", adJson.optJSONObject("richmedia"));
                }
                content.put("w", adJson.optInt("adw"));
                content.put("h", adJson.optInt("adh"));
                content.put("title", adJson.optString("title"));
                content.put("desc", adJson.optString("desc"));
                content.put("logo", adJson.optString("adlogo"));
                content.put("adtext", adJson.optString("adtext"));
                content.put("clk", adJson.optString("clk"));
                content.put("app_logo", adJson.optString("icon"));
                loadListener.onAdLoadSuccess(this);
            }
        } catch (JSONException e) {
            loadListener.onAdLoadFailed(404,"请求失败");
        }
    }
    /**
     * Loads one ad through NativeUnifiedAD using the k and pid of the entry just before adIndex,
     * because every caller increments adIndex first. Example: a first entry with c 99 sets adIndex
     * to 1, so entry 0 is read.
     */
    public void setGdtNative() {
        adSource =6;
        // gdtLoader stays non-null after a successful load, so a second call goes straight to
        // tryNextSource with code 206; onNoAD clears it so a later entry can load.
        if (gdtLoader == null) {
            try {
                gdtLoader = new NativeUnifiedAD(this.activity, adList.getJSONObject(adIndex - 1).optString("k"), adList.getJSONObject(adIndex - 1).optString("pid"), new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> adList) {
                        // Only the first returned ad is kept, and its fields fill the same content
                        // keys as an image ad, with fixed action type 1 and zero size.
                        mediaType=0;
                        gdtAd = adList.get(0);
                        try {
                            content.put("ad_type",0);
                            content.put("action_type", 1);
                            content.put("w", 0);
                            content.put("h", 0);
                            content.put("btntext", "查看详情");
                            content.put("logo", "");
                            content.put("adtext", "");
                            content.put("app_logo", adList.get(0).getIconUrl());
                            JSONArray posters = new JSONArray();
                            posters.put(adList.get(0).getImgUrl());
                            content.put("contentimg", posters);
                            content.put("title", adList.get(0).getTitle());
                            content.put("desc", adList.get(0).getDesc());
                        } catch (Exception e) {}
                        loadListener.onAdLoadSuccess(QuadNativeUnifiedAd.this);
                    }
                    @Override
                    public void onNoAD(AdError error) {
                        gdtLoader = null;
                        tryNextSource(error.getErrorCode(), error.getErrorMsg());
                    }
                });
                // Requests exactly one ad.
                gdtLoader.loadData(1);
            } catch (SecurityException e) {
                tryNextSource(204,"暂无广告");
            } catch (Exception e2) {
                tryNextSource(205,"暂无广告");
            }
        } else {
            tryNextSource(206,"暂无广告");
        }
    }

    //绑定广告视图组件
    public void bindAdToView(final Context context, final QuadNativeAdContainer container, final List<View> views) {
        // For server ads this class tracks exposure and clicks itself; for source 6 the ad data
        // object handles binding, and its events are bridged to eventListener.
        if(adSource ==1 || adSource ==4){
            adContainer = container;
            // The container's done signal calls onAdShowed, which reports only once, while
            // onADExposed is forwarded on every signal.
            adContainer.setViewStatusListener(new SimpleCallback() {
                @Override
                public void onDone() {
                    try {onAdShowed(container);} catch (JSONException e) {}
                    if(eventListener!= null){
                        eventListener.onADExposed();
                    }
                }
            });
            for (int i =0; i < views.size(); i++) {
                // Every listed view shares the same touch fields, so a press on one view and a
                // release on another combine into one click.
                views.get(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            rawDownX = (int) event.getRawX();
                            rawDownY = (int) event.getRawY();
                            downTime = System.currentTimeMillis(); //获取当前时间
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            upX = (int) event.getX();
                            upY = (int) event.getY();
                            rawUpX = (int) event.getRawX();
                            rawUpY = (int) event.getRawY();
                            upTime = System.currentTimeMillis(); //获取当前时间
                            // An ACTION_UP whose x or y within the view is 0 or less, for example
                            // a release left of or above the view, is not treated as a click.
                            if (upX > 0 && upY > 0) {
                                // Coordinates and times are passed as strings because they replace
                                // macros in tracking and landing URLs.
                                onAdClick(activity, adContainer, String.valueOf(downX), String.valueOf(downY),
                                        String.valueOf(upX), String.valueOf(upY), String.valueOf(rawDownX),
                                        String.valueOf(rawDownY), String.valueOf(rawUpX), String.valueOf(rawUpY),
                                        ""+downTime,""+upTime);
                                if(eventListener!= null){
                                    eventListener.onADClicked();
                                }
                                upX = 0;
                                upY = 0;
                            }
                        }
                        // Consuming every event keeps the views' own click handling from running.
                        return true;
                    }
                });
            }
        } else if(adSource ==6 ){
            if (gdtAd!=null) {
                gdtAd.bindAdToView(context, container, null, views);
                if (eventListener != null) {
                    gdtAd.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {
                            eventListener.onADExposed();
                        }
                        @Override
                        public void onADStatusChanged() {
                        }
                        @Override
                        public void onADError(AdError e) {
                            eventListener.onADError(e.getErrorCode(),e.getErrorMsg());
                        }
                        @Override
                        public void onADClicked() {
                            eventListener.onADClicked();
                        }
                    });
                }
            }
        }
    }
    /**
     * Releases the source-6 ad object; the branch for sources 1 and 4 does nothing.
     */
    public void destroy() {
        if(adSource ==1 || adSource ==4){

        }else if(adSource ==6){
            if (gdtAd!=null) {gdtAd.destroy();}
        }
    }

    /**
     * Resumes the source-6 ad object; the branch for sources 1 and 4 does nothing.
     */
    public void resume() {
        if(adSource ==1 || adSource ==4){

        }else if(adSource ==6){
            if (gdtAd!=null) {gdtAd.resume();}
        }
    }

    /**
     * Rate-limit flag for the request path of DownloadAd: cleared when a request starts and set
     * back by a timer one second later.
     */
    private Boolean clickEnabled=true;
    /**
     * Runs for an action type 1 click when no deeplink can be opened. Without req_download_url,
     * landing_url with its click macros filled goes to startDownload directly; with it, the filled
     * URL is fetched first and the download starts from the response's data.dstlink and
     * data.clickid.
     */
    public void    DownloadAd(Activity activity ,String clkPntDownX,String clkPntDownY,
                              String clkPntUpX,String clkPntUpY,String absClkPntDownX,String absClkPntDownY,String absClkPntUpX,
                              String absClkPntUpY,String timeMs, String timeEndMs
    ){
        if(adJson.optString("req_download_url").equals("")){
            try {
                // replaceAll treats the placeholders as regular expressions, but they contain only
                // letters and underscores, so they match literally. No placeholder occurs inside
                // another (A_CLK_PNT_DOWN_X is not in ABS_CLK_PNT_DOWN_X, TIME_MS is not in
                // TIME_END_MS), so the order of replacement does not matter.
                String url =  adJson.getString("landing_url").replaceAll("A_CLK_PNT_DOWN_X", clkPntDownX).replaceAll("A_CLK_PNT_DOWN_Y", clkPntDownY).replaceAll("A_CLK_PNT_UP_X", clkPntUpX).replaceAll("A_CLK_PNT_UP_Y", clkPntUpY).replaceAll("ABS_CLK_PNT_DOWN_X", absClkPntDownX).replaceAll("ABS_CLK_PNT_DOWN_Y", absClkPntDownY).replaceAll("ABS_CLK_PNT_UP_X", absClkPntUpX).replaceAll("ABS_CLK_PNT_UP_Y", absClkPntUpY).replaceAll("TIME_MS",""+  timeMs).replaceAll("TIME_END_MS",""+ timeEndMs);
                AdRequestHelper.startDownload(activity, adJson, userAgent, url,"");
            } catch (JSONException e) {}
        } else  {
            if (clickEnabled) {
                   // The request runs off the main thread; startDownload is then posted to the
                   // main looper through a one-off Handler.
                   new Thread(){ public  void run(){
                       final String res = AdRequestHelper.httpGet(adJson.optString("req_download_url").replaceAll("A_CLK_PNT_DOWN_X", clkPntDownX).replaceAll("A_CLK_PNT_DOWN_Y", clkPntDownY).replaceAll("A_CLK_PNT_UP_X", clkPntUpX).replaceAll("A_CLK_PNT_UP_Y", clkPntUpY).replaceAll("ABS_CLK_PNT_DOWN_X", absClkPntDownX).replaceAll("ABS_CLK_PNT_DOWN_Y", absClkPntDownY).replaceAll("ABS_CLK_PNT_UP_X", absClkPntUpX).replaceAll("ABS_CLK_PNT_UP_Y", absClkPntUpY).replaceAll("TIME_MS",""+  timeMs).replaceAll("TIME_END_MS",""+ timeEndMs),userAgent);
                       JSONObject object = null;
                       try {
                           object = new JSONObject(res);
                       } catch (final JSONException e) {
                       }
                       // A response that is not JSON or lacks a data object ends silently with no
                       // download.
                       if (object!=null && object.optJSONObject("data")!=null) {
                           final JSONObject data = object;
                           Message m = new Message();
                           Handler handler = new Handler(Looper.getMainLooper()) {
                               @Override
                               public void handleMessage(Message msg) {
                                   super.handleMessage(msg);
                                   AdRequestHelper.startDownload(activity, adJson, userAgent, data.optJSONObject("data").optString("dstlink"),
                                           data.optJSONObject("data").optString("clickid"));
                               }
                           };
                           m.what = 1;
                           handler.sendMessage(m);
                       }

                   }}.start();

                // Only this request path is rate-limited: another click within 1000 ms is dropped.
                clickEnabled = false;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clickEnabled = true;
                        timer.cancel();
                    }
                }, 1000);
            }
        }
    }
    /**
     * Acts only for sources 1 and 4. It sends click reports, then opens the landing view for
     * action type 0, or tries the deeplink before falling back to DownloadAd for action type 1.
     * HTML ads (media type 1) get only the click report.
     */
    public void onAdClick(Activity activity , View view, String clkPntDownX, String clkPntDownY, String clkPntUpX,
                          String clkPntUpY, String absClkPntDownX, String absClkPntDownY, String absClkPntUpX,
                          String absClkPntUpY,   String timeMs,  String timeEndMs) {
        try {
            if (adSource ==1 || adSource ==4){
                onAdReportClick(clkPntDownX,clkPntDownY,clkPntUpX,clkPntUpY,absClkPntDownX,absClkPntDownY,absClkPntUpX,absClkPntUpY,timeMs,timeEndMs);
                if (actionType == 0) {
                    if (mediaType!=1){
                        AdLandingView adLandingView = new AdLandingView();
                        // The same macro substitution as in DownloadAd, applied to landing_url;
                        // the deeplink_report array is passed along unfilled.
                        final String landingUrl = adJson.optString("landing_url").replaceAll("A_CLK_PNT_DOWN_X", clkPntDownX).replaceAll("A_CLK_PNT_DOWN_Y", clkPntDownY).replaceAll("A_CLK_PNT_UP_X", clkPntUpX).replaceAll("A_CLK_PNT_UP_Y", clkPntUpY).replaceAll("ABS_CLK_PNT_DOWN_X", absClkPntDownX).replaceAll("ABS_CLK_PNT_DOWN_Y", absClkPntDownY).replaceAll("ABS_CLK_PNT_UP_X", absClkPntUpX).replaceAll("ABS_CLK_PNT_UP_Y", absClkPntUpY).replaceAll("TIME_MS",""+  timeMs).replaceAll("TIME_END_MS",""+ timeEndMs);
                        adLandingView .show(activity, userAgent, adJson.optString("deeplink_url"), landingUrl, adJson.optJSONArray("deeplink_report"),
                                    clkPntDownX, clkPntDownY, clkPntUpX, clkPntUpY, absClkPntDownX, absClkPntDownY, absClkPntUpX, absClkPntUpY,timeMs,timeEndMs,new ClickCallback(){
                                @Override
                                public void onDeeplinkResult(Boolean reported) {
                                }
                                @Override
                                public void onLandingResult(Boolean ret) {
                                }
                            }
                        );
                    }
                } else if (actionType == 1) {
                   if (mediaType !=1) {
                        final String deeplink =adJson.optString("deeplink_url");
                        if(deeplink!=null && !deeplink.equals("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The deeplink is used only if some installed activity can handle the
                            // intent; otherwise DownloadAd runs.
                            List activities = activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                            if (activities.size() > 0) {
                                // Deeplink report URLs fire with filled macros, one thread each,
                                // before the deeplink activity starts.
                                final JSONArray array = adJson.optJSONArray("deeplink_report");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        final int index = i;
                                        new Thread() {public  void run(){
                                                try {
                                                    String url = array.getString(index).replaceAll("A_CLK_PNT_DOWN_X", clkPntDownX).replaceAll("A_CLK_PNT_DOWN_Y", clkPntDownY).replaceAll("A_CLK_PNT_UP_X", clkPntUpX).replaceAll("A_CLK_PNT_UP_Y", clkPntUpY).replaceAll("ABS_CLK_PNT_DOWN_X", absClkPntDownX).replaceAll("ABS_CLK_PNT_DOWN_Y", absClkPntDownY).replaceAll("ABS_CLK_PNT_UP_X", absClkPntUpX).replaceAll("ABS_CLK_PNT_UP_Y", absClkPntUpY).replaceAll("TIME_MS",""+  timeMs).replaceAll("TIME_END_MS",""+ timeEndMs);
                                                    AdRequestHelper.sendGetRequest(url,userAgent);
                                                } catch (JSONException e) {}
                                            }}.start();
                                    }
                                }
                                activity.startActivity(intent);
                            }else {
                                DownloadAd( activity,clkPntDownX,clkPntDownY,clkPntUpX,clkPntUpY,absClkPntDownX,absClkPntDownY,absClkPntUpX,absClkPntUpY,timeMs,timeEndMs);
                            }
                        }else {
                            // An empty deeplink_url goes straight to the download path.
                            DownloadAd( activity,clkPntDownX,clkPntDownY,clkPntUpX,clkPntUpY,absClkPntDownX,absClkPntDownY,absClkPntUpX,absClkPntUpY,timeMs,timeEndMs);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Sends the click_report URLs once per instance. clickReported is set after the first call
     * that finds a click_report array, even an empty one, so later clicks skip reporting.
     */
    public void onAdReportClick (String clkPntDownX, String clkPntDownY, String clkPntUpX, String clkPntUpY
            , String absClkPntDownX, String absClkPntDownY, String absClkPntUpX, String absClkPntUpY,
                                 String timeMs,  String timeEndMs){
        try {
            final JSONArray array = adJson.optJSONArray("click_report");
            if (array != null) {
                if (!clickReported ) {
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            final int index = i;
                            // One thread per URL; an entry that cannot be read as a string is
                            // skipped without affecting the others.
                            new Thread() {public  void run(){
                                    try {
                                        String url =  array.getString(index).replaceAll("A_CLK_PNT_DOWN_X", clkPntDownX).replaceAll("A_CLK_PNT_DOWN_Y", clkPntDownY).replaceAll("A_CLK_PNT_UP_X", clkPntUpX).replaceAll("A_CLK_PNT_UP_Y", clkPntUpY).replaceAll("ABS_CLK_PNT_DOWN_X", absClkPntDownX).replaceAll("ABS_CLK_PNT_DOWN_Y", absClkPntDownY).replaceAll("ABS_CLK_PNT_UP_X", absClkPntUpX).replaceAll("ABS_CLK_PNT_UP_Y", absClkPntUpY).replaceAll("TIME_MS",""+  timeMs).replaceAll("TIME_END_MS",""+ timeEndMs);
                                        AdRequestHelper.sendGetRequest(url,userAgent);
                                    } catch (JSONException e) {}
                                }}.start();
                        }
                    }
                    clickReported =true;
                }
            }
        }catch (Exception e){}
    }

    /**
     * Sends show_report URLs as given, without the macro substitution used for click URLs. exposed
     * becomes 1 after the first call for any source, so later calls never report.
     */
    public void onAdShowed (View view) throws JSONException {
        if(exposed==1){
            return ;
        }
        if(adSource ==1 || adSource ==4){
            final JSONArray array = adJson.optJSONArray("show_report");
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        final int index = i;
                        new Thread() {
                            public void run() {
                                try {
                                    AdRequestHelper.sendGetRequest(array.get(index).toString(),userAgent);
                                } catch (JSONException e) {
                                }
                            }
                        }.start();
                    }
                }
            }
        }
        exposed =1;
    }
    /**
     * Sends each URL in the array as-is, each on its own thread; setApiNative calls it with
     * load_report.
     */
    public void onLoad(final JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            final int index = i;
            new Thread() {
                public void run() {
                    try {
                        AdRequestHelper.sendGetRequest(array.get(index).toString(),userAgent);
                    } catch (JSONException e) {
                    }
                }
            }.start();
        }
    }
    /**
     * Index of the next adList entry tryNextSource will examine; setGdtNative reads the entry at
     * adIndex - 1.
     */
    private int adIndex =0;
    /**
     * Walks adList from adIndex: it skips entries whose c is 360 or 100, loads 99 through
     * setGdtNative, issues a new request for 4, and fails with the given code and message on any
     * other value or when the list is exhausted. Example: for q = [99, 360, 4], a failed first
     * load sees 360 at index 1, moves to index 2 and calls onCreate.
     */
    public void tryNextSource(int code,String msg){
        if(adList.length() == adIndex){
            loadListener.onAdLoadFailed(code,msg);
            return;
        }
        String adCode="";
        // An entry that is not an object leaves adCode empty, and one without c yields "0"; both
        // end in failure.
        try {adCode = ""+adList.getJSONObject(adIndex).optInt("c");}catch (Exception e){}
        if (adCode.equals("360")){
            adIndex++;
            tryNextSource(code,msg);
            return;
        }else if (adCode.equals("99")){
            adIndex++;
            setGdtNative();
            return;
        }else if (adCode.equals("100")){
            adIndex++;
            tryNextSource(code,msg);
            return;
        }else if (adCode.equals("4")){
            adIndex++;
           // Issues the whole request again with 2 as the source parameter; its success callback
           // resets adIndex to 0 and replaces adList.
           onCreate(testMode,token,gdtId,appKey,posId,latitude,longitude,2,loadListener);
        }else {
            loadListener.onAdLoadFailed(code,msg);
        }
    }
    /**
     * Built fresh by each onCreate and filled by the load path; getContent returns this same
     * object, so callers also see later writes to it.
     */
    private JSONObject content;
    public JSONObject getContent() {
        return this.content;
    }
}
