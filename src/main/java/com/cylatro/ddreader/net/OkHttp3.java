/*
 * Sends a JSON body by POST to Constant.BASE_URL plus a path on OkHttp's worker threads, then
 * re-posts the outcome to the main looper through one Handler, so both ResultCallback methods
 * always run on the main thread. One shared instance holds one OkHttpClient. A connection failure,
 * a non-2xx status and an error while reading the body all reach onFailure. Only a 2xx reply whose
 * body was read reaches onResponse, with the body text.
 */
package com.cylatro.ddreader.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cylatro.ddreader.constant.Constant;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON bodies to {@link Constant#BASE_URL} and hands the raw answer back on the main thread.
 */
public class OkHttp3 {
    /**
     * The content type of every request body; charset utf-8 makes RequestBody.create encode the
     * string as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily under the class lock in getInstance, so concurrent callers share one object;
     * the Context argument there is not used.
     */
    private static OkHttp3 instance;
    /**
     * One client for all calls lets OkHttp reuse its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper: results that arrive on OkHttp's worker threads are handed back
     * through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttp3 getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttp3();
        }
        return instance;
    }

    public void postAsyncHttp(String path, String json, final ResultCallback callback) {
        // The path is joined to BASE_URL with no separator added, e.g. "/comment/list" as the
        // callers pass it.
        final Request request = new Request.Builder().url(Constant.BASE_URL + path).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Exception error = null;
                String body = null;
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body here on the worker thread and can throw
                        // IOException, which becomes the failure below.
                        body = response.body().string();
                    } else {
                        // The server answered, so this is not a connection failure.
                        error = new Exception("HTTP " + response.code());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    // Closing in finally releases the connection whether the body was read, the
                    // status failed or the read threw.
                    response.close();
                }
                // Copied into finals so the Runnable can capture them; a non-null failure decides
                // that onFailure runs instead of onResponse.
                final String result = body;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onResponse(result);
                        } else {
                            callback.onFailure(request, failure);
                        }
                    }
                });
            }
        });
    }
}
