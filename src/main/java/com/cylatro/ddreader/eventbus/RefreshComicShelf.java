package com.cylatro.ddreader.eventbus;

import com.cylatro.ddreader.model.Comic;

/**
 * A change of the comic shelf: flag 1 comic was added.
 */
public class RefreshComicShelf {
    public Comic comic;
    public int flag;

    public RefreshComicShelf(Comic comic, int flag) {
        this.comic = comic;
        this.flag = flag;
    }
}
