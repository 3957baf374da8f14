package com.cylatro.ddreader.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cylatro.ddreader.ui.activity.ComicInfoActivity;

/**
 * A banner or start page: its picture, and where a tap leads (skip_type: 0 nowhere,
 * 1 the comic whose id is content, 2 the web page whose URL is content). action -1000 marks an
 * ad placed in the banner by the app itself.
 */
public class PublicIntent {
    public static final int SKIP_COMIC = 1;
    public static final int SKIP_URL = 2;

    private int action;
    public int skip_type;
    private String content;
    public String image;
    private String color;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void intentTo(Activity activity) {
        if (skip_type == SKIP_COMIC) {
            activity.startActivity(new Intent(activity, ComicInfoActivity.class).putExtra("comic_id", Long.parseLong(content)));
        } else if (skip_type == SKIP_URL) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content)));
        }
    }
}
