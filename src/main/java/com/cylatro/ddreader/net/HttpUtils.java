package com.cylatro.ddreader.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Request;

/**
 * Calls the app's server. Every answer is the envelope {"code", "msg", "data"}: code 0 hands
 * data (as a JSON string) to onResponse, any other code hands msg to onErrorResponse. A failed
 * connection gives onErrorResponse("nonet"). Both arrive on the main thread.
 */
public class HttpUtils {
    private static HttpUtils instance;
    private static final Gson gson = new Gson();
    private final OkHttp3 okHttp3;

    private HttpUtils(Context context) {
        okHttp3 = OkHttp3.getInstance(context);
    }

    public static synchronized HttpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new HttpUtils(context);
        }
        return instance;
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Posts paramsJson to Constant.BASE_URL + path. The boolean is passed by every caller, but
     * nothing shows what it selects; it changes nothing here.
     */
    public void sendRequestRequestParams(String path, String paramsJson, boolean flag, final ResponseListener listener) {
        okHttp3.postAsyncHttp(path, paramsJson, new ResultCallback() {
            @Override
            public void onResponse(String response) {
                JsonObject envelope = null;
                try {
                    envelope = gson.fromJson(response, JsonObject.class);
                } catch (JsonParseException | ClassCastException e) {
                }
                if (envelope == null) {
                    listener.onErrorResponse("bad response");
                    return;
                }
                JsonElement code = envelope.get("code");
                if (code != null && code.getAsInt() == 0) {
                    JsonElement data = envelope.get("data");
                    listener.onResponse(data == null || data.isJsonNull() ? "{}" : data.toString());
                } else {
                    JsonElement msg = envelope.get("msg");
                    listener.onErrorResponse(msg == null || msg.isJsonNull() ? "" : msg.getAsString());
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                listener.onErrorResponse(e instanceof IOException ? "nonet" : e.getMessage());
            }
        });
    }

    public interface ResponseListener {
        void onResponse(String info);

        void onErrorResponse(String error);
    }
}
