/*
 * Tests ComicInfoActivity for comic 106 against the local API server: the details tab, the
 * new-chapter grid, the catalog, purchase events, and the round trip of a comment through
 * BookCommentActivity. open() builds the activity and polls until the grid, the catalog and the
 * comment list all have data, because they load asynchronously. Helpers read views, bind list rows
 * by hand and take the next reader intent. Chapter state lives both on screen and in ObjectBox,
 * and the tests check that the two agree. Purchases and returns from reading arrive as EventBus
 * ComicinfoMuluBuy posts, which take effect once the main looper is drained.
 */
package com.cylatro.ddreader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylatro.ddreader.AppTestRunner;
import com.cylatro.ddreader.R;
import com.cylatro.ddreader.constant.Constant;
import com.cylatro.ddreader.model.ComicChapter;
import com.cylatro.ddreader.model.Comic;
import com.cylatro.ddreader.model.ComicinfoMuluBuy;
import com.cylatro.ddreader.stub.ApiServer;
import com.cylatro.ddreader.ui.fragment.ComicinfoMuluFragment;
import com.cylatro.ddreader.ui.utils.LoginUtils;
import com.cylatro.ddreader.utils.ObjectBoxUtils;
import com.cylatro.ddreader.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ComicInfoTest {
    /** 10 chapters (ids 10601-10610), chapters 4-10 paid. */
    private static final long COMIC = 106;

    /**
     * Allows 300 rounds, about 6 s. A Callable may throw, so this method declares Exception, and
     * "timed out" is the message when the condition never holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * The comment list is polled for a set adapter as well as items, because its adapter is
     * checked for null before it is used.
     */
    private static ComicInfoActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicInfoActivity.class).putExtra("comic_id", COMIC);
        final ComicInfoActivity activity = Robolectric.buildActivity(ComicInfoActivity.class, intent).setup().get();
        waitFor(() -> grid(activity).getCount() > 0 && catalog(activity).getAdapter().getItemCount() > 0
                && ((RecyclerView) activity.findViewById(R.id.activity_book_info_content_comment_container)).getAdapter() != null);
        return activity;
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.fragment_comic_newChaprer);
    }

    private static RecyclerView catalog(Activity activity) {
        return activity.findViewById(R.id.fragment_comicinfo_mulu_list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Creates and binds a holder straight through the adapter, so any position can be read or
     * clicked even if the list never laid it out. The view type comes from the adapter, so header
     * rows get their own layout.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Takes the next started intent from the queue, so two clicks need two calls in the same
     * order. It requires the reader activity and FORM_INFO set to true.
     */
    private static Comic startedComic(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicLookActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("FORM_INFO", false));
        return (Comic) started.getSerializableExtra("baseComic");
    }

    @Test
    public void detailsShowDescriptionNewestChaptersCommentsAndLabelsAndOpenTheReader() throws Exception {
        ComicInfoActivity activity = open();
        assertEquals("新闻社的三人组调查校园里的七个怪谈。", text(activity, R.id.activity_book_info_content_comment_des));
        assertEquals("2020-05-30", text(activity, R.id.txt_last_update));
        GridView grid = grid(activity);
        // The grid shows the 8 newest of the 10 chapters, newest first. Item i has display_order 9
        // - i, so items 0 to 7 hold orders 9 down to 2, which are chapters 10 down to 3.
        assertEquals(8, grid.getCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(9 - i, ((ComicChapter) grid.getAdapter().getItem(i)).display_order);
        }
        TextView newest = (TextView) grid.getAdapter().getView(0, null, grid);
        assertTrue(newest.getText().toString(), newest.getText().toString().endsWith("第10话 真相"));
        RecyclerView comments = activity.findViewById(R.id.activity_book_info_content_comment_container);
        // The number is pulled from the label by deleting non-digits. It must be at least the
        // number of comment rows shown, and at least two rows must be shown.
        String count = text(activity, R.id.activity_Book_info_content_comment_more_text);
        assertTrue(count, count.matches("查看全部\\d+条评论") && comments.getAdapter().getItemCount() >= 2
                && Integer.parseInt(count.replaceAll("\\D", "")) >= comments.getAdapter().getItemCount());
        RecyclerView labels = activity.findViewById(R.id.activity_book_info_content_label_container);
        assertEquals(1, labels.getAdapter().getItemCount());
        FrameLayout ad = activity.findViewById(R.id.list_ad_view_layout);
        assertEquals("新作推荐：机甲少女", ad.getChildAt(0).getContentDescription());

        // The read button starts a comic never read at its first chapter, a new-chapter cell at that chapter.
        assertEquals("开始阅读", text(activity, R.id.activity_comic_info_read));
        // A comic never read opens at display order 0. Grid item 2 has order 9 - 2 = 7, so tapping
        // it opens the reader at 7.
        activity.findViewById(R.id.activity_comic_info_read).performClick();
        Comic comic = startedComic(activity);
        assertEquals(COMIC, comic.comic_id);
        assertEquals(0, comic.current_display_order);
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals(7, startedComic(activity).current_display_order);

        // Tapping a comment row opens the comment screen for this comic rather than the reader.
        row(comments, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookCommentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(COMIC, intent.getLongExtra("comic_id", 0));
    }

    @Test
    public void lookAtAllChaptersShowsTheCatalogWhoseTapOpensTheReader() throws Exception {
        // Stores chapter 10603 (display order 2) with state only this device has: the read flag,
        // the image text and the read position. The catalog loaded from the server must keep these
        // instead of overwriting them.
        ComicChapter read = new ComicChapter();
        read.chapter_id = 10603;
        read.comic_id = COMIC;
        read.display_order = 2;
        read.IsRead = true;
        read.ImagesText = "{\"chapter_id\":10603}";
        read.current_read_img_order = 2;
        ObjectBoxUtils.addData(read, ComicChapter.class);
        ComicInfoActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.activity_comic_info_viewpager);
        assertEquals(0, pager.getCurrentItem());
        // The button only switches the pager. Draining the looper lets the change to page 1, the
        // catalog, take effect.
        activity.findViewById(R.id.lookAllChapter).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView catalog = catalog(activity);
        assertEquals(10, catalog.getAdapter().getItemCount());
        // Row 4 is display order 4, and the reader starts there.
        row(catalog, 4).performClick();
        assertEquals(4, startedComic(activity).current_display_order);

        // The catalog keeps what only this device knows, and answers from the store without a network.
        final List<List<ComicChapter>> answers = new ArrayList<>();
        // Port 1 on loopback has no listener, so the catalog must come from the store. The finally
        // block restores the URL so a failed assertion does not leave later tests pointing at it.
        String server = Constant.BASE_URL;
        Constant.BASE_URL = "http://127.0.0.1:1";
        try {
            ComicinfoMuluFragment.GetCOMIC_catalog(activity, true, COMIC, answers::add);
            waitFor(() -> !answers.isEmpty());
        } finally {
            Constant.BASE_URL = server;
        }
        // The same checks run on the callback's list and on the store. Index 2 keeps its local
        // state, index 3 stays unread, and index 9 (chapter 10) still has is_preview 1.
        for (List<ComicChapter> chapters : new List[]{answers.get(0), ObjectBoxUtils.getComicChapterItemfData(COMIC)}) {
            assertEquals(10, chapters.size());
            assertTrue(chapters.get(2).IsRead && !chapters.get(3).IsRead);
            assertEquals("{\"chapter_id\":10603}", chapters.get(2).ImagesText);
            assertEquals(2, chapters.get(2).current_read_img_order);
            assertEquals(1, chapters.get(9).is_preview);
        }
    }

    @Test
    public void purchaseEventUnlocksTheBoughtChapters() throws Exception {
        ComicInfoActivity activity = open();
        GridView grid = grid(activity);
        RecyclerView catalog = catalog(activity);
        // Catalog row 8 is chapter 9 (id 10609), which is still paid. Grid item 1 has display
        // order 8, the same chapter.
        TextView lockedRowState = row(catalog, 8).findViewById(R.id.item_comicinfo_mulu_state);
        assertEquals("[付费]", lockedRowState.getText().toString());
        assertEquals(1, ((ComicChapter) grid.getAdapter().getItem(1)).is_preview);

        // Buying 10609 unlocks it in the grid, the catalog and the store, while row 9 (chapter 10)
        // stays marked as paid.
        EventBus.getDefault().post(new ComicinfoMuluBuy(-1, new long[]{10609}));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ComicChapter) grid.getAdapter().getItem(1)).is_preview);
        assertTrue(((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString().startsWith("第9话"));
        assertEquals("", ((TextView) row(catalog, 8).findViewById(R.id.item_comicinfo_mulu_state)).getText().toString());
        assertEquals("[付费]", ((TextView) row(catalog, 9).findViewById(R.id.item_comicinfo_mulu_state)).getText().toString());
        assertEquals(0, ObjectBoxUtils.getComicChapterItemfData(COMIC).get(8).is_preview);
        // The id list repeats 10609 alongside 10610. Only the newly bought chapter 10 changes:
        // grid item 0 and store index 9.
        EventBus.getDefault().post(new ComicinfoMuluBuy(-1, new long[]{10609, 10610}));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ComicChapter) grid.getAdapter().getItem(0)).is_preview);
        assertEquals(0, ObjectBoxUtils.getComicChapterItemfData(COMIC).get(9).is_preview);

        // Back from reading chapter 10: the newest chapters are read again from the store.
        ComicChapter read = ObjectBoxUtils.getComicChapterItemfData(COMIC).get(9);
        read.IsRead = true;
        ObjectBoxUtils.addData(read, ComicChapter.class);
        EventBus.getDefault().post(new ComicinfoMuluBuy(9));
        ShadowLooper.idleMainLooper();
        assertEquals(8, grid.getCount());
        assertTrue(((ComicChapter) grid.getAdapter().getItem(0)).IsRead);
        assertEquals(Color.GRAY, ((TextView) grid.getAdapter().getView(0, null, grid)).getCurrentTextColor());
    }

    @Test
    public void postingACommentListsItAndReturnsTheGrownCount() throws Exception {
        ComicInfoActivity info = open();
        info.findViewById(R.id.activity_book_info_content_add_comment).performClick();
        // The comment screen is started for a result. Its intent is kept so the screen can be
        // built by hand and its result fed back later.
        ShadowActivity.IntentForResult forResult = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(BookCommentActivity.class.getName(), forResult.intent.getComponent().getClassName());

        // The splash logs the device in; the comments screen needs that.
        new LoginUtils(info).deviceUserLogin(false, s -> { });
        waitFor(() -> UserUtils.isLogin(info));
        BookCommentActivity activity = Robolectric.buildActivity(BookCommentActivity.class, forResult.intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_book_comment_list);
        // The title starts as "评论(0)" until the count loads. The substring drops the
        // three-character prefix and the closing bracket, so "评论(12)" gives 12.
        waitFor(() -> !text(activity, R.id.titlebar_text).equals("评论(0)"));
        String title = text(activity, R.id.titlebar_text);
        int before = Integer.parseInt(title.substring(3, title.length() - 1));

        EditText edit = activity.findViewById(R.id.activity_book_comment_edit);
        // Text of blank spaces only is refused with a toast, and no request reaches /comment/post.
        int posts = countPosts();
        edit.setText("   ");
        activity.findViewById(R.id.activity_book_comment_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(posts, countPosts());

        edit.setText("第十话好看");
        activity.findViewById(R.id.activity_book_comment_send).performClick();
        waitFor(() -> text(activity, R.id.titlebar_text).equals("评论(" + (before + 1) + ")"));
        // Row 0 of the list is its pull-to-refresh header.
        assertEquals("第十话好看", ((TextView) row(list, 1).findViewById(R.id.item_comment_content)).getText().toString());
        assertEquals("", edit.getText().toString());

        // Back finishes the screen with the grown count in total_count.
        activity.findViewById(R.id.titlebar_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(before + 1, shadowOf(activity).getResultIntent().getIntExtra("total_count", 0));

        // Back on the details tab: the grown count and the new comment, and still one label row.
        shadowOf(info).receiveResult(forResult.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        waitFor(() -> text(info, R.id.activity_Book_info_content_comment_more_text).equals("查看全部" + (before + 1) + "条评论"));
        RecyclerView comments = info.findViewById(R.id.activity_book_info_content_comment_container);
        assertEquals("第十话好看", ((TextView) row(comments, 0).findViewById(R.id.item_comment_content)).getText().toString());
        assertEquals(1, ((RecyclerView) info.findViewById(R.id.activity_book_info_content_label_container)).getAdapter().getItemCount());
    }

    /**
     * Counts over the whole log, which spans earlier tests, so only before-and-after differences
     * mean anything.
     */
    private static int countPosts() {
        int n = 0;
        for (ApiServer.Hit hit : AppTestRunner.api.requests()) {
            n += hit.path.equals("/comment/post") ? 1 : 0;
        }
        return n;
    }
}
