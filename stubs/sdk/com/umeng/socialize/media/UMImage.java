// Stand-in for the Umeng share SDK: an image to share, given by its URL (utils.MyShare shares text, so it is not sent).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
