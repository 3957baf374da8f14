/*
 * Serializable description of one download: a URL, the local file to write, and a broadcast action
 * that can change.
 */
package cn.com.ad4.stat.download.bean;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 一个下载文件：地址、本地（临时）文件和进度广播的 action
 */
public class DownloadInfo implements Serializable {
    private final String id;
    private final String url;
    private final File file;
    /**
     * Null until set; DownloadTask replaces it with the action of each non-null-action intent it
     * broadcasts.
     */
    private String action;

    /**
     * The id depends only on the URL and the absolute path, so the same URL written to two paths
     * yields two ids.
     */
    public DownloadInfo(String url, File file) {
        this.url = url;
        this.file = file;
        // 同一地址、同一文件得到同一 id，重启后可续传
        this.id = UUID.nameUUIDFromBytes((url + "|" + file.getAbsolutePath()).getBytes(Charset.forName("UTF-8"))).toString();
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
