/*
 * Serializable progress snapshot of one download. Id, URL and path are fixed, while sizes and
 * status change as DownloadTask runs. DownloadDao stores these records, and broadcasts carry
 * copies of them.
 */
package cn.com.ad4.stat.download;

import java.io.Serializable;

/**
 * 一个下载任务的进度，随广播发出并存入 DownloadDao
 */
public class DownloadRecord implements Serializable {
    /**
     * These codes are stored as-is in the database status column; a new record starts as
     * STATUS_WAITING.
     */
    public static final int STATUS_DOWNLOADING = 44;
    public static final int STATUS_WAITING = 45;
    public static final int STATUS_COMPLETE = 46;
    public static final int STATUS_FAILED = 47;

    private final String id;
    private final String url;
    private final String path;
    private long finishedSize;
    /**
     * Zero means the total is unknown; DownloadTask then reports 0 percent.
     */
    private long totalSize;
    private int status = STATUS_WAITING;

    public DownloadRecord(String id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    /**
     * Copies every field, so a broadcast can carry a snapshot that the running task will not
     * change afterwards.
     */
    public DownloadRecord(DownloadRecord other) {
        this(other.id, other.url, other.path);
        finishedSize = other.finishedSize;
        totalSize = other.totalSize;
        status = other.status;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "DownloadRecord{id=" + id + ", url=" + url + ", path=" + path + ", finishedSize=" + finishedSize
                + ", totalSize=" + totalSize + ", status=" + status + "}";
    }
}
