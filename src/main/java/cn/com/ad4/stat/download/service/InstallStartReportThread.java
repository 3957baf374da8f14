/*
 * Sends one install-start report: it reads its element from the array, replaces "__CLICK_ID__"
 * when the click id is non-empty, and hands the URL to a ReportSendThread.
 */
package cn.com.ad4.stat.download.service;

import org.json.JSONArray;
import org.json.JSONException;

final class InstallStartReportThread extends Thread{
    final DownloadService owner;
    private String clickId;
    private JSONArray jsonArray;
    private int index;

    InstallStartReportThread(DownloadService downloadService, String clickId, JSONArray jsonArray, int index) {
        this.owner=downloadService;
        this.clickId=clickId;
        this.jsonArray=jsonArray;
        this.index=index;
    }

    @Override
    public void run(){
        try {
            // A bad index or element throws JSONException, which is swallowed, so that report is
            // simply skipped.
            String rdata= jsonArray.get(index).toString();
            if (!clickId.equals("")){
                rdata = rdata.replace("__CLICK_ID__",clickId);
            }
            ReportSendThread thread = new ReportSendThread(this,rdata);
            thread.start();
        } catch (JSONException ignored) {}

    }

}
