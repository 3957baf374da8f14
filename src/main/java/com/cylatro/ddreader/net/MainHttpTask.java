package com.cylatro.ddreader.net;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the four store pages while the splash shows and keeps them by name, so the store's first
 * load needs no wait. StoreBook* = /book/store, StoreComic* = /comic/home-stock; *Man = channel 1,
 * *WoMan = channel 2.
 */
public class MainHttpTask {
    private static final String[] NAMES = {"StoreBookMan", "StoreBookWoMan", "StoreComicMan", "StoreComicWoMan"};
    private static MainHttpTask instance;
    private final Map<String, String> results = new HashMap<>();
    // Callers waiting for a request that is on its way, by name.
    private final Map<String, List<GetHttpData>> pending = new HashMap<>();

    public static synchronized MainHttpTask getInstance() {
        if (instance == null) {
            instance = new MainHttpTask();
        }
        return instance;
    }

    public void InitHttpData(Activity activity) {
        for (String name : NAMES) {
            if (!pending.containsKey(name)) {
                request(activity, name);
            }
        }
    }

    /**
     * Answers from the loaded page, or waits for its request. A failed request hands on nothing.
     */
    public void getResultString(Activity activity, String name, GetHttpData getHttpData) {
        String result = results.get(name);
        if (result != null) {
            getHttpData.getHttpData(result);
            return;
        }
        List<GetHttpData> waiting = pending.get(name);
        if (waiting == null) {
            waiting = request(activity, name);
        }
        waiting.add(getHttpData);
    }

    private List<GetHttpData> request(Activity activity, final String name) {
        final List<GetHttpData> waiting = new ArrayList<>();
        pending.put(name, waiting);
        ReaderParams readerParams = new ReaderParams(activity);
        readerParams.putExtraParams("channel_id", name.endsWith("WoMan") ? 2 : 1);
        String path = name.startsWith("StoreBook") ? "/book/store" : "/comic/home-stock";
        HttpUtils.getInstance(activity).sendRequestRequestParams(path, readerParams.generateParamsJson(), true, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                pending.remove(name);
                results.put(name, info);
                for (GetHttpData getHttpData : waiting) {
                    getHttpData.getHttpData(info);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                pending.remove(name);
            }
        });
        return waiting;
    }

    public interface GetHttpData {
        void getHttpData(String result);
    }
}
