/*
 * Resolves a download for a tapped banner. On a background thread it fills the click macros in the
 * ad's req_download_url and fetches that URL. If the reply parses as JSON with a data object, it
 * posts a message to a QuadBannerAdStartDownloadHandler on the main looper, which starts the
 * download. A reply that does not parse, or has no data object, ends the thread quietly.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.com.ad4.quad.base.AdRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class QuadBannerAdDownloadRequestThread extends Thread {

    /**
     * Package-visible so that QuadBannerAdStartDownloadHandler can read the owner's ad JSON and
     * user agent through this thread.
     */
    final QuadBannerAd owner;
    /**
     * Also read by the handler, which passes it to startDownload.
     */
    final Activity activity;

    private String downX;
    private String downY;
    private String upX;
    private String upY;
    private String absDownX;
    private String absDownY;
    private String absUpX;
    private String absUpY;
    private String timeMs;
    private String timeEndMs;



    QuadBannerAdDownloadRequestThread(QuadBannerAd owner, String downX, String downY, String upX, String upY, String absDownX, String absDownY, String absUpX, String absUpY, String timeMs, String timeEndMs, Activity activity) {

        this.owner = owner;
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
        this.absDownX =absDownX;
        this.absDownY = absDownY;
        this.absUpX = absUpX;
        this.absUpY = absUpY;
        this.timeMs = timeMs;
        this.timeEndMs = timeEndMs;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Fills the same ten macros as the click report; optString gives an empty string when
        // req_download_url is absent.
        String downloadUrl = owner.adJson.optString("req_download_url")
                .replaceAll("A_CLK_PNT_DOWN_X", downX)
                .replaceAll("A_CLK_PNT_DOWN_Y", downY)
                .replaceAll("A_CLK_PNT_UP_X", upX)
                .replaceAll("A_CLK_PNT_UP_Y", upY)
                .replaceAll("ABS_CLK_PNT_DOWN_X", absDownX)
                .replaceAll("ABS_CLK_PNT_DOWN_Y", absDownY)
                .replaceAll("ABS_CLK_PNT_UP_X", absUpX)
                .replaceAll("ABS_CLK_PNT_UP_Y", absUpY)
                .replaceAll("TIME_MS", timeMs + "")
                .replaceAll("TIME_END_MS", timeEndMs + "");

        // Runs on this thread, so the blocking fetch stays off the UI thread.
        String json = AdRequestHelper.httpGet(downloadUrl, owner.userAgent);
        final JSONObject downloadJson;
        try {
            downloadJson = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }

        if (downloadJson.optJSONObject("data") != null) {

            // The handler is bound to the main looper, so its handleMessage runs on the UI thread
            // even though it is created here.
            final Handler handler = new QuadBannerAdStartDownloadHandler(this,downloadJson);

            Message message = new Message();
            // The handler does not check what, so any message it receives starts the download.
            message.what = 1;
            handler.sendMessage(message);
        }
    }


}
