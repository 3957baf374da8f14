/*
 * Mutable bean for one download, with a plain getter and setter for each field. It holds the
 * download URL, ad JSON, file name and broadcast action, plus flags for whether a notification was
 * shown and whether the download finished.
 */
package cn.com.ad4.stat.download.bean;

/**
 * DownloadService 为每个下载项保存的状态（只在服务内存中）
 */
public class DownloadConfig {
    private String downloadUrl;
    /**
     * Both flags start false and the strings start null until set.
     */
    private boolean notificationShown;
    private String adJson;
    private String fileName;
    private boolean finished;
    private String action;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean getNotificationShown() {
        return notificationShown;
    }

    public void setNotificationShown(boolean notificationShown) {
        this.notificationShown = notificationShown;
    }

    public String getAdJson() {
        return adJson;
    }

    public void setAdJson(String adJson) {
        this.adJson = adJson;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean getFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
