package com.cylatro.ddreader.eventbus;

import java.util.List;

/**
 * EventBus event: the store page of product (0 novels, 1 comics) came with these hot words.
 */
public class StoreHotWords {
    public int product;
    public List<String> hot_word;

    public StoreHotWords(int product, List<String> hot_word) {
        this.product = product;
        this.hot_word = hot_word;
    }
}
