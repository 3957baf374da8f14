/*
 * Serializable command for DownloadService: a dictate code and the DownloadInfo it applies to.
 * DownloadManager sends lists of these.
 */
package cn.com.ad4.stat.download.bean;

import java.io.Serializable;

/**
 * 发给 DownloadService 的一条下载指令
 */
public class RequestInfo implements Serializable {
    /** 添加并开始下载 */
    public static final int DICTATE_ADD = 10;

    /**
     * DICTATE_ADD is the only code defined here.
     */
    private final int dictate;
    private final DownloadInfo downloadInfo;

    public RequestInfo(int dictate, DownloadInfo downloadInfo) {
        this.dictate = dictate;
        this.downloadInfo = downloadInfo;
    }

    public int getDictate() {
        return dictate;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
