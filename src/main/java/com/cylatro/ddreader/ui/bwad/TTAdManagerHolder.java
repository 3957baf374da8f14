package com.cylatro.ddreader.ui.bwad;

import android.content.Context;

/**
 * Holder for a third-party ad SDK (Pangle/TT) that the app does not ship: init does nothing, and
 * the app shows no ads from that SDK.
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
    }
}
