/*
 * Loads a reward video ad and later shows it, either as an in-house video in a full-screen
 * activity or through the SDK's RewardVideoAD. onCreate sends the request, and its callback sets
 * state: 1 for an in-house response, reported loaded at once, or 2 when entry 0 of "q" is type 99,
 * which starts the SDK load. AdShow must come after that: state 2 shows the SDK ad, state 1 starts
 * a portrait or landscape activity with the response and relays its events through
 * QuadEventDispatcher, and state 0 reports 206. tryNextSource walks "q" with adIndex when a
 * response or an SDK setup fails, while an SDK load error goes straight to onError.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.com.ad4.quad.base.AdRequestHelper;
import cn.com.ad4.quad.base.QuadEventDispatcher;
import cn.com.ad4.quad.listener.AdEventCallback;
import cn.com.ad4.quad.listener.AdRequestCallback;
import cn.com.ad4.quad.listener.QuadRewardVideoADListener;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuadRewardVideoAd {
    private Activity activity;
    private RewardVideoAD gdtAd;
    private String userAgent = "", adTypeCode,token,gdtId,posId,appKey;
    private int  state=0;//0未加载 1自投 2gdt
    private JSONObject response=null;
    private JSONArray adsArray;
    private AdRequestHelper adRequester;
    private QuadRewardVideoADListener listener=null;
    public ArrayList<String> list ;
    /**
     * Cursor into "q", reset to 0 for each response; the response callback never advances it, only
     * tryNextSource does.
     */
    private int adIndex;
    private int adSource;
    private Boolean testMode=false;
    private float latitude,longitude;

    /**
     * adIndex and list are set here, so a fresh object starts at entry 0.
     */
    public QuadRewardVideoAd(Activity context) {
        list=new ArrayList<String>();
        this.activity = context;
        adIndex=0;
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
     * @param listener 回调函数
     */
    public void onCreate(Boolean testMode, String token, String gdtId, final String appKey, final String posId, float latitude,float longitude, int adSource,QuadRewardVideoADListener listener){
        // token, gdtId, appKey and adSource are stored for tryNextSource's repeat request. appKey
        // and posId go to the request helper.
        this.listener=listener;
        // testMode, latitude and longitude are stored too, so the repeat request sends the same
        // values.
        this.testMode=testMode;
        userAgent=AdRequestHelper.getUserAgent(activity);
        this.token=token;
        this.posId=posId;
        this.latitude=latitude;
        this.gdtId=gdtId;
        this.appKey=appKey;
        this.adSource=adSource;
        this.longitude=longitude;
        final QuadRewardVideoAd self=this;
        adRequester=new AdRequestHelper(activity,testMode,userAgent,appKey,posId,latitude,longitude, adSource, new AdRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
               // Each new response starts over at entry 0 of its own list.
               adIndex=0;
                self.response=response;
                try{
                    // optInt gives 0 when "code" is missing, so such a response takes the "0"
                    // branch, where getJSONArray("q") throws unless the list is there.
                    String code=""+response.optInt("code");
                if (code.equals("200")) {
                    state=1;
                    // In-house ads report loaded at once; AdShow later passes the stored response
                    // to the activity.
                    listener.onADLoad();
                } else if (code.equals("0")) {
                            self.adsArray = response.getJSONArray("q");
                            // An empty "q" makes getJSONObject(0) throw; in the catch,
                            // tryNextSource sees length 0 equal to adIndex 0 and reports
                            // onError(204).
                            self.adTypeCode = "" + self.adsArray.getJSONObject(0).optInt("c");
                            String spec = response.optString("spec");
                            if(code.equals("0")) {
                                    self.adTypeCode = "" + self.adsArray.optJSONObject(0).optInt("c");
                                    // Only entry 0 is checked here; any other type goes to
                                    // tryNextSource, which starts at adIndex 0 too.
                                    if (self.adTypeCode.equals("99")) {// 广点通
                                        state=2;
                                        GdtRewardVideoAD();
                                    } else
                                        tryNextSource(204,"暂无广告返回");
                            }
                } else
                    tryNextSource(204,"暂无广告返回");
                                 } catch (Exception e){
                                     // Any exception goes to tryNextSource. On a first response
                                     // with no "q" list, adsArray is null and onError(204)
                                     // follows directly.
                                     tryNextSource( 204,"暂无广告返回");

                                 }

                                }

            @Override
            public void onFailure(int messageID, String messageString) {
                // A request failure also goes through tryNextSource, which reports onError when no
                // earlier list is available.
                tryNextSource(204,"暂无广告返回");
            }


        });
    adRequester.requestAd();
}

    /**
     * 广点通
     */
    public void GdtRewardVideoAD(){
        try {
            // The app key and "pid" are taken from entry adIndex. State 2 is set before this load
            // has finished.
            gdtAd = new RewardVideoAD(activity, adsArray.getJSONObject(adIndex).optString("k"), adsArray.getJSONObject(adIndex).optString("pid"), new RewardVideoADListener() {
                // Success reaches the same onADLoad as the in-house path.
                @Override
                public void onADLoad() {
                    listener.onADLoad();
                }

                @Override
                public void onVideoCached() {
                }

                @Override
                public void onADShow() {

                    listener.onADShow();
                }

                @Override
                public void onADExpose() {
                    listener.onADExpose();
                }

                @Override
                public void onReward() {
                    listener.onReward();
                }

                @Override
                public void onADClick() {
                    listener.onADClick();
                }

                @Override
                public void onVideoComplete() {
                    listener.onVideoComplete();
                }

                @Override
                public void onADClose() {
                    listener.onADClose();
                }

                @Override
                public void onError(AdError adError) {
                    // SDK load errors go to onError with the SDK's code and message and try no
                    // later entry.
                    listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                }
            });
            if (gdtAd != null) {
                gdtAd.loadAD();
            }
        }catch (Exception e){
            // A missing or non-object entry, or an exception from the SDK constructor or load,
            // moves on through tryNextSource with 205.
            tryNextSource(205,"请求数据失败");

        }
    }

    /**
     * 显示激励视频广告
     */
    public void AdShow() {
        // State 2 shows the SDK ad; if it was never created, nothing happens.
        if(state==2){
            if(gdtAd!=null){
                if(gdtAd!=null){
                    gdtAd.showAD();
                }
            }
        }
        else if(state==1){
            try{
                // The activity follows the current orientation; both get the full response as
                // "adjson" and the user agent as "ua".
                if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
                {
                    if(activity!=null){
                    //竖屏展示
                    Intent intent = new Intent(activity, QuadPortraitActivity.class);
                    // The response is passed as its JSON text in a string extra.
                    intent.putExtra("adjson",response.toString());
                    intent.putExtra("ua",userAgent);
                    activity.startActivity(intent);
                    // onADShow is reported as soon as the activity is started.
                    listener.onADShow();
                }
                }else{
                    if(activity!=null)
                    {
                        Intent intent = new Intent(activity, QuadLandscapeActivity.class);
                        intent.putExtra("adjson",response.toString());
                        intent.putExtra("ua",userAgent);
                        activity.startActivity(intent);
                        listener.onADShow();
                    }
                }

                // Set through a static call after the activity starts, this relays the events
                // dispatched through QuadEventDispatcher to this ad's listener.
                QuadEventDispatcher.setEventListener(new AdEventCallback() {
                    @Override
                    public void onFailed(int messageID,String messageString){
                        listener.onError(messageID,messageString);
                    }

                    @Override
                    public void onStart(){
                        listener.onADExpose();
                    }
                    @Override
                    public void onClose(){
                        listener.onADClose();
                    }
                    @Override
                    public void onClick(){
                        listener.onADClick();
                    }
                    @Override
                    public void onVideoComplete(){
                        listener.onVideoComplete();
                    }
                    @Override
                    public void onReward(){
                        listener.onReward();
                    }
                });
            } catch (Exception e){

            }
        } else
            listener.onError(206,"请求失败");
    }

    public void tryNextSource(int code,String msg){
                    // Stops with onError once there is no list, the index has reached its end, or the
                    // entry is neither type 99 nor a type 4 of the first request. Each branch advances
                    // adIndex first, so a failed entry is not tried again.
                    if(adsArray==null||adsArray.length()==adIndex){
                        // When no "q" list was ever stored, as after a first failed request, this
                        // is the first step taken.
                        listener.onError(code,msg);
                        return;
                    }
                    String sdkType="";
                    try {
                        // A missing or non-object entry leaves sdkType empty, which ends the walk
                        // with onError.
                        sdkType = "" + adsArray.getJSONObject(adIndex).optInt("c");
                    }catch (JSONException e){

                    }
                    if (sdkType.equals("99")) {// 广点通
                       adIndex++;
                        GdtRewardVideoAD();
                    }else if(sdkType.equals("4") && adSource!=2){
                        adIndex++;
                        // Type 4 repeats the request once, with an adSource of 2 and the stored
                        // fields.
                        onCreate(testMode,token,gdtId,appKey,posId,latitude,longitude,2,listener);

                    }else
                        listener.onError(code,msg);
    }
}
