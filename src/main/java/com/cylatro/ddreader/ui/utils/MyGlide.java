package com.cylatro.ddreader.ui.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads an image URL into an ImageView at the view's own size.
 */
public class MyGlide {

    public static void GlideImageNoSize(Activity activity, String url, ImageView imageView) {
        Glide.with(activity).load(url).into(imageView);
    }

    /**
     * radius is in dp.
     */
    public static void GlideImageRoundedCornersNoSize(int radius, Activity activity, String url, ImageView imageView) {
        Glide.with(activity).load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(ImageUtil.dp2px(activity, radius))))
                .into(imageView);
    }
}
