package com.cylatro.ddreader.ui.bwad;

import android.content.Context;

/**
 * Holder for a third-party ad SDK (Pangle/TT) that is not part of this build. Like a stand-in,
 * init does nothing: the app shows no ads from that SDK.
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
    }
}
