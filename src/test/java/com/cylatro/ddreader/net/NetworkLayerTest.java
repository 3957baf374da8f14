/*
 * Exercises the app's network layer against the local API server in AppTestRunner.api: choosing a
 * base URL from a list, the parameters and login fields a request carries, how errors are
 * delivered, and the store-page preload and cache in MainHttpTask. Each test starts asynchronous
 * work and polls with waitFor, which sleeps briefly and drains the main looper so that callbacks
 * posted there can run. The callbacks fill the answers and errors lists, and the tests compare
 * these with the server's request log through count and last. Constant.BASE_URLS and BASE_URL are
 * static, so restoreServer resets them after every test.
 */
package com.cylatro.ddreader.net;

import android.app.Activity;
import android.os.Looper;

import com.cylatro.ddreader.AppTestRunner;
import com.cylatro.ddreader.base.BWNApplication;
import com.cylatro.ddreader.constant.Constant;
import com.cylatro.ddreader.stub.ApiServer;
import com.cylatro.ddreader.ui.utils.LoginUtils;
import com.cylatro.ddreader.utils.UserUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class NetworkLayerTest {
    /** The app with two server addresses, the first of which nothing answers. */
    public static class TwoServersApp extends BWNApplication {
        /**
         * The URL list is set before super.onCreate so that whatever onCreate starts sees both
         * addresses. BASE_URL begins on the dead one, so the test passes only if the app moves it
         * to the live server.
         */
        @Override
        public void onCreate() {
            Constant.BASE_URLS = new String[]{deadUrl(), AppTestRunner.api.url()};
            Constant.BASE_URL = Constant.BASE_URLS[0];
            super.onCreate();
        }
    }

    /**
     * Gets every onResponse payload and the login callback's info, in arrival order, so indexes
     * depend on the order of calls.
     */
    private final List<String> answers = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @After
    public void restoreServer() {
        // The property is split on commas: "a,b" gives two URLs, and the first becomes BASE_URL
        // again.
        Constant.BASE_URLS = System.getProperty("ddreader.server").split(",");
        Constant.BASE_URL = Constant.BASE_URLS[0];
    }

    @Test
    @Config(application = TwoServersApp.class)
    public void theAppTakesTheFirstServerThatAnswers() throws Exception {
        // Up to 250 rounds of about 20 ms each for the app to replace the dead first address with
        // the server's URL.
        waitFor(() -> Constant.BASE_URL.equals(AppTestRunner.api.url()));
    }

    @Test
    public void aRequestCarriesItsParamsAndTheLoginAndGetsData() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The login callback also adds to answers, so the comic reply that follows ends up at
        // index 1.
        new LoginUtils(activity).deviceUserLogin(true, info -> answers.add(info));
        waitFor(() -> UserUtils.isLogin(activity) && answers.size() == 1);

        ReaderParams params = new ReaderParams(activity);
        params.putExtraParams("comic_id", 101L);
        HttpUtils.getInstance(activity).sendRequestRequestParams("/comic/info", params.generateParamsJson(), false, listener());
        waitFor(() -> answers.size() == 2);

        // last returns the most recent logged hit for this path. The server sees parameters as
        // text, so the long 101 is compared as "101", and udid and token must equal what the login
        // stored.
        ApiServer.Hit hit = last("/comic/info");
        assertEquals("101", hit.param("comic_id"));
        assertEquals(UserUtils.getUdid(activity), hit.param("udid"));
        assertEquals(UserUtils.getToken(activity), hit.param("token"));
        assertEquals("2", hit.param("osType"));
        assertEquals("1", hit.param("product"));
        // The reply is parsed with the app's own Gson. The cover must come back as an absolute URL
        // on the server's address.
        JsonObject comic = HttpUtils.getGson().fromJson(answers.get(1), JsonObject.class).getAsJsonObject("comic");
        assertEquals("星海旅人", comic.get("name").getAsString());
        assertEquals(AppTestRunner.api.url() + "/image/cover1.png", comic.get("vertical_cover").getAsString());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void serverErrorsAndAnUnreachableServerReachOnErrorResponse() throws Exception {
        // Comic 999 makes the server answer with an error message, which must reach
        // onErrorResponse unchanged.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderParams params = new ReaderParams(activity);
        params.putExtraParams("comic_id", 999L);
        HttpUtils.getInstance(activity).sendRequestRequestParams("/comic/info", params.generateParamsJson(), false, listener());
        waitFor(() -> errors.size() == 1);
        assertEquals("没有这部作品", errors.get(0));

        // A port with no listener makes the connection fail, and the listener gets "nonet".
        // restoreServer puts BASE_URL back afterwards.
        Constant.BASE_URL = deadUrl();
        HttpUtils.getInstance(activity).sendRequestRequestParams("/comic/info", params.generateParamsJson(), false, listener());
        waitFor(() -> errors.size() == 2);
        assertEquals("nonet", errors.get(1));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void storePagesComeFromThePreloadOrFromTheNetwork() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainHttpTask.GetHttpData into = answers::add;
        // The request log may hold hits from earlier tests, so this baseline lets the test count
        // only its own requests.
        int stocks = count("/comic/home-stock");
        MainHttpTask.getInstance().InitHttpData(activity);
        MainHttpTask.getInstance().getResultString(activity, "StoreComicMan", into);    // waits for the preload
        // The preload asks for home-stock exactly twice and for book/store at least once before
        // the first page is answered.
        waitFor(() -> answers.size() == 1 && count("/book/store") > 0 && count("/comic/home-stock") == stocks + 2);
        // A second drain after a pause checks that no extra home-stock request arrives late.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(stocks + 2, count("/comic/home-stock"));

        MainHttpTask.getInstance().getResultString(activity, "StoreComicWoMan", into);  // from the cache, at once
        assertEquals(2, answers.size());
        assertEquals(stocks + 2, count("/comic/home-stock"));
        assertTrue(answers.get(0).contains("星海旅人") && answers.get(1).contains("花信风"));

        // A new instance, not getInstance(), has nothing cached, so this page goes to /book/store
        // with channel_id 2.
        new MainHttpTask().getResultString(activity, "StoreBookWoMan", into);          // empty cache: network
        waitFor(() -> answers.size() == 3);
        assertEquals("2", last("/book/store").param("channel_id"));
        assertTrue(answers.get(2).contains("她的星期天"));
    }

    /**
     * Both callbacks assert they run on the main thread, so HttpUtils must post results there.
     * They only run while waitFor drains the looper.
     */
    private HttpUtils.ResponseListener listener() {
        return new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                answers.add(info);
            }

            @Override
            public void onErrorResponse(String error) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                errors.add(error);
            }
        };
    }

    /**
     * Binds an ephemeral loopback port, reads its number and closes the socket when the try ends,
     * so the returned URL names a port with no listener. IOException is rethrown unchecked so
     * onCreate can call this.
     */
    private static String deadUrl() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(String path) {
        int n = 0;
        for (ApiServer.Hit hit : AppTestRunner.api.requests()) {
            n += hit.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /**
     * Overwrites on each match, so the latest hit wins. Returns null if no hit matches.
     */
    private static ApiServer.Hit last(String path) {
        ApiServer.Hit last = null;
        for (ApiServer.Hit hit : AppTestRunner.api.requests()) {
            last = hit.path.equals(path) ? hit : last;
        }
        return last;
    }

    /**
     * At most 250 rounds of a 20 ms sleep plus a looper drain, about 5 s, and it stops early once
     * the condition holds. The last check fails the test if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
