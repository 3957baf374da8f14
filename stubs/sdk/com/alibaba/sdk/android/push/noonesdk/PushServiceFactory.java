// Stand-in for the Alibaba cloud push SDK: holds the one CloudPushService once init has run.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new CloudPushService();
        }
    }

    /** Null before init, as the host must call init first. */
    public static CloudPushService getCloudPushService() {
        return service;
    }
}
