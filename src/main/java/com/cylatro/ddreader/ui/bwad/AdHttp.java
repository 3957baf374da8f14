package com.cylatro.ddreader.ui.bwad;

import android.app.Activity;

import com.cylatro.ddreader.model.BaseAd;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;

/**
 * Ads placed by the app's own server.
 */
public class AdHttp {

    public interface GetBaseAd {
        void getBaseAd(BaseAd baseAd);
    }

    /**
     * Asks /advert/info for the ad of that type and position. getBaseAd gets it (ad_type 0 when
     * there is none); nothing is called on an error.
     */
    public static void getWebViewAD(Activity activity, int type, int position, final GetBaseAd getBaseAd) {
        ReaderParams params = new ReaderParams(activity);
        params.putExtraParams("type", type);
        params.putExtraParams("position", position);
        HttpUtils.getInstance(activity).sendRequestRequestParams("/advert/info", params.generateParamsJson(), false, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                getBaseAd.getBaseAd(HttpUtils.getGson().fromJson(info, BaseAd.class));
            }

            @Override
            public void onErrorResponse(String error) {
            }
        });
    }
}
