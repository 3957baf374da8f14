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
    private String tag;
    private String title;

    ApkDownloadTask(JSONObject paramJSONObject, String[] paramArrayOfString, String paramString1, Activity paramActivity, String paramString2, String paramString3) {
        this.adJson = paramJSONObject;
        this.packageNames = paramArrayOfString;
        this.downloadUrl = paramString1;
        this.activity = paramActivity;
        this.tag = paramString2;
        this.title = paramString3;
    }

    public final void run() {
        try {
            if (this.adJson.optString("package_name").equals("")) {
                this.packageNames[0] = AdRequestHelper.md5(this.downloadUrl);
            } else {
                this.packageNames[0] = this.adJson.optString("package_name");
            }
            DownloadManager localDownloadManager = DownloadManager.getInstance();
            String localFileName = "temp" + this.packageNames[0] + ".apk";
            File localFile = new File(AdRequestHelper.getDownloadDir(), localFileName);
            if (!localFile.getName().equals(localFileName)) {
                return;
            }
            localDownloadManager.addTask2(this.downloadUrl, localFile, "").startDownloads(this.activity, this.adJson.toString(), this.packageNames[0] + ".apk", this.tag, this.title, this.downloadUrl);
        } catch (Exception localException) {
        }
    }
}
