/*
 * Sends one deeplink-report URL on a background thread. Only the four view-relative click macros
 * for press and release x and y are filled; screen coordinates and times stay in the URL as
 * written.
 */
package cn.com.ad4.quad.view;

import cn.com.ad4.quad.base.AdRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;

final class QuadBannerAdDeeplinkReportThread extends Thread {

    private int index;
    private String downX;
    private String downY;
    private String upX;
    private String upY;

    private JSONArray reportUrls;
    private QuadBannerAd owner;

    QuadBannerAdDeeplinkReportThread(QuadBannerAd owner, JSONArray _clickReport, int _index, String _downX, String _downY, String _upX, String _upY) {

        this.owner = owner;
        reportUrls = _clickReport;
        index = _index;
        downX = _downX;
        downY = _downY;
        upX = _upX;
        upY = _upY;
    }

    @Override
    public final void run() {
        try {
            // A missing entry at index throws JSONException, which ends the thread with nothing
            // sent.
            String url = reportUrls.getString(index).replaceAll("A_CLK_PNT_DOWN_X", downX).replaceAll("A_CLK_PNT_DOWN_Y", downY).replaceAll("A_CLK_PNT_UP_X", upX).replaceAll("A_CLK_PNT_UP_Y", upY);
            AdRequestHelper.sendGetRequest(url, owner.userAgent);

        } catch (JSONException e) {
        }
    }
}
