package com.cylatro.ddreader.eventbus;

import com.cylatro.ddreader.model.Comic;

/**
 * EventBus event: the reading state of comic changed (product 1 comics).
 */
public class RefreshShelfCurrent {
    public int product;
    public Comic comic;

    public RefreshShelfCurrent(int product, Comic comic) {
        this.product = product;
        this.comic = comic;
    }
}
