// Stand-in for the Umeng share SDK: the share API handle; no platform client is started, so no result ever comes back to it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Results of platform clients would arrive here; with none started there is nothing to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
