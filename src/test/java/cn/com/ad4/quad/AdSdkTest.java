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
import cn.com.ad4.quad.listener.*;
import cn.com.ad4.quad.loader.QuadRewardVideoAdLoader;
import cn.com.ad4.quad.view.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's jobs as a caller runs them (loaders from AdLoaderFactory under the app's name `a`) against AdServer. */
@RunWith(AppTestRunner.class)
public class AdSdkTest {
    private static final String[] XY = {"10", "20", "11", "21", "110", "220", "111", "221", "1000", "1100"};
    private final AdServer server = AppTestRunner.ad;
    private final List<String> events = new ArrayList<>();
    private final List<Object> ads = new ArrayList<>();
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
        a.getNativeAdLoader(activity, "native-image", new Rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        AdServer.Hit request = last("/ad/get/test");
        assertEquals("native-image YOUR_QUAD_APP_ID", request.get("pid") + " " + request.get("appkey"));
        assertFalse(QUAD.Oaid.isEmpty());
        assertEquals(QUAD.Oaid, request.get("device.oaid"));
        QuadNativeAd ad = (QuadNativeAd) ads.get(0);
        JSONObject content = ad.getContent();
        assertEquals(server.url() + "/image/ad.png", content.getJSONArray("contentimg").getString(0));
        assertEquals("星海旅人 全本免费读 640x320 查看详情", content.getString("title") + " " + content.getInt("w") + "x" + content.getInt("h") + " " + content.getString("btntext"));
        waitHits("/r/load/native-image", 1);

        ImageView view = new ImageView(activity);
        ad.onAdShowed(view);
        ad.onAdShowed(view);
        click(ad, view);
        waitHits("/r/click/native-image", 1);
        AdServer.Hit click = last("/r/click/native-image");
        assertEquals("10 221 1100", click.get("dx") + " " + click.get("auy") + " " + click.get("t1"));
        Dialog landing = ShadowDialog.getLatestDialog();
        WebView page = landing.findViewById(6);
        assertTrue(landing.isShowing());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/landing/native-image?"));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("aux=111&auy=221&t0=1000&t1=1100"));
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        landing.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse("back closes the landing page", landing.isShowing());
        waitHits("/r/show/native-image", 1);

        Intent open = installApp("xinghai://read/101");
        click(ad, view);
        waitHits("/r/deeplink/native-image", 1);
        assertEquals(open.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals("click reported once", 1, server.hits("/r/click/native-image").size());
    }

    @Test
    public void nativeDownloadAdFetchesItsDownloadOrOpensTheInstalledApp() throws Exception {
        a.getNativeAdLoader(activity, "native-app", new Rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        QuadNativeAd ad = (QuadNativeAd) ads.get(0);
        assertEquals("立即下载", ad.getContent().getString("btntext"));
        click(ad, null);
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
        assertEquals(server.url() + "/apk/com.example.jianyucha.apk", started[0].getStringExtra("downloadurl"));
        assertTrue(started[0].getStringExtra("clickid").startsWith("native-app-"));

        Intent open = installApp("jianyucha://open/home");
        click(ad, null);
        waitHits("/r/deeplink/native-app", 1);
        assertEquals(open.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void unifiedVideoAdBindsToItsContainerAndReportsExposureAndClick() throws Exception {
        a.getNativeUnifiedAdLoader(activity, "unified-video", new Rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        QuadNativeUnifiedAd ad = (QuadNativeUnifiedAd) ads.get(0);
        assertEquals(server.url() + "/video/cat.mp4", ad.getContent().getString("video_url"));
        assertEquals(2, ad.getContent().getInt("ad_type"));
        ad.setQuadNativeAdEventListener(new Rec(""));
        QuadNativeAdContainer container = new QuadNativeAdContainer(activity);
        ImageView poster = new ImageView(activity);
        container.addView(poster, 200, 100);
        ad.bindAdToView(activity, container, Collections.singletonList(poster));
        root.addView(container);
        ShadowLooper.idleMainLooper();
        tap(poster);
        assertEquals(Arrays.asList("exposed", "clicked"), events);
        waitHits("/r/load/unified-video", 1);
        waitHits("/r/show/unified-video", 1);
        waitHits("/r/click/unified-video", 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerShowsItsHtmlAndReportsShowAndClick() {
        a.getBannerAdLoader(activity, "banner-html", new Rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        QuadBannerAd banner = (QuadBannerAd) ads.get(0);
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
    public void splashIsDismissedBySkipOrByClosingItsLandingPage() {
        for (int round = 0; round < 2; round++) {
            a.getSplashAdLoader(activity, "splash-image", new Rec("")).loadAds();
            waitFor(() -> !ads.isEmpty());
            QuadSplashAd splash = (QuadSplashAd) ads.remove(0);
            root.addView(splash);
            ShadowLooper.idleMainLooper();
            if (round == 0) {
                tap(splash.getChildAt(0));
                ShadowDialog.getLatestDialog().onBackPressed();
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
        a.getQuadIntersititialAdLoader(activity, "interstitial-image", new Rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        ((QuadInterstitialAd) ads.get(0)).show();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals((int) (300 * activity.getResources().getDisplayMetrics().density), dialog.getWindow().getAttributes().width);
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        tap(layout.getChildAt(0));
        layout.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("showed", "click", "closed"), events);
        waitHits("/r/show/interstitial-image", 1);
        waitHits("/r/click/interstitial-image", 1);
    }

    @Test
    public void rewardVideoPlaysInItsActivityAndReportsEachStep() {
        QuadRewardVideoAdLoader loader = a.getQuadRewardVideoAdLoader(activity, "reward-video", new Rec(""));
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
        a.getNativeViewAdLoader(activity, "view-image", new Rec("")).loadAds();
        a.getNativeViewAdLoader(activity, "view-html", new QuadADSize(300, 100), new Rec("")).loadAds();
        waitFor(() -> ads.size() == 2);
        for (Object o : ads) {
            QuadNativeView view = (QuadNativeView) o;
            assertEquals(View.GONE, view.getVisibility());
            root.addView(view);
            view.setVisibility(View.VISIBLE);
            ShadowLooper.idleMainLooper();
            tap(view.getChildAt(0));
            boolean sized = view.getChildAt(0) instanceof WebView;
            assertEquals(sized ? (int) (300 * activity.getResources().getDisplayMetrics().density) : ViewGroup.LayoutParams.MATCH_PARENT,
                    view.getLayoutParams().width);
        }
        assertEquals(Arrays.asList("shown", "click", "shown", "click"), events);
        for (String pid : new String[]{"view-image", "view-html"}) {
            waitHits("/r/show/" + pid, 1);
            waitHits("/r/click/" + pid, 1);
        }
    }

    @Test
    public void failureCodeOrNoAdReachesEachLoadersFailureCallback() {
        String pid = "no-such-slot";
        a.getNativeAdLoader(activity, pid, new Rec("native")).loadAds();
        a.getNativeAdLoader(activity, "native-none", new Rec("none")).loadAds();
        a.getNativeUnifiedAdLoader(activity, pid, new Rec("unified")).loadAds();
        a.getBannerAdLoader(activity, pid, new Rec("banner")).loadAds();
        a.getSplashAdLoader(activity, pid, new Rec("splash")).loadAds();
        a.getQuadIntersititialAdLoader(activity, pid, new Rec("interstitial")).loadAds();
        a.getQuadRewardVideoAdLoader(activity, pid, new Rec("reward")).loadAds();
        a.getNativeViewAdLoader(activity, pid, new Rec("view")).loadAds();
        a.getNativeViewAdLoader(activity, "native-image", new Rec("view2")).loadAds();
        waitFor(() -> events.size() == 9);
        Collections.sort(events);
        // 404: no such slot; 0: code 0 with no fallback; 204: the SDK's own "no ad"; 504: not a native-view slot (no ns)
        assertEquals(Arrays.asList("banner failed 204", "interstitial failed 204", "native failed 404", "none failed 0",
                "reward failed 204", "splash failed 204", "unified failed 404", "view failed 504", "view2 failed 504"), events);
        assertTrue(ads.isEmpty());
    }

    @Test
    public void fallbackListLoadsTheGdtStandInAndComesBack() throws Exception {
        a.getNativeAdLoader(activity, "native-gdt", new Rec("")).loadAds();
        waitFor(() -> !ads.isEmpty());
        a.getNativeViewAdLoader(activity, "view-gdt", new Rec("")).loadAds();
        waitFor(() -> ads.size() == 2);
        JSONObject content = ((QuadNativeAd) ads.get(0)).getContent();
        assertEquals("GDT 8863364436303842593", content.getString("title"));
        assertEquals("gdt://1101152570/8863364436303842593/img", content.getJSONArray("contentimg").getString(0));
        QuadNativeView view = (QuadNativeView) ads.get(1);
        root.addView(view);
        view.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper();
        view.getChildAt(0).performClick();
        assertEquals(Arrays.asList("shown", "click"), events);
    }

    /** Records each callback as "[tag ]event"; loaded ads go to ads. */
    private final class Rec implements QuadNativeAdLoadListener, QuadNativeUnifiedAdLoadListener, QuadNativeADEventListener,
            QuadBannerAdLoadListener, QuadSplashAdLoadListener, QuadInterstitialAdLoadListener, QuadNativeViewAdLoadListener,
            QuadRewardVideoADListener {
        private final String tag;

        Rec(String tag) {
            this.tag = tag.isEmpty() ? "" : tag + " ";
        }

        private void on(String event) {
            events.add(tag + event);
        }

        public void onAdLoadSuccess(QuadNativeAd ad) { ads.add(ad); }
        public void onAdLoadSuccess(QuadNativeUnifiedAd ad) { ads.add(ad); }
        public void onAdReady(QuadBannerAd ad) { ads.add(ad); }
        public void onAdReady(QuadSplashAd ad) { ads.add(ad); }
        public void onAdReady(QuadInterstitialAd ad) { ads.add(ad); }
        public void onADLoaded(QuadNativeView view) { ads.add(view); }
        public void onAdLoadFailed(int code, String msg) { on("failed " + code); }
        public void onAdFailed(int code, String msg) { on("failed " + code); }
        public void onError(int code, String msg) { on("failed " + code); }
        public void onADError(int code, String msg) { on("error " + code); }
        public void onAdShowed() { on("showed"); }
        public void onShowSuccess() { on("shown"); }
        public void onAdClick() { on("click"); }
        public void onAdDismissed() { on("dismissed"); }
        public void onAdClosed() { on("closed"); }
        public void onADExposed() { on("exposed"); }
        public void onADClicked() { on("clicked"); }
        public void onADLoad() { on("load"); }
        public void onADShow() { on("show"); }
        public void onADExpose() { on("expose"); }
        public void onReward() { on("reward"); }
        public void onADClick() { on("click"); }
        public void onVideoComplete() { on("complete"); }
        public void onADClose() { on("close"); }
    }

    private void click(QuadNativeAd ad, View view) {
        ad.onAdClick(activity, view, XY[0], XY[1], XY[2], XY[3], XY[4], XY[5], XY[6], XY[7], XY[8], XY[9]);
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
