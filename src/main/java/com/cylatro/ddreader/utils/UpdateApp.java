package com.cylatro.ddreader.utils;

import android.app.Activity;

import com.cylatro.ddreader.model.AppUpdate;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.google.gson.JsonParseException;

/**
 * The start-up checks: the switch check (/service/check-switch) and the update data
 * (/service/app-update: currency names and start page). Each always ends in one call of Next on
 * the main thread: status is the server's answer (the data JSON) or the error message, and
 * appUpdate is null unless the update data was read.
 */
public class UpdateApp {

    public interface UpdateAppInterface {
        void Next(String status, AppUpdate appUpdate);
    }

    private Activity activity;

    public UpdateApp(Activity activity) {
        this.activity = activity;
    }

    public void getCheck_switch(UpdateAppInterface updateAppInterface) {
        request("/service/check-switch", false, updateAppInterface);
    }

    public void getRequestData(UpdateAppInterface updateAppInterface) {
        request("/service/app-update", true, updateAppInterface);
    }

    private void request(String path, final boolean readUpdate, final UpdateAppInterface updateAppInterface) {
        ReaderParams params = new ReaderParams(activity);
        HttpUtils.getInstance(activity).sendRequestRequestParams(path, params.generateParamsJson(), false, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                AppUpdate appUpdate = null;
                if (readUpdate) {
                    try {
                        appUpdate = HttpUtils.getGson().fromJson(info, AppUpdate.class);
                    } catch (JsonParseException e) {
                    }
                }
                updateAppInterface.Next(info, appUpdate);
            }

            @Override
            public void onErrorResponse(String error) {
                updateAppInterface.Next(error, null);
            }
        });
    }
}
