/*
 * Handles the positive button of the mobile-data download dialog built in
 * AdRequestHelper.startDownload. It stores the activity, ad JSON, user agent, resolved landing URL
 * and click id, and on click passes them unchanged to AdRequestHelper.downloadApk. The dialog and
 * button index are ignored.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.content.DialogInterface;

import org.json.JSONObject;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    private JSONObject adJson;
    private String userAgent;
    private Activity activity;
    private String landingUrl;
    private String clickId;

    DownloadConfirmListener(Activity activity, JSONObject adJson, String userAgent, String landingUrl, String clickId) {
        this.activity = activity;
        this.adJson = adJson;
        this.userAgent = userAgent;
        this.landingUrl = landingUrl;
        this.clickId = clickId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AdRequestHelper.downloadApk(this.activity, this.adJson, this.userAgent, this.landingUrl, this.clickId);
    }
}
