package cn.com.ad4.quad.base;

import android.app.Activity;
import android.content.DialogInterface;

import org.json.JSONObject;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    private JSONObject adJson;
    private String sourceUrl;
    private Activity activity;
    private String landingUrl;
    private String extra;

    DownloadConfirmListener(Activity activity, JSONObject adJson, String sourceUrl, String landingUrl, String extra) {
        this.activity = activity;
        this.adJson = adJson;
        this.sourceUrl = sourceUrl;
        this.landingUrl = landingUrl;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int which) {
        AdRequestHelper.downloadApk(this.activity, this.adJson, this.sourceUrl, this.landingUrl, this.extra);
    }
}
