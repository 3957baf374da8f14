package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.base.QuadNativeUnifiedAd;
import cn.com.ad4.quad.listener.QuadNativeUnifiedAdLoadListener;

public class QuadNativeUnifiedAdLoader {
    private Activity activity;
    private Boolean closeable = false;
    private String appId = "";
    private String sceneId;
    private String placementId = "";
    private String tag = "";
    private float width = 0.0F;
    private float height = 0.0F;
    private QuadNativeUnifiedAdLoadListener loadListener;

    public QuadNativeUnifiedAdLoader(Activity paramActivity, Boolean paramBoolean, String paramString1, String paramString2, String paramString3, String paramString4, float paramFloat1, float paramFloat2, int paramInt, QuadNativeUnifiedAdLoadListener paramQuadNativeUnifiedAdLoadListener) {
        this.activity = paramActivity;
        this.closeable = paramBoolean;
        this.appId = paramString1;
        this.placementId = paramString3;
        this.tag = paramString4;
        this.width = paramFloat1;
        this.height = paramFloat2;
        this.loadListener = paramQuadNativeUnifiedAdLoadListener;
        this.sceneId = paramString2;
    }

    public void loadAds() {
        new QuadNativeUnifiedAd(this.activity).onCreate(this.closeable, this.appId, this.sceneId, this.placementId, this.tag, this.width, this.height, 1, this.loadListener);
    }
}
