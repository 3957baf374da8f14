package com.cylatro.ddreader.utils;

import com.cylatro.ddreader.base.BWNApplication;
import com.cylatro.ddreader.model.ComicChapter;
import com.cylatro.ddreader.model.ComicChapter_;

import io.objectbox.query.Query;

import java.util.List;

/**
 * The app's local store (BWNApplication's BoxStore).
 */
public class ObjectBoxUtils {

    /**
     * Stores data; the entities' ids are the server's, so storing again replaces the row.
     */
    public static <T> long addData(T data, Class<T> cls) {
        return BWNApplication.applicationContext.getBoxStore().boxFor(cls).put(data);
    }

    /**
     * The stored chapters of a comic, in display order.
     */
    public static List<ComicChapter> getComicChapterItemfData(long comic_id) {
        try (Query<ComicChapter> query = BWNApplication.applicationContext.getBoxStore().boxFor(ComicChapter.class)
                .query().equal(ComicChapter_.comic_id, comic_id).order(ComicChapter_.display_order).build()) {
            return query.find();
        }
    }
}
