/*
 * Sends one install-end report URL on its own thread, using the service's current user agent,
 * which it reaches through its owner task.
 */
package cn.com.ad4.stat.download.service;

import cn.com.ad4.stat.utils.FileUtils;

final class InstallEndReportThread extends Thread{
    private InstallEndCheckTask owner;
    private String rdata;

    InstallEndReportThread(InstallEndCheckTask installEndCheckTask, String rdata) {
        this.owner=installEndCheckTask;
        this.rdata=rdata;
    }

    @Override
    public void run(){
        FileUtils.sendReport(rdata,owner.owner.userAgent);
    }

}
