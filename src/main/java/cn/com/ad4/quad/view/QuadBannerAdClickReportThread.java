/*
 * Sends one click-report URL on a background thread. The entry at a given index of the list gets
 * its ten click macros replaced by the given coordinate and time strings, then goes out as a GET
 * with the owning banner's user agent. One instance handles one entry of the list.
 */
package cn.com.ad4.quad.view;

import cn.com.ad4.quad.base.AdRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;

final class QuadBannerAdClickReportThread extends Thread {

    /**
     * Position in reportUrls of the single URL this thread sends.
     */
    private int index;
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

    private JSONArray reportUrls;
    private QuadBannerAd owner;

    /**
     * The raw arguments are screen coordinates and fill the ABS_ macros; the two times fill
     * TIME_MS and TIME_END_MS.
     */
    QuadBannerAdClickReportThread(
            QuadBannerAd owner,
            JSONArray _clickReport,
            int _index,
            String _downX,
            String _downY,
            String _upX,
            String _upY,
            String _downRawX,
            String _downRawY,
            String _upRawX,
            String _upRawY,
            String _downTime,
            String _upTime) {

        this.owner = owner;
        reportUrls = _clickReport;
        index = _index;
        downX = _downX;
        downY = _downY;
        upX = _upX;
        upY = _upY;
        absDownX = _downRawX;
        absDownY = _downRawY;
        absUpX = _upRawX;
        absUpY = _upRawY;
        timeMs = _downTime;
        timeEndMs = _upTime;
    }

    @Override
    public final void run() {
        try {
            // The macro names act as regular expressions but hold only letters and underscores, so
            // they match literally. The user agent is read from the owner when the thread runs,
            // not when it is built. An index past the end throws JSONException, and the thread
            // ends without a request.
            AdRequestHelper.sendGetRequest(
                    reportUrls.getString(index)
                            .replaceAll("A_CLK_PNT_DOWN_X", downX)
                            .replaceAll("A_CLK_PNT_DOWN_Y", downY)
                            .replaceAll("A_CLK_PNT_UP_X", upX)
                            .replaceAll("A_CLK_PNT_UP_Y", upY)
                            .replaceAll("ABS_CLK_PNT_DOWN_X", absDownX)
                            .replaceAll("ABS_CLK_PNT_DOWN_Y", absDownY)
                            .replaceAll("ABS_CLK_PNT_UP_X", absUpX)
                            .replaceAll("ABS_CLK_PNT_UP_Y", absUpY)
                            .replaceAll("TIME_MS", timeMs + "")
                            .replaceAll("TIME_END_MS", timeEndMs + "")
                    , owner.userAgent
            );

        } catch (JSONException ex) {
        }
    }
}
