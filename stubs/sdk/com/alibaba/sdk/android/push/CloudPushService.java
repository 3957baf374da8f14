// Stand-in for the Alibaba cloud push SDK: register gives the device an id made from its ANDROID_ID and package, answered on the main looper.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CloudPushService {
    private String deviceId = "";

    public void register(Context context, final CommonCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String id = UUID.nameUUIDFromBytes(("push:" + context.getPackageName() + "/" + androidId)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            deviceId = id;
            callback.onSuccess(id);
        });
    }

    /** Empty until register has succeeded. */
    public String getDeviceId() {
        return deviceId;
    }
}
