package com.cylatro.ddreader.ui.utils;

import android.app.Activity;

import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.utils.UserUtils;

/**
 * Logs this device in as an anonymous user (/user/device-login, which knows the device by the
 * udid every request carries).
 */
public class LoginUtils {

    public interface SignSuccess {
        void success(String info);
    }

    private static class DeviceLogin {
        String uid;
        String token;
        String nickname;
    }

    private Activity activity;

    public LoginUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * On success the user is saved (UserUtils.isLogin turns true) and signSuccess gets the
     * server's answer. A failure is shown to the user and signSuccess is not called. flag goes
     * with the request.
     */
    public void deviceUserLogin(boolean flag, final SignSuccess signSuccess) {
        ReaderParams params = new ReaderParams(activity);
        HttpUtils.getInstance(activity).sendRequestRequestParams("/user/device-login", params.generateParamsJson(), flag, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                DeviceLogin login = HttpUtils.getGson().fromJson(info, DeviceLogin.class);
                UserUtils.saveLogin(activity, login.uid, login.token, login.nickname);
                signSuccess.success(info);
            }

            @Override
            public void onErrorResponse(String error) {
                MyToash.ToashError(activity, error);
            }
        });
    }
}
