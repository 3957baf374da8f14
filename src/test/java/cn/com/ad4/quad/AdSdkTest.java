package cn.com.ad4.quad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.ad4.quad.ad.QUAD;
import cn.com.ad4.quad.base.QuadADSize;
import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.base.QuadNativeUnifiedAd;
import cn.com.ad4.quad.base.a;
import cn.com.ad4.quad.listener.QuadBannerAdLoadListener;
import cn.com.ad4.quad.listener.QuadInterstitialAdLoadListener;
import cn.com.ad4.quad.listener.QuadNativeADEventListener;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.listener.QuadNativeUnifiedAdLoadListener;
import cn.com.ad4.quad.listener.QuadNativeViewAdLoadListener;
import cn.com.ad4.quad.listener.QuadRewardVideoADListener;
import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.loader.QuadRewardVideoAdLoader;
import cn.com.ad4.quad.view.QuadBannerAd;
import cn.com.ad4.quad.view.QuadInterstitialAd;
import cn.com.ad4.quad.view.QuadNativeAdContainer;
import cn.com.ad4.quad.view.QuadNativeView;
import cn.com.ad4.quad.view.QuadPortraitActivity;
import cn.com.ad4.quad.view.QuadSplashAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's jobs as a caller runs them (loaders from AdLoaderFactory, here under its app name `a`) against AdServer. */
@RunWith(AppTestRunner.class)
public class AdSdkTest {
    private static final String CLICK = "dx=10&dy=20&ux=11&uy=21&adx=110&ady=220&aux=111&auy=221&t0=1000&t1=1100";
    private final AdServer server = AppTestRunner.ad;
    private final List<Object> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @Test
    public void initThenNativeAdLoadsShowsClicksAndOpensItsLandingPageOrDeepLink() throws Exception {
        a.getNativeAdLoader(activity, "native-image", nativeListener()).loadAds();
        waitFor(() -> !events.isEmpty());
        AdServer.Hit request = last("/ad/get/test");
        assertEquals("native-image YOUR_QUAD_APP_ID", request.get("pid") + " " + request.get("appkey"));
        assertEquals(QUAD.Oaid, request.get("device.oaid"));
        assertFalse(QUAD.Oaid.isEmpty());
        QuadNativeAd ad = (QuadNativeAd) events.get(0);
        JSONObject content = ad.getContent();
        assertEquals(server.url() + "/image/ad.png", content.getJSONArray("contentimg").getString(0));
        assertEquals("星海旅人 全本免费读 640x320 查看详情", content.getString("title") + " " + content.getInt("w") + "x" + content.getInt("h") + " " + content.getString("btntext"));
        waitHits("/r/load/native-image", 1);

        ImageView view = new ImageView(activity);
        ad.onAdShowed(view);
        ad.onAdShowed(view);
        ad.onAdClick(activity, view, "10", "20", "11", "21", "110", "220", "111", "221", "1000", "1100");
        waitHits("/r/click/native-image", 1);
        AdServer.Hit click = last("/r/click/native-image");
        assertEquals("10 221 1100", click.get("dx") + " " + click.get("auy") + " " + click.get("t1"));
        Dialog landing = ShadowDialog.getLatestDialog();
        WebView page = landing.findViewById(6);
        assertTrue(landing.isShowing());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/landing/native-image?"));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(CLICK));
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        landing.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse("back closes the landing page", landing.isShowing());
        waitHits("/r/show/native-image", 1);

        Intent open = installApp("xinghai://read/101");
        ad.onAdClick(activity, view, "10", "20", "11", "21", "110", "220", "111", "221", "1000", "1100");
        waitHits("/r/deeplink/native-image", 1);
        assertEquals(open.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals("click reported once", 1, server.hits("/r/click/native-image").size());
    }

    @Test
    public void nativeDownloadAdFetchesItsDownloadOrOpensTheInstalledApp() throws Exception {
        a.getNativeAdLoader(activity, "native-app", nativeListener()).loadAds();
        waitFor(() -> !events.isEmpty());
        QuadNativeAd ad = (QuadNativeAd) events.get(0);
        assertEquals("立即下载", ad.getContent().getString("btntext"));
        ad.onAdClick(activity, null, "10", "20", "11", "21", "110", "220", "111", "221", "1000", "1100");
        waitHits("/dl/native-app", 1);
        assertEquals("1100", last("/dl/native-app").get("t1"));
        // not on wifi: the SDK asks first
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            started[0] = next != null && next.hasExtra("downloadurl") ? next : started[0];
            return started[0] != null;
        });
        Intent download = started[0];
        assertEquals(server.url() + "/apk/com.example.jianyucha.apk", download.getStringExtra("downloadurl"));
        assertTrue(download.getStringExtra("clickid").startsWith("native-app-"));

        Intent open = installApp("jianyucha://open/home");
        ad.onAdClick(activity, null, "10", "20", "11", "21", "110", "220", "111", "221", "1000", "1100");
        waitHits("/r/deeplink/native-app", 1);
        assertEquals(open.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void unifiedVideoAdBindsToItsContainerAndReportsExposureAndClick() throws Exception {
        a.getNativeUnifiedAdLoader(activity, "unified-video", new QuadNativeUnifiedAdLoadListener() {
            public void onAdLoadSuccess(QuadNativeUnifiedAd ad) { events.add(ad); }
            public void onAdLoadFailed(int code, String msg) { events.add("failed " + code); }
        }).loadAds();
        waitFor(() -> !events.isEmpty());
        QuadNativeUnifiedAd ad = (QuadNativeUnifiedAd) events.remove(0);
        assertEquals(server.url() + "/video/cat.mp4", ad.getContent().getString("video_url"));
        assertEquals(2, ad.getContent().getInt("ad_type"));
        ad.setQuadNativeAdEventListener(new QuadNativeADEventListener() {
            public void onADExposed() { events.add("exposed"); }
            public void onADClicked() { events.add("clicked"); }
            public void onADError(int code, String msg) { events.add("error"); }
        });
        QuadNativeAdContainer container = new QuadNativeAdContainer(activity);
        ImageView poster = new ImageView(activity);
        container.addView(poster, 200, 100);
        ad.bindAdToView(activity, container, Collections.singletonList(poster));
        root.addView(container);
        ShadowLooper.idleMainLooper();
        tap(poster);
        assertEquals(Arrays.asList("exposed", "clicked"), events);
        waitHits("/r/show/unified-video", 1);
        waitHits("/r/click/unified-video", 1);
        waitHits("/r/load/unified-video", 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerShowsItsHtmlAndReportsShowAndClick() {
        a.getBannerAdLoader(activity, "banner-html", new QuadBannerAdLoadListener() {
            public void onAdReady(QuadBannerAd ad) { events.add(ad); }
            public void onAdShowed() { events.add("showed"); }
            public void onAdClick() { events.add("click"); }
            public void onAdFailed(int code, String msg) { events.add("failed " + code); }
        }).loadAds();
        waitFor(() -> !events.isEmpty());
        QuadBannerAd banner = (QuadBannerAd) events.remove(0);
        WebView web = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(server.url() + "/landing/banner-html?"));
        root.addView(banner);
        ShadowLooper.idleMainLooper();
        tap(web);
        assertEquals(Arrays.asList("showed", "click"), events);
        waitHits("/r/show/banner-html", 1);
        waitHits("/r/click/banner-html", 1);
    }

    @Test
    public void splashCountsDownAndIsDismissedBySkipOrByClosingItsLandingPage() {
        QuadSplashAdLoadListener listener = new QuadSplashAdLoadListener() {
            public void onAdReady(QuadSplashAd ad) { events.add(ad); }
            public void onAdShowed() { events.add("showed"); }
            public void onAdClick() { events.add("click"); }
            public void onAdDismissed() { events.add("dismissed"); }
            public void onAdFailed(int code, String msg) { events.add("failed " + code); }
        };
        for (int round = 0; round < 2; round++) {
            a.getSplashAdLoader(activity, "splash-image", listener).loadAds();
            waitFor(() -> !events.isEmpty());
            QuadSplashAd splash = (QuadSplashAd) events.remove(0);
            root.addView(splash);
            ShadowLooper.idleMainLooper();
            if (round == 0) {
                tap(splash.getChildAt(0));
                Dialog landing = ShadowDialog.getLatestDialog();
                landing.onBackPressed();
                assertEquals(Arrays.asList("showed", "click", "dismissed"), events);
            } else {
                splash.getChildAt(2).performClick();
                assertEquals(Arrays.asList("showed", "dismissed"), events);
            }
            events.clear();
            root.removeView(splash);
        }
        waitHits("/r/show/splash-image", 2);
        waitHits("/r/click/splash-image", 1);
    }

    @Test
    public void interstitialShowsItsDialogAtTheAdsSizeAndReportsShowClickClose() {
        a.getQuadIntersititialAdLoader(activity, "interstitial-image", new QuadInterstitialAdLoadListener() {
            public void onAdReady(QuadInterstitialAd ad) { events.add(ad); }
            public void onAdFailed(int code, String msg) { events.add("failed " + code); }
            public void onAdShowed() { events.add("showed"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClosed() { events.add("closed"); }
        }).loadAds();
        waitFor(() -> !events.isEmpty());
        ((QuadInterstitialAd) events.remove(0)).show();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (300 * density), dialog.getWindow().getAttributes().width);
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        layout = (ViewGroup) layout.getChildAt(0);
        tap(layout.getChildAt(0));
        layout.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("showed", "click", "closed"), events);
        waitHits("/r/show/interstitial-image", 1);
        waitHits("/r/click/interstitial-image", 1);
    }

    @Test
    public void rewardVideoPlaysInItsActivityAndReportsEachStep() {
        QuadRewardVideoAdLoader loader = a.getQuadRewardVideoAdLoader(activity, "reward-video", rewardListener());
        loader.loadAds();
        waitFor(() -> !events.isEmpty());
        loader.showAD();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuadPortraitActivity.class.getName(), intent.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(QuadPortraitActivity.class, intent).setup().get();
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(server.url() + "/video/reward.mp4", shadowOf(video).getVideoURIString());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        tap(video);
        player.onBackPressed();
        assertEquals(Arrays.asList("load", "show", "expose", "reward", "complete", "click", "close"), events);
        assertTrue(player.isFinishing());
        for (String report : new String[]{"show", "play_start", "play_end", "click"}) {
            waitHits("/r/" + report + "/reward-video", 1);
        }
    }

    @Test
    public void nativeExpressViewInBothFormsShowsAtItsSizeAndReports() {
        QuadNativeViewAdLoadListener listener = nativeViewListener();
        a.getNativeViewAdLoader(activity, "view-image", listener).loadAds();
        a.getNativeViewAdLoader(activity, "view-html", new QuadADSize(300, 100), listener).loadAds();
        waitFor(() -> events.size() == 2);
        float density = activity.getResources().getDisplayMetrics().density;
        for (Object o : new ArrayList<>(events)) {
            QuadNativeView view = (QuadNativeView) o;
            assertEquals(View.GONE, view.getVisibility());
            root.addView(view);
            view.setVisibility(View.VISIBLE);
            ShadowLooper.idleMainLooper();
            tap(view.getChildAt(0));
            boolean sized = view.getChildAt(0) instanceof WebView;
            assertEquals(sized ? (int) (300 * density) : ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        }
        assertEquals(Arrays.asList("shown", "click", "shown", "click"), events.subList(2, 6));
        for (String pid : new String[]{"view-image", "view-html"}) {
            waitHits("/r/show/" + pid, 1);
            waitHits("/r/click/" + pid, 1);
        }
    }

    @Test
    public void failureCodeOrNoAdReachesEachLoadersFailureCallback() {
        String pid = "no-such-slot";
        a.getNativeAdLoader(activity, pid, nativeListener()).loadAds();
        a.getNativeAdLoader(activity, "native-none", nativeListener()).loadAds();
        a.getNativeUnifiedAdLoader(activity, pid, new QuadNativeUnifiedAdLoadListener() {
            public void onAdLoadSuccess(QuadNativeUnifiedAd ad) { events.add(ad); }
            public void onAdLoadFailed(int code, String msg) { events.add("unified " + code); }
        }).loadAds();
        a.getBannerAdLoader(activity, pid, new QuadBannerAdLoadListener() {
            public void onAdReady(QuadBannerAd ad) { events.add(ad); }
            public void onAdShowed() { }
            public void onAdClick() { }
            public void onAdFailed(int code, String msg) { events.add("banner " + code); }
        }).loadAds();
        a.getSplashAdLoader(activity, pid, new QuadSplashAdLoadListener() {
            public void onAdReady(QuadSplashAd ad) { events.add(ad); }
            public void onAdShowed() { }
            public void onAdClick() { }
            public void onAdDismissed() { }
            public void onAdFailed(int code, String msg) { events.add("splash " + code); }
        }).loadAds();
        a.getQuadIntersititialAdLoader(activity, pid, new QuadInterstitialAdLoadListener() {
            public void onAdReady(QuadInterstitialAd ad) { events.add(ad); }
            public void onAdFailed(int code, String msg) { events.add("interstitial " + code); }
            public void onAdShowed() { }
            public void onAdClick() { }
            public void onAdClosed() { }
        }).loadAds();
        a.getQuadRewardVideoAdLoader(activity, pid, rewardListener()).loadAds();
        a.getNativeViewAdLoader(activity, pid, nativeViewListener()).loadAds();
        a.getNativeViewAdLoader(activity, "native-image", nativeViewListener()).loadAds();
        waitFor(() -> events.size() == 9);
        List<String> got = new ArrayList<>();
        for (Object e : events) {
            got.add(e.toString());
        }
        Collections.sort(got);
        // 404: no such slot; 0: code 0 without a fallback; 204: the SDK's own "no ad"; 504: not a native-view slot
        assertEquals(Arrays.asList("banner 204", "error 204", "failed 0", "failed 404", "interstitial 204", "splash 204",
                "unified 404", "view failed 504", "view failed 504"), got);
    }

    @Test
    public void fallbackListLoadsTheGdtStandInAndComesBack() throws Exception {
        a.getNativeAdLoader(activity, "native-gdt", nativeListener()).loadAds();
        a.getNativeViewAdLoader(activity, "view-gdt", nativeViewListener()).loadAds();
        waitFor(() -> events.size() == 2);
        QuadNativeAd ad = (QuadNativeAd) (events.get(0) instanceof QuadNativeAd ? events.get(0) : events.get(1));
        assertEquals("GDT 8863364436303842593", ad.getContent().getString("title"));
        assertEquals("gdt://1101152570/8863364436303842593/img", ad.getContent().getJSONArray("contentimg").getString(0));
        QuadNativeView view = (QuadNativeView) (events.get(0) instanceof QuadNativeView ? events.get(0) : events.get(1));
        events.clear();
        root.addView(view);
        view.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper();
        view.getChildAt(0).performClick();
        assertEquals(Arrays.asList("shown", "click"), events);
    }

    private QuadNativeAdLoadListener nativeListener() {
        return new QuadNativeAdLoadListener() {
            public void onAdLoadSuccess(QuadNativeAd ad) { events.add(ad); }
            public void onAdLoadFailed(int code, String msg) { events.add("failed " + code); }
        };
    }

    private QuadNativeViewAdLoadListener nativeViewListener() {
        return new QuadNativeViewAdLoadListener() {
            public void onADLoaded(QuadNativeView view) { events.add(view); }
            public void onShowSuccess() { events.add("shown"); }
            public void onAdClick() { events.add("click"); }
            public void onAdLoadFailed(int code, String msg) { events.add("view failed " + code); }
        };
    }

    private QuadRewardVideoADListener rewardListener() {
        return new QuadRewardVideoADListener() {
            public void onADLoad() { events.add("load"); }
            public void onADShow() { events.add("show"); }
            public void onADExpose() { events.add("expose"); }
            public void onReward() { events.add("reward"); }
            public void onADClick() { events.add("click"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onADClose() { events.add("close"); }
            public void onError(int code, String msg) { events.add("error " + code); }
        };
    }

    /** Makes an app answer the deep link, as if it were installed; returns the link's intent. */
    private Intent installApp(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.app";
        info.activityInfo.name = "com.example.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
        return intent;
    }

    private AdServer.Hit last(String prefix) {
        List<AdServer.Hit> hits = server.hits(prefix);
        return hits.get(hits.size() - 1);
    }

    private void waitHits(String prefix, int count) {
        waitFor(() -> server.hits(prefix).size() >= count);
        assertEquals(prefix, count, server.hits(prefix).size());
    }

    private static void waitFor(BooleanSupplier condition) {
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
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 6, 7, 0));
        ShadowLooper.idleMainLooper();
    }
}
