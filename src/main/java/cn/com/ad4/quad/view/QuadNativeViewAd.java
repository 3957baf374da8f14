/*
 * Requests native ads and turns the response into a QuadNativeView handed to the listener's
 * onADLoaded, built either from in-house data or around an SDK express ad. Both onCreate overloads
 * fill the same fields; the longer one takes adCount from its caller, skips the "ns" check, and is
 * the one tryNextSource uses for its single repeat request. adIndex is a cursor shared by
 * setGDTNativeView, which loads the current "q" entry, and tryNextSource, which advances past
 * entries that fail or are skipped. The walk through "q" starts only after an SDK onNoAD, a non-99
 * first entry or an in-house parse failure.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.view.View;

import cn.com.ad4.quad.base.AdRequestHelper;
import cn.com.ad4.quad.base.QuadADSize;
import cn.com.ad4.quad.listener.AdRequestCallback;
import cn.com.ad4.quad.listener.QuadNativeViewAdLoadListener;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one native ad. Code 200 builds an in-house QuadNativeView, and code 0 whose first "q"
 * entry has "c" 99 loads an SDK express ad. tryNextSource walks the "q" list when a source
 * fails.
 */
public class QuadNativeViewAd {
    private Activity activity;
    private String userAgent = "", token, appKey, gdtId,posId;
    private float latitude,longitude;
    private JSONObject response = null;
    private JSONObject adObject, content;
    private JSONArray adsArray;
    private QuadNativeViewAdLoadListener listener = null;
    private String adTypeCode;
    private NativeExpressADView expressView;
    public ArrayList<String> list = new ArrayList<>();
    private int adIndex = 0;
    private Boolean testMode = false;
    private QuadNativeView nativeView;
    private QuadADSize adSize;
    /**
     * Taken from "ns" in the shorter onCreate, where 0 stops the load with 504; the longer
     * overload receives it as an argument.
     */
    private int adCount=0;
    /**
     * tryNextSource compares this with 2, and its repeat request passes 2, so the type 4 repeat
     * happens at most once per chain.
     */
    private int adSource;

    public QuadNativeViewAd(Activity context) {
        activity = context;
    }


    /**
     *
     * @param testMode 是否测试
     * @param token token
     * @param gdtId 广点通id
     * @param appKey 应用key
     * @param posId posId
     * @param latitude 纬度
     * @param longitude 经度
     * @param adSource 广告来源
     * @param quadADSize 定制模板大小
     * @param listener 回调函数
     */
    public void onCreate(Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude,float longitude, int adSource, QuadADSize quadADSize,QuadNativeViewAdLoadListener listener) {
        // The fields stored here are reused by tryNextSource when it repeats the request.
        this.listener = listener;
        this.testMode = testMode;
        userAgent = AdRequestHelper.getUserAgent(activity);
        // Replaced by a new empty object on each request; getContent returns it.
        content = new JSONObject();
        this.posId=posId;
        this.token = token;
        this.appKey = appKey;
        this.latitude=latitude;
        this.longitude=longitude;
        this.gdtId = gdtId;
        this.adSize=quadADSize;
        this.adSource=adSource;
        final QuadNativeViewAd self = this;
        AdRequestHelper adRequester = new AdRequestHelper(activity, testMode, userAgent, appKey, posId, latitude, longitude, adSource,new AdRequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // Reset so that setGDTNativeView reads entry 0. The increment at the end means a
                // later tryNextSource call starts at entry 1.
                adIndex = 0;
                self.response = response;
                try {
                    String code = "" + response.getInt("code");
                    // optInt gives 0 when "ns" is missing, so that also fails with 504.
                    self.adCount=response.optInt("ns");
                    if(self.adCount==0){
                        listener.onAdLoadFailed(504,"广告请求形式不一致");
                        return;
                    }
                    if (code.equals("200")) {
                        // setApiNative reads the response field assigned above.
                        setApiNative();
                    } else if (code.equals("0")) {
                        self.adsArray = response.optJSONArray("q");
                        // optJSONArray and optJSONObject return null instead of throwing, so a
                        // missing list or first entry gives an empty type and goes to
                        // tryNextSource, which then reports the failure.
                        self.adTypeCode = self.adsArray == null || self.adsArray.optJSONObject(0) == null ? "" : "" + self.adsArray.optJSONObject(0).optInt("c");
                        if (self.adTypeCode.equals("99")) {
                            setGDTNativeView();
                        } else {
                            // The return below skips the adIndex++, because tryNextSource has
                            // already moved the index itself.
                            tryNextSource(204,"暂无广告返回");
                            return;
                        }
                    } else {
                        // Integer.valueOf cannot throw here, because code was built from an int.
                        listener.onAdLoadFailed(Integer.valueOf(code),"暂无广告返回");
                    }
                    adIndex++;
                } catch (JSONException e) {
                    // Only the getInt of "code" throws JSONException here, since setApiNative and
                    // setGDTNativeView catch their own.
                    listener.onAdLoadFailed(204,"请求失败");

                }
            }

            @Override
            public void onFailure(int messageID, String messageString) {
                // Request failures keep the helper's code and message and try no other source.
                listener.onAdLoadFailed(messageID,messageString);
            }
        });
        adRequester.requestAd();

    }

    /**
     * Builds the in-house view from the first "ads" entry, and only when its "video_url" is empty;
     * the whole response, this object and the listener go to QuadNativeView.
     */
    public void setApiNative() {
        try {
            adObject = response.getJSONArray("ads").getJSONObject(0);
            String url = adObject.optString("video_url");
            if(url.equals("")) {
                nativeView = new QuadNativeView(activity, response,adSize, this,listener);
                if(nativeView!=null) {
                    // The view is handed to onADLoaded hidden (GONE).
                    nativeView.setVisibility(View.GONE);
                    listener.onADLoaded(nativeView);
                }
            }
        } catch (JSONException e) {
            // With no "q" list stored from an earlier response, tryNextSource reports 404 at once.
            tryNextSource(404,"请求失败");
        }
    }


    /**
     * 拓展
     * @return 扩展内容
     */

    public JSONObject getContent(){
        return content;
    }

    public void ShowAd(int index){
    }


//    广点通
    public void setGDTNativeView(){
        // Loads one SDK express ad of adSize, with the app key "k" and "pid" both from entry
        // adIndex; the constructor reads the entry before tryNextSource advances adIndex after
        // this call returns. self lets the listener pass this object to QuadNativeView.
        final QuadNativeViewAd self=this;
        try {
            NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(adSize.getWidth(),adSize.getHeight()), adsArray.getJSONObject(adIndex).optString("k"), adsArray.getJSONObject(adIndex).optString("pid"), new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                        // No ad from the SDK moves on to the next "q" entry, carrying the SDK's
                        // error code and message.
                        tryNextSource(adError.getErrorCode(),adError.getErrorMsg());
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // loadAD(1) asks for a single ad, so the first view is the one used.
                    expressView=list.get(0);
                    // The wrapper both receives the express view in its constructor and holds it
                    // as a child.
                    nativeView=new QuadNativeView(activity,self,expressView);
                    nativeView.addView(expressView);
                    listener.onADLoaded(nativeView);

                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    // Render success is reported separately from the load.
                    listener.onShowSuccess();
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    listener.onAdClick();
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                }
            });
            nativeExpressAD.loadAD(1);
        }catch (JSONException e){
            e.printStackTrace();
            // A bad entry fails at once here instead of moving on to the next source.
            listener.onAdLoadFailed(404,"请求失败");
        }
    }
//依次尝试下一个广告源
    public void tryNextSource(int code,String msg){
        // Stops with a failure once there is no list or the index has reached its end. Each branch
        // advances adIndex, type 99 right after starting its load, so a failed entry is not tried
        // again.
        if(adsArray==null||adsArray.length()==adIndex){
            listener.onAdLoadFailed(code,msg);
            return;
        }
        // A missing or non-object entry leaves sdkType empty, which the last branch skips.
        String sdkType = "";
        try {
            sdkType = "" + adsArray.getJSONObject(adIndex).optInt("c");
        } catch (JSONException e) {

        }
        // Types 360 and 100, a type 4 in the repeated request and any other type are skipped for
        // the next entry.
        if (sdkType.equals("360")) {
            // Each skipped entry adds one level of recursion until an entry loads or the list
            // ends.
            adIndex++;
            tryNextSource(code,msg);
        } else if (sdkType.equals("99")) {
            setGDTNativeView();
            adIndex++;
        } else if (sdkType.equals("100")) {
            adIndex++;
            tryNextSource(code,msg);
        }else if (sdkType.equals("4") && adSource != 2) {
            adIndex++;
            // Type 4 repeats the whole request once, with an adSource of 2 and the stored fields. It
            // uses the overload that keeps adCount.
            onCreate(testMode,token,gdtId,appKey,posId,latitude,longitude,2,adSize,adCount,listener);

        } else {
            adIndex++;
            tryNextSource(code,msg);
        }
    }

    /**
     * Same flow as the shorter overload, except that adCount comes from the caller, "ns" is not
     * checked, and a bad "code" is the only JSONException caught in the callback.
     */
    public void onCreate(Boolean testMode, String token, String gdtId, String appKey, String posId, float latitude,float longitude, int adSource, QuadADSize quadADSize,int adCount,QuadNativeViewAdLoadListener listener) {
        this.listener = listener;
        this.testMode = testMode;
        userAgent = AdRequestHelper.getUserAgent(activity);
        content = new JSONObject();
        this.posId=posId;
        this.token = token;
        this.appKey = appKey;
        this.latitude=latitude;
        this.longitude=longitude;
        this.gdtId = gdtId;
        this.adSize=quadADSize;
        this.adCount=adCount;
        this.adSource=adSource;
        final QuadNativeViewAd self = this;
        AdRequestHelper adRequester = new AdRequestHelper(activity, testMode, userAgent, appKey, posId, latitude, longitude, adSource,new AdRequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // Restarts the walk at entry 0 of the new response's list.
                adIndex = 0;
                self.response = response;
                String code="";
                try {
                    code = "" + response.getInt("code");
                    }catch (JSONException e){
                    listener.onAdLoadFailed(204,"请求失败");
                    return;
                    }
                if (code.equals("200")) {
                        setApiNative();
                    } else if (code.equals("0")) {
                        self.adsArray = response.optJSONArray("q");
                        self.adTypeCode = self.adsArray == null || self.adsArray.optJSONObject(0) == null ? "" : "" + self.adsArray.optJSONObject(0).optInt("c");
                        if (self.adTypeCode.equals("99")) {
                            setGDTNativeView();
                        } else {
                            tryNextSource(204,"暂无广告返回");
                            return;
                        }
                    } else {
                    // Integer.valueOf cannot fail here, as code came from getInt; a code such as
                    // 500 is passed on as the failure code.
                    listener.onAdLoadFailed(Integer.valueOf(code),"暂无广告返回");
                    }
                    adIndex++;
            }

            @Override
            public void onFailure(int messageID, String messageString) {
                listener.onAdLoadFailed(messageID,messageString);
            }
        });
        adRequester.requestAd();

    }

}
