/*
 * Sends the show-report URL at one index of the list as a GET with the owning banner's user agent,
 * on its own thread; no macros are filled.
 */
package cn.com.ad4.quad.view;

import cn.com.ad4.quad.base.AdRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;

final class QuadBannerAdShowReportThread extends Thread {

    private int index;

    private JSONArray reportUrls;
    private QuadBannerAd owner;

    QuadBannerAdShowReportThread(QuadBannerAd owner, JSONArray _showReport, int _index) {
        this.owner = owner;
        reportUrls = _showReport;
        index = _index;
    }

    @Override
    public final void run() {
        try {
            // get(...).toString() also accepts non-string entries; an index past the end throws
            // JSONException and nothing is sent.
            String url = reportUrls.get(index).toString();
            AdRequestHelper.sendGetRequest(url, owner.userAgent);

        } catch (JSONException e) {
        }
    }
}
