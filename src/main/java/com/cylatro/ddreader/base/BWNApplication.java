/*
 * Sets up the app process at start: a background thread probes candidate server base URLs while
 * the ad SDK, a crash handler, the ObjectBox store and the analytics and share SDKs are
 * initialised in turn. The instance is published through a static field so other code can reach
 * the context and the box store. Push registration creates a notification channel, registers with
 * the push service and reports the resulting device id to the server, only logging the outcome.
 */
package com.cylatro.ddreader.base;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import cn.com.ad4.quad.ad.QUAD;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cylatro.ddreader.MyObjectBox;
import com.cylatro.ddreader.constant.Constant;
import com.cylatro.ddreader.net.OkHttp3;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.net.ResultCallback;
import com.cylatro.ddreader.ui.bwad.TTAdManagerHolder;
import com.cylatro.ddreader.ui.utils.Cockroach;
import com.cylatro.ddreader.ui.utils.MyToash;
import com.cylatro.ddreader.utils.ShareUitls;
import com.cylatro.ddreader.utils.UserUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import io.objectbox.BoxStore;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Request;

public class BWNApplication extends Application {
    /**
     * Assigned in onCreate and null before that, so code running earlier cannot rely on it.
     */
    public static BWNApplication applicationContext;
    public BoxStore boxStore;

    public BoxStore getBoxStore() {
        return this.boxStore;
    }

    public void setBoxStore(BoxStore boxStore) {
        this.boxStore = boxStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started first so URL probing overlaps the rest of startup; the thread only writes
        // Constant.BASE_URL, so it does not need applicationContext yet.
        setClient();
        // Must be set before the box store is built, because the builder is given this field as
        // its Android context.
        applicationContext = this;
        QUAD.initSdk(this, "YOUR_QUAD_APP_ID", true, -1.0f, -1.0f);
        // Catches Exception and Error alike, so a failure in any step skips the steps after it
        // with no report; if the store build throws, boxStore stays null and the analytics SDK is
        // not initialised.
        try {
            Cockroach.install(new Cockroach.ExceptionHandler() {
                @Override
                public void handlerException(Thread thread, Throwable e) {
                }
            });
            this.boxStore = MyObjectBox.builder().androidContext(applicationContext).build();
            initUM();
        } catch (Exception | Error e) {
        }
    }

    private void initTTAD() {
        TTAdManagerHolder.init(applicationContext);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, so on older versions this method does
            // nothing.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id must match the one used when posting notifications.
            NotificationChannel notificationChannel = new NotificationChannel("com.mh36.app", "notification channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("notification description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Android reads the pattern as alternating wait and vibrate durations in milliseconds,
            // starting with a wait: wait 100, vibrate 200, wait 300, and so on.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void initCloudChannel(Context context) {
        // The channel is created before the push service starts, so it already exists when
        // notifications arrive.
        createNotificationChannel();
        PushServiceFactory.init(context);
        PushServiceFactory.getCloudPushService().register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
                // The id is saved before the emptiness check, so an empty id still overwrites any
                // token saved earlier.
                ShareUitls.putString(BWNApplication.this, "PUSH_TOKEN", deviceId);
                if (TextUtils.isEmpty(deviceId)) {
                    return;
                }
                ReaderParams readerParams = new ReaderParams(BWNApplication.this.getBaseContext());
                readerParams.putExtraParams("device_id", deviceId);
                // The server reply and any failure are only logged; nothing is retried or stored.
                OkHttp3.getInstance(BWNApplication.this.getBaseContext()).postAsyncHttp("/user/sync-device", readerParams.generateParamsJson(), new ResultCallback() {
                    @Override
                    public void onResponse(String response) {
                        MyToash.Log("onNotification", response);
                    }

                    @Override
                    public void onFailure(Request request, Exception exc) {
                        MyToash.Log("onNotification", exc.getMessage());
                    }
                });
            }

            // On registration failure no token is saved and nothing is sent to the server.
            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Returns true only for a status from 100 to 399; redirects are followed first, so a final 3xx
     * is rare. Connect and read each wait up to timeoutMillis.
     */
    private Boolean checkUrl(String url, int timeoutMillis) {
        try {
            // A malformed URL or a failure to open the connection reaches the outer catch and also
            // yields false.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setConnectTimeout(timeoutMillis);
            httpURLConnection.setReadTimeout(timeoutMillis);
            try {
                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode < 100 || responseCode >= 400) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every path, including both returns above.
                httpURLConnection.disconnect();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    // Picks the first reachable base URL in the background.
    private void setClient() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Tries URLs in list order and stops at the first that answers; with 1000 ms for
                // connect and for read, a dead URL can cost about two seconds. If the first fails
                // and the second returns 200, BASE_URL becomes the second; if none answer,
                // BASE_URL keeps its earlier value, which requests sent before the loop ends also
                // use.
                for (String baseUrl : Constant.BASE_URLS) {
                    if (BWNApplication.this.checkUrl(baseUrl, 1000)) {
                        Constant.BASE_URL = baseUrl;
                        return;
                    }
                }
            }
        }).start();
    }

    private void initUM() {
        // Passes the distribution channel name from UserUtils to the analytics SDK; the share keys
        // below are registered only when the matching Constant flag is on.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", UserUtils.getChannelName(this), 1, "");
        if (Constant.USE_WEIXIN) {
            PlatformConfig.setWeixin("xxxx", "xxxx");
        }
        if (Constant.USE_QQ) {
            PlatformConfig.setQQZone("xxxx", "xxxx");
        }
    }
}
