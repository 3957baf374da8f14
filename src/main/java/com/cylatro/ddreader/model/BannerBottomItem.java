package com.cylatro.ddreader.model;

/**
 * One cell of the store's entry grid under the banner: an icon and its name.
 */
public class BannerBottomItem {
    private int icon;
    private String name;

    public BannerBottomItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
