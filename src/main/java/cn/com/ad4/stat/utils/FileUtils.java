/*
 * Static, stateless helpers built on the Android PackageManager: they read an APK file's package
 * name, check for an installed app and launch it, and pass a GET report through to
 * AdRequestHelper.
 */
package cn.com.ad4.stat.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.ad4.quad.base.AdRequestHelper;

public class FileUtils {

    /** APK 文件的包名，无法解析时返回 "" */
    public static String getApkPackageName(Context context, String apkPath) {
        // Flags 0 asks for no extra sections; a null result means the file could not be parsed.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null || info.packageName == null ? "" : info.packageName;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty name returns false without querying the package manager.
        if (packageName == null || packageName.equals("")) {
            return false;
        }
        try {
            // A missing package shows up only as NameNotFoundException, so the catch is the
            // not-installed path.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 打开已安装的应用，没有启动页时返回 false */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK lets the launch work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** 发送一条上报（GET），结果不处理；须在工作线程调用 */
    public static void sendReport(String reportUrl, String userAgent) {
        AdRequestHelper.sendGetRequest(reportUrl, userAgent);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
