/*
 * Tests the reader, ComicLookActivity, against the local API server: moving between chapters,
 * danmu, comments, the prompt to shelve the comic on back, opening a chapter from the catalog,
 * offline reading of downloaded chapters, buying a paid chapter, and the setting that turns
 * page-turn taps off. open() builds the reader from a Comic extra and waits for
 * currentChapterItem. showing() then waits for a given chapter id and for the page adapter to hold
 * one item more than that chapter's page count. Tests read the activity's fields directly, tap
 * with synthetic touch events and poll by draining the main looper. A @Before method turns
 * ButterKnife's static click flag back on before each test.
 */
package com.cylatro.ddreader.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cylatro.ddreader.AppTestRunner;
import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BWNApplication;
import com.cylatro.ddreader.constant.Constant;
import com.cylatro.ddreader.model.Comic;
import com.cylatro.ddreader.stub.ApiServer;
import com.cylatro.ddreader.ui.dialog.PurchaseDialog;
import com.cylatro.ddreader.ui.utils.LoginUtils;
import com.cylatro.ddreader.utils.ShareUitls;
import com.cylatro.ddreader.utils.UserUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A page (3:4) is taller than this screen, so a chapter opens with only its first page in view.
@Config(qualifiers = "w400dp-h480dp")
@RunWith(AppTestRunner.class)
public class ComicLookTest {

    /** ButterKnife's click debouncer turns itself on again through the main looper: let it, before the next test. */
    @Before
    public void enableClicks() throws Exception {
        // ButterKnife's debouncer is static and turns itself back on by a message that an earlier test may have left
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is private and static, so it needs setAccessible and a null receiver.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /**
     * At most 250 rounds of a 20 ms sleep plus a looper drain, about 5 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The Comic carries only an id, a name and the starting display order, and FORM_INFO is set to
     * true. The wait ends once the reader has picked its chapter, before that chapter's pages are
     * loaded.
     */
    private static ComicLookActivity open(long comicId, int order) throws InterruptedException {
        Comic comic = new Comic();
        comic.comic_id = comicId;
        comic.name = "c" + comicId;
        comic.current_display_order = order;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicLookActivity.class)
                .putExtra("baseComic", comic).putExtra("FORM_INFO", true);
        ComicLookActivity a = Robolectric.buildActivity(ComicLookActivity.class, intent).setup().get();
        waitFor(() -> a.currentChapterItem != null);
        return a;
    }

    /**
     * The final drain runs work posted after the adapter was filled, before the caller looks at
     * views.
     */
    private static void showing(ComicLookActivity a, long chapterId, int pages) throws InterruptedException {
        waitFor(() -> a.currentChapterItem.chapter_id == chapterId && a.pageAdapter.getItemCount() == pages + 1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A plain host activity gives LoginUtils a context. The method returns once the device user is
     * logged in, which danmu, comments and purchases need.
     */
    private static void login() throws InterruptedException {
        waitFor(() -> RuntimeEnvironment.getApplication() != null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginUtils(host).deviceUserLogin(false, s -> { });
        waitFor(() -> UserUtils.isLogin(host));
    }

    /**
     * Drains the looper first so that a toast posted by a click is counted as the latest one.
     */
    private static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Looks for the text in the string Hit.toString gives, so a content match such as
     * "\"content\":\"好看\"" depends on that string including the request body.
     */
    private static boolean hit(String path, String param) {
        for (ApiServer.Hit h : AppTestRunner.api.requests()) {
            if (h.path.equals(path) && h.toString().contains(param)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a down event and then an up event 50 ms later at x 10, then advances the main clock
     * 400 ms so that delayed tap handling runs.
     */
    private static void tap(View v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void chapterShowsItsPagesAndMovesByArrowsFootAndPullUp() throws Exception {
        // Comic 101 opens at chapter 10101 with 5 pages, so the progress text reads "0/5" and the
        // seek bar's maximum is 5.
        ComicLookActivity a = open(101, 0);
        showing(a, 10101, 5);
        assertEquals("0/5", a.activity_progress_tv.getText().toString());
        assertEquals(5, a.activity_seekbar.getMax());
        assertEquals(a.currentChapterItem.chapter_title, a.titlebar_text.getText().toString());

        // On the first chapter, "previous" only shows the start toast. "Next" and the foot's
        // "next" move on one chapter each.
        a.findViewById(R.id.activity_comiclook_shangyihua_layout).performClick();
        assertEquals(a.getString(R.string.ComicLookActivity_start), toast());
        a.findViewById(R.id.activity_comiclook_xiayihua_layout).performClick();
        showing(a, 10102, 5);
        a.footHolder.activity_comic_look_foot_xiayihua.performClick();
        showing(a, 10103, 5);

        // pull up past the last page
        RecyclerView list = a.activity_comiclook_RecyclerView;
        // Scrolls to position 5, the item after the 5 pages, then drags the finger from y 400 up
        // to 0 in 20 px steps and releases. This loads the next chapter, 10104, which has 2 pages
        // and opens with the purchase dialog.
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        a.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        for (int y = 380; y >= 0; y -= 20) {
            a.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        a.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 0, 0));
        showing(a, 10104, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);

        // On the last chapter, "next" shows the end toast, and the foot's "previous" goes back to
        // 10103.
        a.findViewById(R.id.activity_comiclook_xiayihua_layout).performClick();
        assertEquals(a.getString(R.string.ComicLookActivity_end), toast());
        a.footHolder.activity_comic_look_foot_shangyihua.performClick();
        showing(a, 10103, 5);
    }

    @Test
    public void danmuShowsOnThePageReachesTheServerAndBlankTextIsRefused() throws Exception {
        login();
        ComicLookActivity a = open(102, 0);
        showing(a, 10201, 4);
        // Blank text is refused with a toast, and the later check confirms it never reached
        // /comic/tucao.
        a.activity_comiclook_danmu_edit.setText("  ");
        a.activity_comiclook_danmu_fashe.performClick();
        assertEquals(a.getString(R.string.CommentListActivity_some), toast());

        a.activity_comiclook_danmu_edit.setText("好看");
        a.activity_comiclook_danmu_fashe.performClick();
        // The new danmu is added as the last child of page 0's overlay before the server has
        // answered. The server then receives the text.
        RelativeLayout overlay = a.pageAdapter.relativeLayoutsDanmu.get(0);
        assertEquals("好看", ((TextView) overlay.getChildAt(overlay.getChildCount() - 1)).getText().toString());
        waitFor(() -> hit("/comic/tucao", "\"content\":\"好看\""));
        assertFalse(hit("/comic/tucao", "\"content\":\"  \""));

        // The send hid the menu with the danmu switch; middle taps show, hide and show both again.
        assertEquals(View.GONE, a.activity_comiclook_danmu_layout.getVisibility());
        tap(a.activity_comiclook_RecyclerView, 240);
        tap(a.activity_comiclook_RecyclerView, 240);
        assertEquals(View.GONE, a.activity_comiclook_danmu_layout.getVisibility());
        tap(a.activity_comiclook_RecyclerView, 240);
        assertEquals(View.VISIBLE, a.activity_comiclook_danmu_layout.getVisibility());
        // Clicking the shown switch turns danmu off in the stored setting and hides the overlay.
        a.activity_comiclook_danmu_layout.performClick();
        assertFalse(Constant.IS_OPEN_DANMU(a));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void aCommentSentFromTheReaderShowsTheBadge() throws Exception {
        login();
        ComicLookActivity a = open(104, 0);
        showing(a, 10401, 4);
        assertEquals(View.GONE, a.activity_comiclook_pinglunshu.getVisibility());
        // The badge is hidden before anything is sent. Switching to comment mode makes the same
        // send button post a comment, after which the badge reads "1".
        a.activity_comiclook_danmu_img2.performClick(); // comment mode
        ShadowLooper.idleMainLooper();
        a.activity_comiclook_danmu_edit.setText("第一条评论");
        a.activity_comiclook_danmu_fashe.performClick();
        waitFor(() -> a.activity_comiclook_pinglunshu.getVisibility() == View.VISIBLE);
        assertEquals("1", a.activity_comiclook_pinglunshu.getText().toString());
    }

    @Test
    public void backAsksToShelveUnlessTheComicWasAdded() throws Exception {
        // Comic 103 is not on the shelf, so back shows a dialog instead of finishing. The negative
        // button then finishes the reader.
        ComicLookActivity a = open(103, 0);
        a.titlebar_back.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing() && !a.isFinishing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());

        ComicLookActivity b = open(103, 0);
        // Collecting the comic hides the button, shows a toast and stores is_collect 1 under id
        // 103. Back then finishes at once, and the latest dialog is still the earlier one, so no
        // new dialog was shown.
        b.activity_comiclook_shoucang.performClick();
        assertEquals(View.GONE, b.activity_comiclook_shoucang.getVisibility());
        assertEquals(b.getString(R.string.fragment_comic_info_yishoucang), toast());
        assertEquals(1, BWNApplication.applicationContext.getBoxStore().boxFor(Comic.class).get(103).is_collect);
        b.titlebar_back.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(b.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == ask);
    }

    @Test
    public void catalogResultOpensThatChapter() throws Exception {
        ComicLookActivity a = open(104, 0);
        showing(a, 10401, 4);
        // The catalog screen is built from the intent the reader started. Tapping position 2
        // finishes it with a result, which is fed back to the reader so it opens chapter 10403 at
        // display order 2.
        a.findViewById(R.id.activity_comiclook_quanji).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        ComicinfoMuluActivity mulu = Robolectric.buildActivity(ComicinfoMuluActivity.class, started).setup().get();
        RecyclerView chapters = mulu.findViewById(R.id.fragment_comicinfo_mulu_list);
        waitFor(() -> chapters.getAdapter().getItemCount() == 4);
        ShadowLooper.idleMainLooper();
        chapters.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(mulu.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(mulu).getResultCode(), shadowOf(mulu).getResultIntent());
        showing(a, 10403, 4);
        assertEquals(2, a.displayOrder);
    }

    @Test
    public void downloadedChapterReadsWithoutTheServer() throws Exception {
        ComicLookActivity a = open(105, 0);
        showing(a, 10501, 5);
        // The download screen lists 4 chapters. Checking item 1 and starting downloads it until
        // the done toast, after which the reader's chapter 1 has image text and ISDown set to 1.
        a.findViewById(R.id.activity_comiclook_xiazai).performClick();
        ComicDownActivity down = Robolectric.buildActivity(ComicDownActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> down.adapter.getCount() == 4);
        ListView list = down.findViewById(R.id.activity_comic_down_list);
        list.setItemChecked(1, true);
        down.findViewById(R.id.activity_comic_down_start).performClick();
        waitFor(() -> down.getString(R.string.ComicDownActivity_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.chapterList.get(1).ImagesText != null && a.chapterList.get(1).ISDown == 1);

        // Port 9 on loopback has no listener. The downloaded chapter 10502 still opens with 5
        // pages from the store, and the finally block restores the URL.
        String server = Constant.BASE_URL;
        Constant.BASE_URL = "http://127.0.0.1:9";
        try {
            ComicLookActivity offline = open(105, 1);
            showing(offline, 10502, 5);
            assertEquals(View.VISIBLE, offline.activity_comiclook_RecyclerView.getVisibility());
            // a chapter never downloaded: the spinner goes and the chapter label comes back
            offline.findViewById(R.id.activity_comiclook_xiayihua_layout).performClick();
            assertEquals(View.VISIBLE, offline.item_dialog_downadapter_RotationLoadingView.getVisibility());
            waitFor(() -> offline.item_dialog_downadapter_RotationLoadingView.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, offline.activity_comiclook_danmu_dangqianhua.getVisibility());
        } finally {
            Constant.BASE_URL = server;
        }
    }

    @Test
    public void paidChapterStaysLockedUntilTheUserHasTheCoins() throws Exception {
        // Chapter 10604 (order 3) is paid, so it shows 2 pages plus one item, 3 in all, and the
        // purchase dialog with a price of 25. Buying without coins leaves everything as it was.
        login();
        ComicLookActivity a = open(106, 3);
        showing(a, 10604, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PurchaseDialog && dialog.isShowing());
        TextView price = dialog.findViewById(R.id.dialog_purchase_price);
        waitFor(() -> price.getText().toString().contains("25"));

        dialog.findViewById(R.id.dialog_purchase_buy).performClick();
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(3, a.pageAdapter.getItemCount());

        // The server credits the user 25 coins. The next purchase succeeds: the chapter reloads
        // with 4 pages, the dialog closes and is_preview drops to 0.
        AppTestRunner.api.credit(UserUtils.getUID(a), 25);
        dialog.findViewById(R.id.dialog_purchase_buy).performClick();
        showing(a, 10604, 4);
        assertFalse(dialog.isShowing());
        assertEquals(0, a.currentChapterItem.is_preview);
    }

    @Test
    public void settingsTurnPageTurnTapsOff() throws Exception {
        ComicLookActivity a = open(101, 1);
        showing(a, 10102, 5);
        RecyclerView list = a.activity_comiclook_RecyclerView;
        // A tap low on the list at y 400 turns the page, hides the header and scrolls down. A tap
        // at y 240 shows the header again.
        tap(list, 400);
        assertEquals(View.GONE, a.activity_comiclook_head.getVisibility());
        assertTrue(list.canScrollVertically(-1));
        tap(list, 240);
        assertEquals(View.VISIBLE, a.activity_comiclook_head.getVisibility());

        // Turning the setting off stores false under "fanye_ToggleButton". From the top, the same
        // low tap then neither scrolls nor hides the header.
        a.findViewById(R.id.activity_comiclook_set).performClick();
        Dialog set = ShadowDialog.getLatestDialog();
        ((ToggleButton) set.findViewById(R.id.dialog_look_comic_set_fanye)).performClick();
        set.dismiss();
        assertFalse(ShareUitls.getBoolean(a, "fanye_ToggleButton", true));
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        tap(list, 400);
        assertFalse(list.canScrollVertically(-1));
        assertEquals(View.VISIBLE, a.activity_comiclook_head.getVisibility());
    }

}
