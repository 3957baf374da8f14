package com.cylatro.ddreader.model;

import android.app.Activity;

import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;

/**
 * The reading history, kept per user by the server.
 */
public class ComicReadHistory {
    /**
     * Logs that the user read chapterId of comicId (/comic/read-log). fromReadHistory tells that
     * the reader was opened from the history; the chapter is logged either way.
     */
    public static void addReadHistory(boolean fromReadHistory, Activity activity, long comicId, long chapterId) {
        ReaderParams params = new ReaderParams(activity);
        params.putExtraParams("comic_id", comicId);
        params.putExtraParams("chapter_id", chapterId);
        HttpUtils.getInstance(activity).sendRequestRequestParams("/comic/read-log", params.generateParamsJson(), false, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
            }

            @Override
            public void onErrorResponse(String error) {
            }
        });
    }
}
