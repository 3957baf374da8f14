/*
 * Sends one report URL on its own thread with the service's current user agent, which it reaches
 * through the owner chain.
 */
package cn.com.ad4.stat.download.service;

import cn.com.ad4.stat.utils.FileUtils;

final class ReportSendThread extends Thread{
    private InstallStartReportThread owner;
    private String rdata;

    ReportSendThread(InstallStartReportThread installStartReportThread, String rdata) {
        this.owner=installStartReportThread;
        this.rdata=rdata;
    }

    @Override
    public void run(){
        FileUtils.sendReport(rdata,owner.owner.userAgent);
    }

}
