/*
 * Tests the ad SDK's download-ad click flow in Robolectric against a local JDK HttpServer, which
 * serves the ad JSON, the click lookup, the APK and the report URLs and records every request path
 * in hits. Each test loads an ad through the loader factory, clicks it, runs the DownloadService
 * start that the click asked for, and then checks reports, toasts, notifications, started
 * activities and files. The APK response blocks on the release latch until the test counts it
 * down, so the test can inspect the download while it is still in progress. The three tests cover
 * a full download, install and open; a refused download on a mobile network after the user
 * confirms; and a denied storage permission.
 */
package cn.com.ad4.stat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.cylatro.ddreader.AppTestRunner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import cn.com.ad4.quad.base.AdLoaderFactory;
import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.stat.download.service.DownloadService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: a download ad's click downloads the APK through DownloadService, installs it and reports each step. */
@RunWith(AppTestRunner.class)
public class AdDownloadTest {
    /**
     * Package name used in the ad JSON, in the downloaded file names and for the package that the
     * test installs later.
     */
    private static final String PKG = "com.example.adapp";
    /**
     * Filled with 7s in setUp; it is served as the APK body and compared byte for byte with the
     * file written to external storage.
     */
    private final byte[] apk = new byte[50000];
    /**
     * Appended by server pool threads while the test thread reads it, so it is a synchronized
     * list, and reports() locks it while iterating.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    /**
     * One-shot gate for the /app.apk response; once counted down, every later APK request answers
     * at once.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Volatile because handler threads read it; when true, the APK request gets a 404 with an
     * empty body.
     */
    private volatile boolean refuse;
    /**
     * Body returned for /ad/get, set by clickAd before each load.
     */
    private String ad;
    private HttpServer server;
    private String base;
    private Application app;
    private Activity activity;

    /**
     * Order matters: the SDK's cached directory is cleared and the server address is published
     * before the activity or any ad load uses them.
     */
    @Before
    public void setUp() throws Exception {
        // each test has a new external storage dir; forget the one the SDK cached in an earlier test
        Field cached = Class.forName("cn.com.ad4.quad.base.AdRequestHelper").getDeclaredField("downloadDir");
        // The field is static, so it is read and written with a null receiver.
        cached.setAccessible(true);
        cached.set(null, null);
        Arrays.fill(apk, (byte) 7);
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // A cached pool keeps a handler that is blocked on the APK from stalling report and click
        // requests on other threads.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points the ad SDK at this server; tearDown restores the runner's shared ad server URL.
        System.setProperty("quad.server", base);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Frees any handler still waiting on the latch, so stopping the server does not leave pool
        // threads blocked.
        release.countDown();
        server.stop(0);
        System.setProperty("quad.server", AppTestRunner.ad.url());
    }

    /**
     * Routes by URI: /ad/get is matched by prefix because it carries a query, /click returns a
     * download link to /app.apk with click id CLK7, and any other path (reports under /r/, the
     * image) gets 200 with no body.
     */
    private void handle(HttpExchange ex) throws IOException {
        String uri = ex.getRequestURI().toString();
        hits.add(uri);
        byte[] body = new byte[0];
        int code = 200;
        if (uri.startsWith("/ad/get")) {
            body = ad.getBytes("UTF-8");
        } else if (uri.equals("/click")) {
            body = ("{\"ret\":0,\"data\":{\"dstlink\":\"" + base + "/app.apk\",\"clickid\":\"CLK7\"}}").getBytes("UTF-8");
        } else if (uri.equals("/app.apk")) {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            code = refuse ? 404 : 200;
            body = refuse ? body : apk;
        }
        // For HttpServer, -1 means no body, so empty bodies are sent as -1 rather than 0, which
        // would start a chunked response.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** An API ad of action_type 1; with a req_download_url the click asks the server for the link and click id. */
    private String adJson(boolean viaClickUrl) {
        String r = base + "/r/";
        return "{\"code\":200,\"ads\":[{\"action_type\":1,\"image_url\":[\"" + base + "/img.png\"],\"title\":\"Ad\","
                + "\"package_name\":\"" + PKG + "\",\"landing_url\":\"" + base + "/app.apk\","
                + (viaClickUrl ? "\"req_download_url\":\"" + base + "/click\"," : "")
                + "\"app_downstart_report\":[\"" + r + "downstart?c=__CLICK_ID__\"],"
                + "\"app_downend_report\":[\"" + r + "downend?c=__CLICK_ID__\"],"
                + "\"app_installstart_report\":[\"" + r + "installstart?c=__CLICK_ID__\"],"
                + "\"app_installend_report\":[\"" + r + "installend?c=__CLICK_ID__\"],"
                + "\"app_open_report\":[\"" + r + "open?c=__CLICK_ID__\"]}]}";
    }

    /**
     * Sets a connected active network of the given type; Wi-Fi lets the download start directly,
     * while mobile makes the SDK show a confirmation dialog first.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls up to 600 times at 20 ms, about 12 s, and idles the main looper on each pass so posted
     * main-thread work such as toasts runs; a failed wait lists every request seen.
     */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("waiting for " + what + ", requests " + hits, condition.getAsBoolean());
    }

    /** Loads the native ad as the reader does (AdLoaderFactory) and clicks it. */
    private void clickAd(boolean viaClickUrl) throws InterruptedException {
        ad = adJson(viaClickUrl);
        // One-element array so the anonymous listener can hand the ad back to this method.
        QuadNativeAd[] loaded = new QuadNativeAd[1];
        AdLoaderFactory.getNativeAdLoader(activity, "pid1", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {
                loaded[0] = quadNativeAd;
            }

            // A failed load is ignored here; the wait below then times out and reports the
            // requests made.
            @Override
            public void onAdLoadFailed(int code, String msg) {
            }
        }).loadAds();
        waitFor("ad loaded", () -> loaded[0] != null);
        loaded[0].onAdClick(activity, new View(activity), "1", "2", "3", "4", "5", "6", "7", "8", "100", "200");
    }

    /** The DownloadService start that the click's worker thread asks for, run as Android would run it. */
    private DownloadService runStartedService() throws InterruptedException {
        // getNextStartedService consumes the queue, so any other service intents are dropped while
        // searching for the DownloadService one.
        Intent[] started = new Intent[1];
        waitFor("DownloadService started", () -> {
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null && i.getComponent().getClassName().equals(DownloadService.class.getName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        // Robolectric does not run started services itself, so the service is built with the
        // captured intent and given onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1).get();
    }

    /**
     * Copies the report paths under the list's lock, in arrival order.
     */
    private List<String> reports() {
        List<String> r = new ArrayList<>();
        synchronized (hits) {
            for (String h : hits) {
                if (h.startsWith("/r/")) {
                    r.add(h);
                }
            }
        }
        return r;
    }

    @Test
    public void downloadAdClickDownloadsInstallsAndReportsEachStep() throws Exception {
        PackageManager pm = app.getPackageManager();
        // The stat service class must be declared in the app's manifest.
        assertNotNull(pm.getServiceInfo(new ComponentName(app, BiyiStatService.class), 0));
        ShadowPackageManager spm = shadowOf(pm);
        // Allows the install step, which the test later expects as a started ACTION_VIEW activity.
        spm.setCanRequestPackageInstalls(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_WIFI);
        clickAd(true);
        runStartedService();
        waitFor("download start report", () -> reports().size() == 1);
        // Only the start report is sent while the APK is held back, and CLK7 from /click has
        // replaced the placeholder.
        assertEquals(Arrays.asList("/r/downstart?c=CLK7"), reports());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("正在下载", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PKG + ".apk", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shown.get(0).extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        // Lets the held APK response finish so the download can complete.
        release.countDown();
        waitFor("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cylatro.ddreader.fileprovider", install.getData().getAuthority());
        File dir = new File(Environment.getExternalStorageDirectory(), "GDTDOWNLOAD");
        File apkFile = new File(dir, PKG + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
        // Only the final file name remains; the temp-prefixed file is gone.
        assertFalse(new File(dir, "temp" + PKG + ".apk").exists());
        // The progress notification is cleared once the download finishes.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        waitFor("download end and install start reports", () -> reports().size() == 3);
        // DownloadService fires these two together, each on its own thread
        assertEquals(new HashSet<>(Arrays.asList("/r/downend?c=CLK7", "/r/installstart?c=CLK7")),
                new HashSet<>(reports().subList(1, 3)));

        // the first install check (after 3 s) finds the package missing; once installed, the next one reports
        Thread.sleep(3500);
        // After 3.5 s the package is still not installed, so no install-end report has been sent.
        assertEquals(3, reports().size());
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // Installs the package and gives it a launcher activity, so the later install check
        // succeeds and the second click can resolve an activity to open.
        spm.setPackageArchiveInfo(apkFile.getAbsolutePath(), info);
        spm.installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, launcher);
        waitFor("install end report", () -> reports().size() == 4);
        assertEquals("/r/installend?c=CLK7", reports().get(3));

        // clicked again, the installed app is opened instead of downloading
        clickAd(true);
        runStartedService();
        waitFor("app opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        waitFor("open report", () -> reports().size() == 5);
        assertEquals("/r/open?c=CLK7", reports().get(4));
        // The APK was fetched only once, so the second click opened the app without downloading
        // again.
        assertEquals(1, Collections.frequency(hits, "/app.apk"));
    }

    @Test
    public void refusedDownloadReportsFailureAndNoEnd() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_MOBILE);
        // The 404 is sent at once because the latch is released before the click.
        refuse = true;
        release.countDown();
        clickAd(false);
        // not on Wi-Fi: the download waits for the user's consent
        waitFor("confirmation dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Nothing is downloaded until the dialog is confirmed.
        assertFalse(hits.contains("/app.apk"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runStartedService();
        waitFor("failure toast", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hits.contains("/app.apk"));
        waitFor("download start report", () -> reports().size() == 1);
        // Gives any later report time to arrive, so the exact-list check below would see it.
        Thread.sleep(300);
        // With no click lookup, the placeholder stays in the start report.
        assertEquals(Arrays.asList("/r/downstart?c=__CLICK_ID__"), reports());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A refused download leaves no APK under the final name.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "GDTDOWNLOAD/" + PKG + ".apk").exists());
    }

    @Test
    public void deniedStoragePermissionStopsBeforeDownloading() throws Exception {
        // Storage permission is not granted here; Wi-Fi avoids the confirmation dialog, so the
        // service goes straight to the permission check.
        network(ConnectivityManager.TYPE_WIFI);
        clickAd(false);
        runStartedService();
        // The service starts ADActivity with type 0 to ask for the permission.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(ADActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(0, ask.getIntExtra("type", -1));
        // setup() runs the lifecycle in which the activity makes its permission request.
        ADActivity adActivity = Robolectric.buildActivity(ADActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(adActivity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        adActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(adActivity.isFinishing());
        assertEquals("您已禁止授权存储权限,请获取后下载", ShadowToast.getTextOfLatestToast());
        // Waits and idles the looper so any work queued after the denial would have run before the
        // checks below.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(hits.contains("/app.apk"));
        assertTrue(reports().isEmpty());
    }
}
