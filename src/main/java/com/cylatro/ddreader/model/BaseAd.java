package com.cylatro.ddreader.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * An ad the app's own server places (ad_type 0: none).
 */
public class BaseAd {
    public int ad_type;
    private String ad_title;
    private String ad_image;
    private String ad_skip_url;

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public void setAd_image(String ad_image) {
        this.ad_image = ad_image;
    }

    public void setAd_skip_url(String ad_skip_url) {
        this.ad_skip_url = ad_skip_url;
    }

    /**
     * Shows the ad picture in frameLayout; a tap opens ad_skip_url. position is the slot the ad
     * was asked for (the server has already chosen the ad for it).
     */
    public void setAd(final Activity activity, FrameLayout frameLayout, int position) {
        frameLayout.removeAllViews();
        if (ad_type == 0) {
            frameLayout.setVisibility(View.GONE);
            return;
        }
        frameLayout.setVisibility(View.VISIBLE);
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setContentDescription(ad_title);
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(activity).load(ad_image).into(imageView);
        if (ad_skip_url != null && !ad_skip_url.isEmpty()) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad_skip_url)));
                }
            });
        }
    }
}
