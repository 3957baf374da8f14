// Stand-in for the MSA OAID SDK: the native-library entry; the stand-in has no native part, so there is nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
