package com.cylatro.ddreader.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The logged-in user (saved after /user/device-login) and the device id sent with every request.
 */
public class UserUtils {
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }

    public static void saveLogin(Context context, String uid, String token, String nickname) {
        ShareUitls.putString(context, "uid", uid);
        ShareUitls.putString(context, "token", token);
        ShareUitls.putString(context, "nickname", nickname);
    }

    public static String getUID(Context context) {
        return ShareUitls.getString(context, "uid", "");
    }

    public static String getToken(Context context) {
        return ShareUitls.getString(context, "token", "");
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    public static String getUdid(Context context) {
        String udid = ShareUitls.getString(context, "udid", "");
        if (udid.isEmpty()) {
            udid = UUID.randomUUID().toString();
            ShareUitls.putString(context, "udid", udid);
        }
        return udid;
    }

    /**
     * The distribution channel named by the manifest's UMENG_CHANNEL meta-data.
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "official";
    }
}
