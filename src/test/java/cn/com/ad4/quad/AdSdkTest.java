/*
 * Drives the ad SDK's loaders against the AdServer stub under Robolectric. Each test loads through
 * AdLoaderFactory with a listener from rec, which sorts callbacks into ads and events. It then
 * taps, clicks or dismisses the ad views and checks both the callback order and the reports the
 * server received, such as /r/<report>/<pid>, /dl/<pid> and /ad/get. Replies arrive
 * asynchronously, so waitFor polls a condition while running the main looper, and waitHits also
 * asserts exact report counts.
 */
package cn.com.ad4.quad;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.SystemClock;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.cylatro.ddreader.AppTestRunner;
import com.cylatro.ddreader.stub.AdServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.function.BooleanSupplier;

import cn.com.ad4.quad.ad.QUAD;
import cn.com.ad4.quad.base.QuadADSize;
import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.base.QuadNativeUnifiedAd;
import cn.com.ad4.quad.base.AdLoaderFactory;
import cn.com.ad4.quad.listener.*;
import cn.com.ad4.quad.loader.QuadRewardVideoAdLoader;
import cn.com.ad4.quad.view.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's jobs as a caller runs them (loaders from AdLoaderFactory under the app's name `a`) against AdServer. */
@RunWith(AppTestRunner.class)
public class AdSdkTest {
    /**
     * Passed in this order as the ten coordinate and time arguments of onAdClick: the click report
     * reads dx=10 from XY[0], auy=221 from XY[7] and t1=1100 from XY[9], and the landing URL ends
     * with XY[6] through XY[9].
     */
    private static final String[] XY = {"10", "20", "11", "21", "110", "220", "111", "221", "1000", "1100"};
    private final AdServer server = AppTestRunner.ad;
    /**
     * Filled by the rec proxies: loaded ad objects go to ads, every other callback goes to events
     * as text.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Object> ads = new ArrayList<>();
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        // Ad views are added to root so they are attached to a window before show reports and taps
        // are checked.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @Test
    public void initThenNativeAdLoadsShowsClicksAndOpensItsLandingPageOrDeepLink() throws Exception {
        AdLoaderFactory.getNativeAdLoader(activity, "native-image", rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        AdServer.Hit request = last("/ad/get/test");
        // The slot id and app key must both reach the ad request.
        assertEquals("native-image YOUR_QUAD_APP_ID", request.get("pid") + " " + request.get("appkey"));
        assertEquals(QUAD.Oaid, request.get("device.oaid"));
        QuadNativeAd ad = (QuadNativeAd) ads.get(0);
        JSONObject content = ad.getContent();
        assertEquals(server.url() + "/image/ad.png", content.getJSONArray("contentimg").getString(0));
        assertEquals("星海旅人 全本免费读 640x320 查看详情", content.getString("title") + " " + content.getInt("w") + "x" + content.getInt("h") + " " + content.getString("btntext"));
        reported("native-image", "load");

        ImageView view = new ImageView(activity);
        // Shown twice, but reported("native-image", "show") later demands exactly one show report.
        ad.onAdShowed(view);
        ad.onAdShowed(view);
        click(ad, view);
        waitHits("/r/click/native-image", 1);
        AdServer.Hit click = last("/r/click/native-image");
        assertEquals("10 221 1100", click.get("dx") + " " + click.get("auy") + " " + click.get("t1"));
        Dialog landing = ShadowDialog.getLatestDialog();
        // The landing dialog's WebView carries id 6.
        WebView page = landing.findViewById(6);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/landing/native-image?"));
        // The landing URL carries the click arguments: XY[6] through XY[9] give aux=111, auy=221,
        // t0=1000 and t1=1100.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("aux=111&auy=221&t0=1000&t1=1100"));
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        // an intent: link on the landing page opens the app it names
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://read/101#Intent;scheme=xinghai;end");
        assertEquals(Uri.parse("xinghai://read/101"), shadowOf(activity).getNextStartedActivity().getData());
        // Back must close the landing dialog itself, not just its page history.
        landing.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse("back closes the landing page", landing.isShowing());
        reported("native-image", "show");

        // With an app now resolving the deep link, the second click opens it instead of the
        // landing page, and the click report count stays at 1.
        Intent open = installApp("xinghai://read/101");
        click(ad, view);
        waitHits("/r/deeplink/native-image", 1);
        assertEquals(open.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals("click reported once", 1, server.hits("/r/click/native-image").size());
    }

    @Test
    public void nativeDownloadAdFetchesItsDownloadOrOpensTheInstalledApp() throws Exception {
        AdLoaderFactory.getNativeAdLoader(activity, "native-app", rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        QuadNativeAd ad = (QuadNativeAd) ads.get(0);
        assertEquals("立即下载", ad.getContent().getString("btntext"));
        // A download ad needs no view: the click alone fetches its download data, and t1 again
        // comes from XY[9].
        click(ad, null);
        waitHits("/dl/native-app", 1);
        assertEquals("1100", last("/dl/native-app").get("t1"));
        // not on wifi: the SDK asks first, from its own looper thread
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).hasOnClickListeners());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent started = downloadStarted();
        assertEquals(server.url() + "/apk/com.example.jianyucha.apk", started.getStringExtra("downloadurl"));
        // The click id begins with the slot id and a dash.
        assertTrue(started.getStringExtra("clickid").startsWith("native-app-"));

        Intent open = installApp("jianyucha://open/home");
        click(ad, null);
        waitHits("/r/deeplink/native-app", 1);
        assertEquals(open.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // a download reply without data (an error) starts nothing and crashes no thread, in either loader
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any thread that dies on an uncaught exception is recorded here instead of ending the
        // run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            AdLoaderFactory.getNativeAdLoader(activity, "native-nodata", rec("")).loadAds();
            AdLoaderFactory.getNativeUnifiedAdLoader(activity, "native-nodata", rec("")).loadAds();
            // The earlier native-app ad plus one nodata ad from each loader.
            waitFor(() -> ads.size() == 3);
            // Picks the nodata native ad, not the native-app one loaded first.
            click((QuadNativeAd) ads.stream().filter(o -> o != ad && o instanceof QuadNativeAd).findFirst().get(), null);
            ads.stream().filter(o -> o instanceof QuadNativeUnifiedAd).map(o -> (QuadNativeUnifiedAd) o).findFirst().get()
                    .onAdClick(activity, null, XY[0], XY[1], XY[2], XY[3], XY[4], XY[5], XY[6], XY[7], XY[8], XY[9]);
            waitHits("/dl/native-nodata", 2);
            // Gives the SDK's threads time to handle the empty reply and fail, if they would.
            Thread.sleep(500);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Restored in finally so the handler swap cannot leak into other tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void unifiedVideoAdBindsToItsContainerAndReportsExposureAndClick() throws Exception {
        AdLoaderFactory.getNativeUnifiedAdLoader(activity, "unified-video", rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        QuadNativeUnifiedAd ad = (QuadNativeUnifiedAd) ads.get(0);
        assertEquals(server.url() + "/video/cat.mp4", ad.getContent().getString("video_url"));
        // Routes the ad's exposure and click callbacks into events.
        ad.setQuadNativeAdEventListener(rec(""));
        QuadNativeAdContainer container = new QuadNativeAdContainer(activity);
        ImageView poster = new ImageView(activity);
        container.addView(poster, 200, 100);
        // The poster is the clickable view, so the later tap on it counts as an ad click.
        ad.bindAdToView(activity, container, Collections.singletonList(poster));
        root.addView(container);
        // Running the main looper after attaching is what lets the exposure fire before the tap.
        ShadowLooper.idleMainLooper();
        tap(poster);
        assertEquals(Arrays.asList("onADExposed", "onADClicked"), events);
        reported("unified-video", "load", "show", "click");
        // The click opens a landing dialog that is still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerShowsItsHtmlAndReportsShowAndClick() {
        AdLoaderFactory.getBannerAdLoader(activity, "banner-html", rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        QuadBannerAd banner = (QuadBannerAd) ads.get(0);
        // The banner's HTML sits in a WebView as its first child; tapping that counts as the
        // click.
        WebView web = (WebView) banner.getChildAt(0);
        root.addView(banner);
        ShadowLooper.idleMainLooper();
        tap(web);
        assertEquals(Arrays.asList("onAdShowed", "onAdClick"), events);
        reported("banner-html", "show", "click");
    }

    @Test
    public void splashIsDismissedBySkipOrByClosingItsLandingPage() {
        // Round 0 dismisses the splash by closing the landing page opened from a tap; round 1
        // dismisses it with the control at child 2.
        for (int round = 0; round < 2; round++) {
            AdLoaderFactory.getSplashAdLoader(activity, "splash-image", rec("")).loadAds();
            waitFor(() -> !ads.isEmpty());
            // Removed so the next round waits for a newly loaded splash.
            QuadSplashAd splash = (QuadSplashAd) ads.remove(0);
            root.addView(splash);
            ShadowLooper.idleMainLooper();
            if (round == 0) {
                tap(splash.getChildAt(0));
                ShadowDialog.getLatestDialog().onBackPressed();
                assertEquals(Arrays.asList("onAdShowed", "onAdClick", "onAdDismissed"), events);
            } else {
                splash.getChildAt(2).performClick();
                assertEquals(Arrays.asList("onAdShowed", "onAdDismissed"), events);
            }
            events.clear();
            root.removeView(splash);
        }
        // Each round reports one show, and only round 0 reports a click.
        waitHits("/r/show/splash-image", 2);
        waitHits("/r/click/splash-image", 1);
    }

    @Test
    public void interstitialShowsItsDialogAtTheAdsSizeAndReportsShowClickClose() {
        AdLoaderFactory.getQuadIntersititialAdLoader(activity, "interstitial-image", rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        ((QuadInterstitialAd) ads.get(0)).show();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 300dp in px; at a density of 1.5 this is 450.
        assertEquals((int) (300 * activity.getResources().getDisplayMetrics().density), dialog.getWindow().getAttributes().width);
        // The dialog's layout: child 0 is the ad image that is tapped, and child 2 is the close
        // control.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        tap(layout.getChildAt(0));
        layout.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onAdShowed", "onAdClick", "onAdClosed"), events);
        reported("interstitial-image", "show", "click");
    }

    @Test
    public void rewardVideoPlaysInItsActivityAndReportsEachStep() {
        QuadRewardVideoAdLoader loader = AdLoaderFactory.getQuadRewardVideoAdLoader(activity, "reward-video", rec(""));
        loader.loadAds();
        // onADLoad arrives with no argument, so it lands in events, not ads; its arrival marks the
        // ad as ready.
        waitFor(() -> !events.isEmpty());
        // Showing starts QuadPortraitActivity, which the test then builds by hand from the
        // recorded intent.
        loader.showAD();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuadPortraitActivity.class.getName(), intent.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(QuadPortraitActivity.class, intent).setup().get();
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(server.url() + "/video/reward.mp4", shadowOf(video).getVideoURIString());
        // Simulates the player reaching prepared and then completion, which drive the reward and
        // play reports.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        tap(video);
        player.onBackPressed();
        // The reward comes before onVideoComplete, and the close from back comes last.
        assertEquals(Arrays.asList("onADLoad", "onADShow", "onADExpose", "onReward", "onVideoComplete", "onADClick", "onADClose"), events);
        reported("reward-video", "show", "play_start", "play_end", "click");
    }

    @Test
    public void nativeExpressViewInBothFormsShowsAtItsSizeAndReports() {
        AdLoaderFactory.getNativeViewAdLoader(activity, "view-image", rec("")).loadAds();
        AdLoaderFactory.getNativeViewAdLoader(activity, "view-html", new QuadADSize(300, 100), rec("")).loadAds();
        waitFor(() -> ads.size() == 2);
        for (Object o : ads) {
            QuadNativeView view = (QuadNativeView) o;
            // A native view stays GONE until the caller makes it visible.
            assertEquals(View.GONE, view.getVisibility());
            root.addView(view);
            view.setVisibility(View.VISIBLE);
            ShadowLooper.idleMainLooper();
            tap(view.getChildAt(0));
            // The HTML form renders in a WebView and takes the requested 300dp width; the image
            // form fills its parent.
            boolean sized = view.getChildAt(0) instanceof WebView;
            assertEquals(sized ? (int) (300 * activity.getResources().getDisplayMetrics().density) : ViewGroup.LayoutParams.MATCH_PARENT,
                    view.getLayoutParams().width);
        }
        assertEquals(Arrays.asList("onShowSuccess", "onAdClick", "onShowSuccess", "onAdClick"), events);
        reported("view-image", "show", "click");
        reported("view-html", "show", "click");
    }

    @Test
    public void failureCodeOrNoAdReachesEachLoadersFailureCallback() {
        String pid = "no-such-slot";
        AdLoaderFactory.getNativeAdLoader(activity, pid, rec("native")).loadAds();
        AdLoaderFactory.getNativeAdLoader(activity, "native-none", rec("none")).loadAds();
        AdLoaderFactory.getNativeUnifiedAdLoader(activity, pid, rec("unified")).loadAds();
        AdLoaderFactory.getBannerAdLoader(activity, pid, rec("banner")).loadAds();
        AdLoaderFactory.getSplashAdLoader(activity, pid, rec("splash")).loadAds();
        AdLoaderFactory.getQuadIntersititialAdLoader(activity, pid, rec("interstitial")).loadAds();
        AdLoaderFactory.getQuadRewardVideoAdLoader(activity, pid, rec("reward")).loadAds();
        AdLoaderFactory.getNativeViewAdLoader(activity, pid, rec("view")).loadAds();
        // A valid native slot asked through the native-view loader still fails, with 504.
        AdLoaderFactory.getNativeViewAdLoader(activity, "native-image", rec("view2")).loadAds();
        waitFor(() -> events.size() == 9);
        // Sorted because the loaders reply on their own schedule and in any order.
        Collections.sort(events);
        // 404: no such slot; 0: code 0 with no fallback; 204: the SDK's own "no ad"; 504: not a native-view slot (no ns)
        assertEquals(Arrays.asList("banner onAdFailed 204", "interstitial onAdFailed 204", "native onAdLoadFailed 404",
                "none onAdLoadFailed 0", "reward onError 204", "splash onAdFailed 204", "unified onAdLoadFailed 404",
                "view onAdLoadFailed 504", "view2 onAdLoadFailed 504"), events);
    }

    @Test
    public void fallbackListLoadsTheGdtStandInAndComesBack() throws Exception {
        AdLoaderFactory.getNativeAdLoader(activity, "native-gdt", rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        AdLoaderFactory.getNativeViewAdLoader(activity, "view-gdt", rec("")).loadAds();
        waitFor(() -> ads.size() == 2);
        JSONObject content = ((QuadNativeAd) ads.get(0)).getContent();
        assertEquals("GDT 8863364436303842593", content.getString("title"));
        assertEquals("gdt://1101152570/8863364436303842593/img", content.getJSONArray("contentimg").getString(0));
        QuadNativeView view = (QuadNativeView) ads.get(1);
        root.addView(view);
        view.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper();
        view.getChildAt(0).performClick();
        assertEquals(Arrays.asList("onShowSuccess", "onAdClick"), events);

        // GDT has no fill for the first entry; the next (c 4) asks again as round 2, whose list GDT fills
        AdLoaderFactory.getNativeViewAdLoader(activity, "view-retry", rec("")).loadAds();
        waitFor(() -> ads.size() == 3);
        // The round number travels as the s parameter of the ad request.
        assertEquals("2", last("/ad/get/test").get("s"));

        // past GDT with no fill, 360 and 100 entries (not served here) are skipped and a second GDT entry is loaded; a list
        // may start with such an entry; a second round (c 4) after GDT had no fill loads GDT again: in both native loaders
        events.clear();
        for (String pid : new String[]{"native-fallback", "native-retry", "view-retry"}) {
            AdLoaderFactory.getNativeAdLoader(activity, pid, rec(pid)).loadAds();
            AdLoaderFactory.getNativeUnifiedAdLoader(activity, pid, rec(pid)).loadAds();
        }
        // Also stops as soon as any failure arrives, so a failure shows up in the assertion below
        // instead of as a timeout.
        waitFor(() -> ads.size() == 9 || !events.isEmpty());
        assertEquals(Collections.emptyList(), events);
        List<String> titles = new ArrayList<>();
        // Skips the three ads loaded earlier; the six left are one per loader for each pid.
        for (Object o : ads.subList(3, 9)) {
            titles.add((o instanceof QuadNativeAd ? ((QuadNativeAd) o).getContent() : ((QuadNativeUnifiedAd) o).getContent()).getString("title"));
        }
        // Sorted because completion order varies; each pid contributes one title from each loader,
        // hence the pairs.
        Collections.sort(titles);
        assertEquals(Arrays.asList("GDT 5030722621265925", "GDT 5030722621265925", "GDT 8863364436303842594",
                "GDT 8863364436303842594", "GDT 8863364436303842595", "GDT 8863364436303842595"), titles);
    }

    @Test
    public void fallbackListsTryEachEntryOnceAndEndInACallback() {
        // q lists: fallback-skip type 7 then GDT; fallback-walk GDT no fill, type 360, GDT; fallback-loop GDT no fill then type 4; view-none empty
        for (String pid : new String[]{"fallback-skip", "fallback-walk", "fallback-loop"}) {
            AdLoaderFactory.getBannerAdLoader(activity, pid, rec("banner " + pid)).loadAds();
            AdLoaderFactory.getNativeViewAdLoader(activity, pid, rec("view " + pid)).loadAds();
        }
        AdLoaderFactory.getNativeViewAdLoader(activity, "view-none", rec("view view-none")).loadAds();
        AdLoaderFactory.getQuadIntersititialAdLoader(activity, "fallback-skip", rec("interstitial skip")).loadAds();
        AdLoaderFactory.getQuadIntersititialAdLoader(activity, "interstitial-empty", rec("interstitial empty")).loadAds();
        AdLoaderFactory.getQuadRewardVideoAdLoader(activity, "fallback-skip", rec("reward skip")).loadAds();
        AdLoaderFactory.getQuadRewardVideoAdLoader(activity, "reward-again", rec("reward again")).loadAds();
        AdLoaderFactory.getQuadRewardVideoAdLoader(activity, "reward-retry", rec("reward retry")).loadAds();
        // Eight failure or load callbacks plus four ads from the two working fallback lists, once
        // for the banner and once for the native-view loader.
        waitFor(() -> events.size() >= 8 && ads.size() >= 4);
        // The extra wait lets any late callback or repeated request land before the counts are
        // checked.
        SystemClock.sleep(300);
        ShadowLooper.idleMainLooper();
        Collections.sort(events);
        assertEquals(Arrays.asList("banner fallback-loop onAdFailed 5004", "interstitial empty onAdFailed 204", "interstitial skip onAdFailed 204",
                "reward again onError 204", "reward retry onADLoad", "reward skip onError 204", "view fallback-loop onAdLoadFailed 5004",
                "view view-none onAdLoadFailed 204"), events);
        assertEquals(4, ads.size());
        // a type 4 entry asks once more, and no more
        assertEquals(4, requests("fallback-loop"));
        // reward-again is asked for twice before it fails.
        assertEquals(2, requests("reward-again"));
    }

    @Test
    public void bannerDownloadAsksOnTheMainThreadAndLeavesNoThreadBehind() {
        AdLoaderFactory.getBannerAdLoader(activity, "banner-app", rec("")).loadAds();
        AdLoaderFactory.getBannerAdLoader(activity, "banner-nodata", rec("")).loadAds();
        waitFor(() -> ads.size() == 2);
        for (Object o : ads) {
            root.addView((View) o);
            ShadowLooper.idleMainLooper();
            tap(((ViewGroup) o).getChildAt(0));
        }
        waitHits("/dl/banner-app", 1);
        waitHits("/dl/banner-nodata", 1);
        // Waits until no thread whose class name ends in QuadBannerAdDownloadRequestThread is
        // still alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("QuadBannerAdDownloadRequestThread")));
        // The confirmation dialog comes from one of the two banners; confirming it starts the
        // download.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(server.url() + "/apk/com.example.jianyucha.apk", downloadStarted().getStringExtra("downloadurl"));
    }

    private int requests(String pid) {
        // Counts /ad/get requests made for one slot id across all rounds.
        return (int) server.hits("/ad/get").stream().filter(h -> h.get("pid").equals(pid)).count();
    }

    /** The next download the SDK started (DownloadService with its URL). */
    private static Intent downloadStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Polls started services, skipping any without downloadurl, and keeps the first match
            // it finds.
            started[0] = next != null && next.hasExtra("downloadurl") ? next : started[0];
            return started[0] != null;
        });
        return started[0];
    }

    /** A listener of every kind: a loaded ad goes to ads, any other callback to events as "[tag ]method[ code]". */
    @SuppressWarnings("unchecked")
    private <T> T rec(String tag) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{QuadNativeAdLoadListener.class,
                QuadNativeUnifiedAdLoadListener.class, QuadNativeADEventListener.class, QuadBannerAdLoadListener.class,
                QuadSplashAdLoadListener.class, QuadInterstitialAdLoadListener.class, QuadNativeViewAdLoadListener.class,
                QuadRewardVideoADListener.class}, (proxy, method, args) -> {
            // A callback with exactly one argument is taken as delivering an ad.
            if (args != null && args.length == 1) {
                ads.add(args[0]);
            } else {
                // Only the first argument is kept, so a failure is logged by its code, as in
                // "native onAdLoadFailed 404".
                events.add((tag.isEmpty() ? "" : tag + " ") + method.getName() + (args == null ? "" : " " + args[0]));
            }
            return null;
        });
    }

    private void click(QuadNativeAd ad, View view) {
        // Passes the ten XY values in order, with the view null for ads clicked without one.
        ad.onAdClick(activity, view, XY[0], XY[1], XY[2], XY[3], XY[4], XY[5], XY[6], XY[7], XY[8], XY[9]);
    }

    /** Makes an app answer the deep link, as if it were installed; returns the link's intent. */
    private Intent installApp(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.app";
        info.activityInfo.name = "com.example.app.Main";
        // Registers a match for exactly this intent, so the package manager resolves the deep link
        // to the fake app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
        return intent;
    }

    private AdServer.Hit last(String prefix) {
        List<AdServer.Hit> hits = server.hits(prefix);
        // The newest hit with this prefix; with no hits the index lookup throws.
        return hits.get(hits.size() - 1);
    }

    private void reported(String pid, String... reports) {
        for (String report : reports) {
            // Each named report must reach the server exactly once for this slot.
            waitHits("/r/" + report + "/" + pid, 1);
        }
    }

    private void waitHits(String prefix, int count) {
        // Waits for at least count hits, then asserts exactly count, so a duplicate report fails.
        waitFor(() -> server.hits(prefix).size() >= count);
        assertEquals(prefix, count, server.hits(prefix).size());
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 250 rounds of 20 ms, about 5 s, running the main looper each round so posted
        // callbacks get delivered.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down at (5,5), then up 50 ms later at (6,7): a small move that still reads as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 6, 7, 0));
        ShadowLooper.idleMainLooper();
    }
}
