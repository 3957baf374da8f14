package com.cylatro.ddreader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A store section: a title and its books (style 1 shows 3, style 2 shows 6), or, with
 * ad_type other than 0, an ad row. recommend_id names the section for "change a batch".
 */
public class BaseLabelBean extends BaseAd {
    private String label;
    private int style;
    private int recommend_id;
    private boolean can_more;
    private List<BaseBookComic> list = new ArrayList<>();

    public BaseLabelBean() {
    }

    public BaseLabelBean(int style, List<BaseBookComic> list) {
        this.style = style;
        this.list = list;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getStyle() {
        return style;
    }

    public int getRecommend_id() {
        return recommend_id;
    }

    public void setCan_more(boolean can_more) {
        this.can_more = can_more;
    }

    public List<BaseBookComic> getList() {
        return list;
    }
}
