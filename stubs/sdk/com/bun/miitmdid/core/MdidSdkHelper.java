// Stand-in for the MSA OAID SDK: InitSdk answers OnSupport with an OAID made from the device's ANDROID_ID and the package, and returns 0 (success).
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + androidId)
                .getBytes(StandardCharsets.UTF_8)).toString();
        listener.OnSupport(true, new IdSupplier() {
            private boolean shut;

            @Override
            public String getOAID() {
                return shut ? "" : oaid;
            }

            @Override
            public void shutDown() {
                shut = true;
            }
        });
        return 0;
    }
}
