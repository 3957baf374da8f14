package cn.com.ad4.stat;

import android.app.Service;

/**
 * SDK 内各服务的基类（DownloadService、BiyiStatService）
 */
public abstract class AdStatService extends Service {
}
