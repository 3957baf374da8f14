package com.cylatro.ddreader.model;

/**
 * EventBus event for the comic's chapter lists: position_isread is the chapter now being read,
 * or -1 after a purchase, with ids the chapters bought.
 */
public class ComicinfoMuluBuy {
    public int position_isread;
    public long[] ids;

    public ComicinfoMuluBuy(int position_isread) {
        this.position_isread = position_isread;
    }

    public ComicinfoMuluBuy(int position_isread, long[] ids) {
        this.position_isread = position_isread;
        this.ids = ids;
    }
}
