package com.cylatro.ddreader.model;

import java.util.List;

/**
 * One store page (/book/store, /comic/home-stock) or the Discover page (/book/discover).
 */
public class BookComicStoare {
    private List<PublicIntent> banner;
    private List<BaseLabelBean> label;
    private List<String> hot_word;

    public List<PublicIntent> getBanner() {
        return banner;
    }

    public List<BaseLabelBean> getLabel() {
        return label;
    }

    public List<String> getHot_word() {
        return hot_word;
    }
}
