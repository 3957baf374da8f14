/*
 * Main-thread handler that starts the download prepared by a QuadBannerAdDownloadRequestThread.
 * The activity, ad JSON and user agent come from that thread and its owner, and dstlink and
 * clickid come from the reply's data object.
 */
package cn.com.ad4.quad.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.ad4.quad.base.AdRequestHelper;

import org.json.JSONObject;

final class QuadBannerAdStartDownloadHandler extends Handler {

    private JSONObject object;
    private QuadBannerAdDownloadRequestThread host;

    QuadBannerAdStartDownloadHandler(QuadBannerAdDownloadRequestThread host, JSONObject object) {
        // Binding to the main looper makes startDownload run on the UI thread, whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.host = host;
        this.object = object;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The thread posts only when data is present, so optJSONObject("data") is non-null here.
        AdRequestHelper.startDownload(
                host.activity,
                host.owner.adJson,
                host.owner.userAgent,
                object.optJSONObject("data").optString("dstlink"),
                object.optJSONObject("data").optString("clickid")
        );
    }
}
