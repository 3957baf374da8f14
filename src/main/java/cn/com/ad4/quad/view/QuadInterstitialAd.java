/*
 * Loads one interstitial ad and shows it either as an in-house dialog or as an SDK
 * UnifiedInterstitialAD. onCreate must run first: it keeps the listener and sends the request, and
 * the response callback picks the path by setting state and either storing the first in-house ad
 * in adObject or starting an SDK load through InterstitialAD. SDK events are forwarded to the
 * listener, and the dialog is given the same listener. show() then acts on state: 2 shows the SDK
 * ad, 1 opens InterstitialDialog and sizes its window from the ad's "adw" and "adh", shrunk to fit
 * the screen.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;

import cn.com.ad4.quad.base.AdRequestHelper;
import cn.com.ad4.quad.listener.AdRequestCallback;
import cn.com.ad4.quad.listener.QuadInterstitialAdLoadListener;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuadInterstitialAd{
    /**
     * Created only on the SDK path; show() uses it only when it is non-null.
     */
    private UnifiedInterstitialAD interstitialAD;
    private Activity activity;
    private JSONObject adObject;
    private JSONArray adsArray;
    public ArrayList<String> list=new ArrayList<>();
    /**
     * Starts at 1, so show() takes the dialog path unless a response selected the SDK path.
     */
    private int  state=1;//1自投2gdt
    private String userAgent="",adTypeCode;
    private JSONObject response=null;
    private InterstitialDialog dialog;
    private AdRequestHelper adRequester;
    private QuadInterstitialAdLoadListener listener=null;
    /**
     * Reset to 0 for each response and advanced after it is handled; InterstitialAD reads it for
     * "pid" while it is still 0.
     */
    private int adIndex=0;
    /**
     * Builds the SDK ad from the "q" list, with the app key "k" from entry 0 and "pid" from entry
     * adIndex. getJSONObject throws instead of returning null for a missing or non-object entry,
     * so that case reaches the catch and reports 206.
     */
    public void InterstitialAD(){
        try {
            if (adsArray.getJSONObject(0)!=null) {
                interstitialAD = new UnifiedInterstitialAD(activity, adsArray.getJSONObject(0).optString("k"), adsArray.getJSONObject(adIndex).optString("pid"), new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        listener.onAdReady(QuadInterstitialAd.this);
                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // SDK failures keep the SDK's own code and message.
                        listener.onAdFailed(adError.getErrorCode(),adError.getErrorMsg());
                    }

                    @Override
                    public void onADExposure() {
                        listener.onAdShowed();
                    }

                    @Override
                    public void onADClicked() {
                        listener.onAdClick();
                    }

                    @Override
                    public void onADLeftApplication() {

                    }

                    @Override
                    public void onADClosed() {
                        listener.onAdClosed();
                    }

                    @Override
                    public void onADOpened() {

                    }
                });
                // The result arrives later through onADReceive or onNoAD.
                interstitialAD.loadAD();
            } else{
                listener.onAdFailed(206,"请求失败");

            }
        }catch (JSONException e){
            listener.onAdFailed(206,"请求失败");

        }

    }


    public QuadInterstitialAd(Activity context){
        activity=context;
    }

    /**
     * A response code of 200 means an in-house ad from "ads", reported ready at once. A code of 0
     * means a "q" list, and entry 0 with "c" of 99 selects the SDK path. Other codes, other entries,
     * a 200 without ads, parse errors and request failure report 204.
     */
    public void onCreate(Boolean testMode,String token,String gdtId,String appKey,String posId,float latitude,float longitude,int adSource,QuadInterstitialAdLoadListener listener){
        // Stored before the request, since every callback and InterstitialAD report through it.
        this.listener=listener;
        userAgent=AdRequestHelper.getUserAgent(activity);

        // self lets the callback set the response field, which its parameter of the same name
        // shadows.
        final QuadInterstitialAd self=this;
        adRequester = new AdRequestHelper(activity, testMode, userAgent, appKey, posId, latitude, longitude, adSource, new AdRequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
               adIndex=0;
                self.response=response;
                try{
                    // getInt throws when "code" is missing or not numeric, and the outer catch
                    // turns that into 204.
                    String code=""+response.getInt("code");
                    if (code.equals("200")) {
                        state=1;
                        try {
                            // Only the first "ads" entry is kept; show() builds the dialog from
                            // it.
                            adObject = response.getJSONArray("ads").getJSONObject(0);
                        }catch (JSONException e){
                            e.printStackTrace();
                            listener.onAdFailed(204,"暂无广告返回");
                            return;
                        }
                        setApiInterstitialAD();
                    } else if(code.equals("0")) {

                        try {
                            adsArray = response.getJSONArray("q");
                            if (adsArray.getJSONObject(0) != null) {
                                adTypeCode = "" + adsArray.getJSONObject(0).optInt("c");
                                String spec = response.optString("spec");
                                adTypeCode = "" + adsArray.optJSONObject(0).optInt("c");
                                // Entry 0 alone decides here: any other type fails at once with
                                // 204.
                                if (adTypeCode.equals("99")) {
                                    state=2;
                                    InterstitialAD();
                                } else {
                                    listener.onAdFailed(204,"暂无广告返回");
                                }
                            }
                        } catch (Exception e){
                            listener.onAdFailed(204,"暂无广告返回");
                        }
                    } else {
                        listener.onAdFailed(204,"暂无广告返回");
                    }
                    // Runs after the SDK load has started, so that load already read entry 0; the
                    // early return in the "ads" branch skips it.
                    adIndex++;
                }catch (Exception e){
                    listener.onAdFailed(204,"暂无广告返回");
                }
            }

            @Override
            public void onFailure(int messageID,String messageString) {

                listener.onAdFailed(204,"暂无广告返回");
            }
        });
        adRequester.requestAd();
    }

    /**
     * Readiness is reported at once, since the in-house ad data is already in adObject.
     */
    public void setApiInterstitialAD(){
        state=1;
        listener.onAdReady(this);
    }

    /**
     * 显示插屏广告
     */
    public void show() {
        if(state==2){
            if (interstitialAD!=null) {
                interstitialAD.show();
            }
        }
        else if(state==1){
            // The density turns the ad's declared size into pixels.
            double screenRate = Double.parseDouble(AdRequestHelper.getScreenDensity(activity));
            JSONObject jo=adObject;
            dialog = new InterstitialDialog(activity, jo,userAgent,listener);
            dialog.show();
            //按广告尺寸设置dialog的宽高，超出屏幕时缩小
            int screenWidth = AdRequestHelper.getScreenWidth(activity);
            int screenHeight = AdRequestHelper.getScreenHeight(activity);
            // The halving is integer division before scaling: adw 751 at density 3.0 gives 375 * 3
            // = 1125 px.
            int adDialogWidth = (int) (jo.optInt("adw") / 2 * screenRate);
            int adDialogHeight = (int) (jo.optInt("adh") / 2 * screenRate);
            // A ratio above 1 means that side does not fit on the screen.
            double rateWidth = adDialogWidth / (double)screenWidth;
            double rateHeight = adDialogHeight / (double)screenHeight;
            // The side that overflows more is clamped to the screen minus 100 px. The other side
            // is divided by the same factor, keeping the ad's shape. Example: screen 1080x1920, ad
            // 1800x1200 gives width 980, factor 1800/980 = 1.84, height 653. The factor is at least
            // 1 because the clamped side's original size exceeds the screen.
            if (rateWidth > 1 || rateHeight > 1) {
                if (rateHeight > rateWidth) {
                    adDialogHeight = screenHeight - 100;
                    // tmp is the unclamped height again, so tmp / adDialogHeight is the shrink
                    // factor applied to the width.
                    int tmp = (int) (jo.optInt("adh") / 2 * screenRate);
                    adDialogWidth = (int) (adDialogWidth/((double) tmp/adDialogHeight));
                } else {
                    adDialogWidth = screenWidth - 100;
                    int tmp = (int) (jo.optInt("adw") / 2 * screenRate);
                    adDialogHeight = (int) (adDialogHeight/((double) tmp/adDialogWidth));
                }
            }
            // Without overflow the ad's scaled size is used unchanged.
            dialog.getWindow().setLayout(adDialogWidth, adDialogHeight);
        }
    }

}
