package com.cylatro.ddreader.eventbus;

/**
 * EventBus event: a shelf changed. product 1 carries the comic shelf's change; the novel
 * shelf's change has no screen in this app and is passed as null.
 */
public class RefreshShelf {
    public int product;
    public Object refreshBookShelf;
    public RefreshComicShelf refreshComicShelf;

    public RefreshShelf(int product, Object refreshBookShelf, RefreshComicShelf refreshComicShelf) {
        this.product = product;
        this.refreshBookShelf = refreshBookShelf;
        this.refreshComicShelf = refreshComicShelf;
    }
}
