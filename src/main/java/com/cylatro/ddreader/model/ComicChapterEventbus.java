package com.cylatro.ddreader.model;

/**
 * EventBus event: Flag 0 the reading position of comicChapter changed, Flag 1 it was downloaded
 * (its ImagesText holds the pages).
 */
public class ComicChapterEventbus {
    public int Flag;
    public ComicChapter comicChapter;

    public ComicChapterEventbus(int Flag, ComicChapter comicChapter) {
        this.Flag = Flag;
        this.comicChapter = comicChapter;
    }
}
