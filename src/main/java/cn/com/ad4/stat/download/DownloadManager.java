/*
 * Process-wide singleton that queues DICTATE_ADD requests. It passes them to DownloadService in
 * one start intent, together with the ad JSON, file name, user agent, click id and download URL,
 * and empties the queue after each start.
 */
package cn.com.ad4.stat.download;

import android.content.Context;
import android.content.Intent;

import cn.com.ad4.stat.download.bean.DownloadInfo;
import cn.com.ad4.stat.download.bean.RequestInfo;
import cn.com.ad4.stat.download.service.DownloadService;

import java.io.File;
import java.util.ArrayList;

/**
 * 收集下载请求，交给 DownloadService 执行
 */
public class DownloadManager {
    private static DownloadManager instance;
    private final ArrayList<RequestInfo> pending = new ArrayList<>();

    /**
     * Creation is lazy and synchronized, so concurrent first calls share one instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 登记一个下载：url 下载到 file。第三个参数不使用（调用方传 ""）。
     */
    public synchronized DownloadManager addTask(String url, File file, String unused) {
        pending.add(new RequestInfo(RequestInfo.DICTATE_ADD, new DownloadInfo(url, file)));
        return this;
    }

    /**
     * 启动 DownloadService 执行已登记的下载。
     *
     * @param adJson      广告 JSON（含各上报地址）
     * @param fileName    下载完成后的文件名 &lt;包名&gt;.apk
     * @param userAgent   上报所用的 User-Agent
     * @param clickId     替换上报地址中的 __CLICK_ID__
     * @param downloadUrl 下载地址
     */
    public synchronized void startDownloads(Context context, String adJson, String fileName, String userAgent, String clickId, String downloadUrl) {
        Intent intent = new Intent(context, DownloadService.class);
        // A copy goes into the intent, so clearing pending afterwards cannot empty the list just
        // sent.
        intent.putExtra("service_intent_extra", new ArrayList<>(pending));
        intent.putExtra("ad0", adJson);
        intent.putExtra("name", fileName);
        intent.putExtra("ua", userAgent);
        // A null click id is sent as an empty string.
        intent.putExtra("clickid", clickId == null ? "" : clickId);
        intent.putExtra("downloadurl", downloadUrl);
        context.startService(intent);
        // Requests added after this point wait for the next startDownloads call.
        pending.clear();
    }
}
