/*
 * Sends one click-tracking request off the UI thread. ClickOpenTask starts one thread per tracking
 * URL index. run reads that entry, replaces the coordinate and time macros with the values held by
 * the task, and issues a GET with the task's user agent through AdRequestHelper.
 */
package cn.com.ad4.quad.view;

import org.json.JSONArray;
import org.json.JSONException;

import cn.com.ad4.quad.base.AdRequestHelper;

final class TrackingUrlThread extends Thread {
    private ClickOpenTask outer;
    private JSONArray trackingUrls;
    private int index;

    TrackingUrlThread(ClickOpenTask outer, JSONArray trackingUrls, int index) {
        this.outer = outer;
        this.trackingUrls = trackingUrls;
        this.index = index;
    }

    @Override
    public final void run() {
        try {
            // A missing entry at the index throws JSONException, which ends this thread without a
            // request.
            String trackingUrl = this.trackingUrls.getString(this.index);
            // Each value must be non-null, since replaceAll rejects a null replacement.
            trackingUrl = trackingUrl.replaceAll("A_CLK_PNT_DOWN_X", this.outer.clickDownX);
            trackingUrl = trackingUrl.replaceAll("A_CLK_PNT_DOWN_Y", this.outer.clickDownY);
            trackingUrl = trackingUrl.replaceAll("A_CLK_PNT_UP_X", this.outer.clickUpX);
            trackingUrl = trackingUrl.replaceAll("A_CLK_PNT_UP_Y", this.outer.clickUpY);
            trackingUrl = trackingUrl.replaceAll("ABS_CLK_PNT_DOWN_X", this.outer.absDownX);
            trackingUrl = trackingUrl.replaceAll("ABS_CLK_PNT_DOWN_Y", this.outer.absDownY);
            trackingUrl = trackingUrl.replaceAll("ABS_CLK_PNT_UP_X", this.outer.absUpX);
            trackingUrl = trackingUrl.replaceAll("ABS_CLK_PNT_UP_Y", this.outer.absUpY);
            trackingUrl = trackingUrl.replaceAll("TIME_MS", "" + this.outer.timeMs);
            trackingUrl = trackingUrl.replaceAll("TIME_END_MS", "" + this.outer.timeEndMs);

            AdRequestHelper.sendGetRequest(trackingUrl, this.outer.userAgent);
        } catch (JSONException e) {

        }
    }
}
