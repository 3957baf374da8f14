/*
 * As a Runnable, picks a package name for an ad's APK, builds a temp file path in the download
 * directory and hands the download to DownloadManager. The chosen name goes into the shared array
 * so the caller can read it back, and any exception is swallowed.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;

import java.io.File;

import org.json.JSONObject;

import cn.com.ad4.stat.download.DownloadManager;

final class ApkDownloadTask
        implements Runnable {
    private JSONObject adJson;
    // packageNames[0] receives the resolved name so the caller can read it back
    private String[] packageNames;
    private String downloadUrl;
    private Activity activity;
    private String userAgent;
    private String clickId;

    ApkDownloadTask(JSONObject adJson, String[] packageNames, String downloadUrl, Activity activity, String userAgent, String clickId) {
        this.adJson = adJson;
        this.packageNames = packageNames;
        this.downloadUrl = downloadUrl;
        this.activity = activity;
        this.userAgent = userAgent;
        this.clickId = clickId;
    }

    public final void run() {
        try {
            // A missing or empty package_name falls back to the md5 of the download URL, so each
            // URL still maps to one stable file name.
            if (this.adJson.optString("package_name").equals("")) {
                this.packageNames[0] = AdRequestHelper.md5(this.downloadUrl);
            } else {
                this.packageNames[0] = this.adJson.optString("package_name");
            }
            DownloadManager downloadManager = DownloadManager.getInstance();
            String fileName = "temp" + this.packageNames[0] + ".apk";
            File file = new File(AdRequestHelper.getDownloadDir(), fileName);
            // If the name holds a path separator, the download is dropped: package_name "a/b"
            // gives "tempa/b.apk", whose getName() is "b.apk", so it returns.
            if (!file.getName().equals(fileName)) {
                return;
            }
            downloadManager.addTask(this.downloadUrl, file, "").startDownloads(this.activity, this.adJson.toString(), this.packageNames[0] + ".apk", this.userAgent, this.clickId, this.downloadUrl);
        } catch (Exception e) {
        }
    }
}
