/*
 * Polls for a finished install each time DownloadService.installend's timer fires. While the
 * owner's check count is below 10, it reads the package name from the downloaded APK. Once that
 * package is installed, it sends each "app_installend_report" URL on its own
 * InstallEndReportThread and cancels the timer. After the tenth check without an install, the next
 * run cancels the timer instead, and the count goes up on every run.
 */
package cn.com.ad4.stat.download.service;

import android.os.Environment;

import cn.com.ad4.stat.utils.FileUtils;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InstallEndCheckTask extends TimerTask {
    final DownloadService owner;
    private String fileName;
    private JSONObject json;
    private String clickId;

    InstallEndCheckTask(DownloadService downloadService, String fileName, JSONObject json, String clickId) {
        this.owner=downloadService;
        this.fileName=fileName;
        this.json=json;
        this.clickId=clickId;
    }

    @Override
    public void run() {
        // The count lives in the owner so installend can reset it; counts 0 to 9 give ten checks.
        if (owner.installCheckCount<10){
            String fullFileName = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    owner.downloadDir +this.fileName;
            String packAgeName= FileUtils.getApkPackageName(owner.getApplicationContext(), fullFileName);
            if (FileUtils.isAppInstalled(owner.getApplicationContext(), packAgeName)) {
                try {
                    JSONArray jsonArray = json.optJSONArray("app_installend_report");
                    // The loop runs once past the last index, and that extra pass stops the
                    // polling after all reports have started; if json or the array is null, the
                    // exception is swallowed and the next tick checks again.
                    for (int i=0;i < jsonArray.length()+1; i++) {
                        if (i==jsonArray.length()){
                            // 全部上报后停止检测
                            if (owner.installTimer!=null&&owner.installTask!=null){
                                owner.installTimer.cancel();
                                owner.installTask.cancel();
                                // Setting 10 here means the count check would stop polling even if
                                // the timer fired again.
                                owner.installCheckCount=10;
                                break;
                            }
                        }else{
                            try {
                                String rdata= jsonArray.get(i).toString();
                                if (!clickId.equals("")){
                                    rdata = rdata.replace("__CLICK_ID__",clickId);
                                }
                                InstallEndReportThread installEndReportThread=new InstallEndReportThread(this,rdata);
                                installEndReportThread.start();
                            } catch (JSONException ignored) {}
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }else{
            owner.installTimer.cancel();
            owner.installTask.cancel();
        }
        owner.installCheckCount=owner.installCheckCount+1;
    }

}
