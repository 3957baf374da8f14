package com.cylatro.ddreader.net;

import okhttp3.Request;

/**
 * Answer of an {@link OkHttp3} call, delivered on the main thread.
 */
public interface ResultCallback {
    void onResponse(String response);

    void onFailure(Request request, Exception e);
}
