/*
 * Started service that does no work itself: binding returns null, and START_NOT_STICKY keeps the
 * system from recreating it after a kill.
 */
package cn.com.ad4.stat;

import android.content.Intent;
import android.os.IBinder;

/**
 * SDK 统计服务，由 QUAD.initSdk 启动；不绑定，系统回收后不重启
 */
public class BiyiStatService extends AdStatService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
