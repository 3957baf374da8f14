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
import com.cylatro.ddreader.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static ComicLookActivity open(long comicId, int order) {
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

    private static void showing(ComicLookActivity a, long chapterId, int pages) {
        waitFor(() -> a.currentChapterItem.chapter_id == chapterId && a.pageAdapter.getItemCount() == pages + 1);
        ShadowLooper.idleMainLooper();
    }

    private static void login() {
        waitFor(() -> RuntimeEnvironment.getApplication() != null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginUtils(host).deviceUserLogin(false, s -> { });
        waitFor(() -> UserUtils.isLogin(host));
    }

    private static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean hit(String path, String key, String value) {
        for (ApiServer.Hit h : AppTestRunner.api.requests()) {
            if (h.path.equals(path) && h.params.has(key) && h.params.get(key).getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void tap(View v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void chapterShowsItsPagesAndMovesByArrowsFootAndPullUp() {
        ComicLookActivity a = open(101, 0);
        showing(a, 10101, 5);
        assertEquals("0/5", a.activity_progress_tv.getText().toString());
        assertEquals(5, a.activity_seekbar.getMax());
        assertEquals(a.currentChapterItem.chapter_title, a.titlebar_text.getText().toString());

        a.findViewById(R.id.activity_comiclook_shangyihua_layout).performClick();
        assertEquals(a.getString(R.string.ComicLookActivity_start), toast());
        a.findViewById(R.id.activity_comiclook_xiayihua_layout).performClick();
        showing(a, 10102, 5);
        a.footHolder.activity_comic_look_foot_xiayihua.performClick();
        showing(a, 10103, 5);

        // pull up past the last page
        RecyclerView list = a.activity_comiclook_RecyclerView;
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

        a.findViewById(R.id.activity_comiclook_xiayihua_layout).performClick();
        assertEquals(a.getString(R.string.ComicLookActivity_end), toast());
        a.footHolder.activity_comic_look_foot_shangyihua.performClick();
        showing(a, 10103, 5);
    }
}
