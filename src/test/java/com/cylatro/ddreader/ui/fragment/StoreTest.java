/*
 * Exercises the store and discover tabs of the main screen against the stub API server. Results
 * are read from what the screen holds: visible texts, adapter contents, pixels of drawn views and
 * the intents each tap starts. The class runs with native graphics and a fixed 360 by 800 dp
 * screen, so drawn pixels and scroll offsets are predictable. start builds MainActivity and waits
 * until the comic page shows its section title. store, page and search then reach the outer
 * fragment, one of its two child pages and the search hint. waitFor and settle advance both real
 * time and the main looper, so network replies and image loads posted back get run.
 */
package com.cylatro.ddreader.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylatro.ddreader.AppTestRunner;
import com.cylatro.ddreader.R;
import com.cylatro.ddreader.model.BaseBookComic;
import com.cylatro.ddreader.model.BaseLabelBean;
import com.cylatro.ddreader.model.Comic;
import com.cylatro.ddreader.stub.ApiServer;
import com.cylatro.ddreader.ui.activity.BaseOptionActivity;
import com.cylatro.ddreader.ui.activity.ComicInfoActivity;
import com.cylatro.ddreader.ui.activity.ComicLookActivity;
import com.cylatro.ddreader.ui.activity.MainActivity;
import com.cylatro.ddreader.ui.activity.TasteSelectionActivity;
import com.cylatro.ddreader.ui.adapter.DisCoverAdatper;
import com.cylatro.ddreader.ui.utils.LoginUtils;
import com.cylatro.ddreader.ui.view.banner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StoreTest {
    /**
     * Set by start, or directly by a test. store and page read fragments from it, so it must be
     * set before either is called.
     */
    private MainActivity main;

    /**
     * Runs up to 200 rounds of a 20 ms sleep, a looper drain and a 10 ms advance of the looper
     * clock, so both posted and delayed messages run. what names the condition in the failure
     * message.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The shown texts under root, in order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do its children.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        // Walks depth first, a parent's text before its children and children in index order. For
        // a view that is not a group, the loop simply does not run.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** Lets images load (Glide) for a bounded time. */
    static void settle() throws InterruptedException {
        // Always about 500 ms of real time with the looper drained every 20 ms. Unlike waitFor, it
        // asserts nothing.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Renders the view into a new ARGB bitmap of its current size. A view not yet laid out has
     * zero size, and createBitmap throws for that.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = draw(view);
        new File("../screenshots").mkdirs(); // the tests run in target/run
        // Overwrites any file of the same name. PNG ignores the quality value of 100.
        try (FileOutputStream out = new FileOutputStream("../screenshots/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Public_main_fragment store() {
        // Assumes the store fragment is the first of the main screen's fragments.
        return (Public_main_fragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** The store page of product (1 comics, 0 novels). */
    private View page(int product) {
        // Child 0 holds the comic page and child 1 the novel page. Any product other than 1 picks
        // the novels.
        Fragment page = store().getChildFragmentManager().getFragments().get(product == 1 ? 0 : 1);
        return page.getView();
    }

    private String search() {
        // The hot word is shown as the search field's hint, not its text.
        return ((TextView) store().getView().findViewById(R.id.public_main_search)).getHint().toString();
    }

    private MainActivity start() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the section title means later reads see loaded content rather than an empty
        // list.
        waitFor("comic store shown", () -> texts(page(1)).contains("热门推荐"));
        return main;
    }

    @Test
    public void storeShowsBannerEntriesSectionsAndHotWordForComicsAndNovels() throws Exception {
        start();
        View comics = page(1);
        // The banner's first child is its ViewPager, expected to hold two pages from the server
        // data.
        ViewPager banner = (ViewPager) ((ConvenientBanner) comics.findViewById(R.id.store_banner_male)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        GridView entries = comics.findViewById(R.id.store_entrance_grid_male);
        // Four entrance cells. Three of them carry the labels checked next, and the fourth opens
        // the taste screen.
        assertEquals(4, entries.getAdapter().getCount());
        List<String> shown = texts(comics);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("完本", "分类", "排行", "热门推荐", "完结佳作", "星海旅人")));
        assertEquals("星海旅人", search());
        // Images get time to load before anything is drawn.
        settle();
        screenshot(main.getWindow().getDecorView(), "store.png");
        Bitmap drawn = draw(comics.findViewById(R.id.store_banner_male));
        // The top-left pixel is fully transparent, 0, because the banner's corners are rounded.
        assertEquals("rounded corner", 0, drawn.getPixel(0, 0));
        // The centre pixel must match the banner image the stub server serves.
        assertEquals(0xffc0392b, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

        // Switching to the novel tab fills page 0 and changes the hot word.
        store().getView().findViewById(R.id.public_main_tab_book).performClick();
        waitFor("novel store shown", () -> texts(page(0)).contains("男生热读"));
        assertEquals(2, ((ViewPager) ((ConvenientBanner) page(0).findViewById(R.id.store_banner_male)).getChildAt(0)).getAdapter().getCount());
        assertEquals("长安夜雨", search());
    }

    /**
     * Reads names from the adapter, so items not yet laid out are included too.
     */
    private static List<String> names(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((BaseBookComic) grid.getAdapter().getItem(i)).name);
        }
        return out;
    }

    @Test
    public void huanyihuanShowsTheNextBatch() throws Exception {
        start();
        GridView grid = page(1).findViewById(R.id.item_Book_stoare_rcy);
        List<String> before = names(grid);
        // The first batch, in the order the stub data gives.
        assertEquals(Arrays.asList("星海旅人", "机甲少女", "猫咪侦探社"), before);
        page(1).findViewById(R.id.item_Book_stoare_huan_yi_huan_layout).performClick();
        // Polls until the names differ from the first batch. The count must stay at three.
        waitFor("new batch", () -> !names(grid).equals(before));
        assertEquals(3, grid.getAdapter().getCount());
        // The first new name must also be drawn, not only held by the adapter.
        assertTrue(texts(grid).contains(names(grid).get(0)));
    }

    @Test
    public void switchingToFemaleShowsChannelTwoThenTheSwitchChanges() throws Exception {
        start();
        TextView sex = store().getView().findViewById(R.id.public_main_sex);
        sex.performClick();
        // Right after the tap the label still shows the old value. It changes only once the
        // channel 2 data has arrived.
        assertEquals("男", sex.getText().toString());
        waitFor("channel 2 comics", () -> texts(page(1)).contains("少女心选"));
        assertEquals("女", sex.getText().toString());
        assertEquals("花信风", search());
        store().getView().findViewById(R.id.public_main_tab_book).performClick();
        waitFor("channel 2 novels", () -> texts(page(0)).contains("女生热读"));
        assertEquals("她的星期天", search());
    }

    @Test
    public void eachEntryOpensItsScreenWhichListsTheServersData() throws Exception {
        start();
        // Signs in a device user before the entries are opened. Its result is not awaited here.
        new LoginUtils(main).deviceUserLogin(true, result -> { });
        GridView entries = page(1).findViewById(R.id.store_entrance_grid_male);
        String[] titles = {"完本", "分类", "排行"};
        // OPTION values expected for the first three entries, paired by index with titles and with
        // the first name on the screen each one opens.
        int[] options = {1, 2, 10};
        String[] first = {"剑与茶", "星海旅人", "猫咪侦探社"};
        // Covers four entries but leaves at index 3, the taste screen, which takes its own path.
        for (int i = 0; i < 4; i++) {
            entries.performItemClick(entries.getChildAt(i), i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // On the comic page every entry sends PRODUCT false. The default true makes a missing
            // extra fail.
            assertFalse(intent.getBooleanExtra("PRODUCT", true));
            if (i == 3) {
                assertEquals(TasteSelectionActivity.class.getName(), intent.getComponent().getClassName());
                TasteSelectionActivity taste = Robolectric.buildActivity(TasteSelectionActivity.class, intent).setup().get();
                GridView tags = taste.findViewById(R.id.activity_taste_grid);
                // Both the adapter and the laid-out children must hold six tags before a child can
                // be clicked.
                waitFor("tags listed", () -> tags.getAdapter().getCount() == 6 && tags.getChildCount() == 6);
                // Picks the second tag and saves. The screen finishes once the save is done.
                tags.performItemClick(tags.getChildAt(1), 1, 1);
                taste.findViewById(R.id.activity_taste_save).performClick();
                waitFor("saved", taste::isFinishing);
                // A new taste screen built from the same intent must mark the saved tag as
                // activated and leave the first tag unmarked.
                GridView again = Robolectric.buildActivity(TasteSelectionActivity.class, intent).setup().get().findViewById(R.id.activity_taste_grid);
                waitFor("saved tag marked", () -> again.getChildCount() == 6 && again.getChildAt(1).isActivated() && !again.getChildAt(0).isActivated());
                break;
            }
            assertEquals(BaseOptionActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(options[i], intent.getIntExtra("OPTION", 0));
            assertEquals(titles[i], intent.getStringExtra("title"));
            BaseOptionActivity option = Robolectric.buildActivity(BaseOptionActivity.class, intent).setup().get();
            GridView grid = option.findViewById(R.id.activity_base_option_grid);
            // Lists come from the server, so the test polls until the grid has items.
            waitFor(titles[i] + " listed", () -> grid.getAdapter().getCount() > 0);
            assertEquals(first[i], names(grid).get(0));
            assertTrue(texts(option.getWindow().getDecorView()).contains(titles[i]));
        }
        store().getView().findViewById(R.id.public_main_tab_book).performClick();
        waitFor("novel store shown", () -> texts(page(0)).contains("男生热读"));
        GridView bookEntries = page(0).findViewById(R.id.store_entrance_grid_male);
        // The third novel entry opens the same option screen with PRODUCT true, and its list
        // starts with a novel.
        bookEntries.performItemClick(bookEntries.getChildAt(2), 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("PRODUCT", false));
        GridView grid = Robolectric.buildActivity(BaseOptionActivity.class, intent).setup().get().findViewById(R.id.activity_base_option_grid);
        waitFor("novel ranking listed", () -> grid.getAdapter().getCount() > 0);
        assertEquals("她的星期天", names(grid).get(0));
    }

    @Test
    public void aBannerTapAndAComicTapOpenTheComicsDetail() throws Exception {
        start();
        ViewPager banner = (ViewPager) ((ConvenientBanner) page(1).findViewById(R.id.store_banner_male)).getChildAt(0);
        // Tapping the first banner page opens comic 101. The second cell of the hot grid opens
        // comic 105.
        banner.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ComicInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101L, intent.getLongExtra("comic_id", 0));
        GridView grid = page(1).findViewById(R.id.item_Book_stoare_rcy);
        grid.getChildAt(1).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ComicInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(105L, intent.getLongExtra("comic_id", 0));

        store().getView().findViewById(R.id.public_main_tab_book).performClick();
        waitFor("novel store shown", () -> texts(page(0)).contains("男生热读"));
        ((GridView) page(0).findViewById(R.id.item_Book_stoare_rcy)).getChildAt(0).performClick();
        // Tapping a novel cell starts no activity.
        assertNull("a novel opens nothing", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void discoverShowsASquareBannerAndRowsByStyle() throws Exception {
        start();
        main.findViewById(R.id.activity_main_tab_discover).performClick();
        ShadowLooper.idleMainLooper();
        View discover = main.getSupportFragmentManager().getFragments().get(1).getView();
        waitFor("discover shown", () -> texts(discover).contains("编辑精选"));
        settle();
        ViewGroup list = (ViewGroup) discover; // refresh header, banner, rows
        // Child 1 is the banner, child 2 a row of three books and child 3 a row of six. These
        // casts and counts depend on that order.
        ConvenientBanner banner = (ConvenientBanner) list.getChildAt(1);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals(3, ((GridView) list.getChildAt(2).findViewById(R.id.item_Book_stoare_rcy)).getAdapter().getCount());
        assertEquals(6, ((GridView) list.getChildAt(3).findViewById(R.id.item_Book_stoare_rcy)).getAdapter().getCount());
        screenshot(main.getWindow().getDecorView(), "discover.png");
        // Unlike the store banner, the discover banner has square corners, so its corner pixel
        // carries the image colour.
        assertEquals("square corner", 0xff27ae60, draw(banner).getPixel(0, 0));

        // A row bound again to a label without books keeps none of the books it showed before.
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter) new DisCoverAdatper(Arrays.asList(
                new BaseLabelBean(1, Arrays.asList(new BaseBookComic())), new BaseLabelBean(1, new ArrayList<>())), main, 0);
        // Creates one view holder and binds it to both labels in turn, as happens to a recycled
        // row.
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(list, 0);
        rows.onBindViewHolder(row, 0);
        GridView grid = row.itemView.findViewById(R.id.item_Book_stoare_rcy);
        assertEquals(1, grid.getAdapter().getCount());
        rows.onBindViewHolder(row, 1);
        // Binding the empty label sets the grid's adapter to null.
        assertNull(grid.getAdapter());
    }

    @Test
    public void storeAndDiscoverShowTheServersAdRowWhoseTapOpensItsLink() throws Exception {
        start();
        // Expected ad text and the comic id in its link, for the store list and then the discover
        // list.
        String[][] ads = {{"限时免费：剑与茶", "102"}, {"新书上架：山海食堂", "202"}};
        // Expected centre colour of each ad, paired by index with ads.
        int[] colors = {0xff16a085, 0xffe67e22};
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                main.findViewById(R.id.activity_main_tab_discover).performClick();
                ShadowLooper.idleMainLooper();
            }
            RecyclerView list = (RecyclerView) (i == 0 ? page(1) : main.getSupportFragmentManager().getFragments().get(1).getView());
            waitFor("rows shown", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
            for (int k = 0; k < 2; k++) { // to the end; then once more, as the ad's picture has come
                list.scrollBy(0, 10000);
                settle();
            }
            ArrayList<View> found = new ArrayList<>();
            // The ad is found by its content description, which carries the ad text. Exactly one
            // match is required.
            list.findViewsWithText(found, ads[i][0], View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertEquals(ads[i][0], 1, found.size());
            View ad = found.get(0);
            assertEquals(colors[i], draw(ad).getPixel(ad.getWidth() / 2, ad.getHeight() / 2));
            ad.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The link opens as a view intent on the stub server's share page for that comic id.
            assertEquals(AppTestRunner.api.url() + "/site/share?comic_id=" + ads[i][1], intent.getDataString());
        }
    }

    @Test
    public void addingAComicToTheShelfInTheReaderReloadsTheStore() throws Exception {
        start();
        settle();
        // Requests made before the reader opens are ignored when looking for the reload.
        int from = AppTestRunner.api.requests().size();
        Comic comic = new Comic();
        comic.comic_id = 104;
        comic.name = "花信风";
        // The reader gets the comic as an extra. Tapping its collect button must make the store
        // ask for its home stock again.
        ComicLookActivity reader = Robolectric.buildActivity(ComicLookActivity.class,
                new Intent(main, ComicLookActivity.class).putExtra("baseComic", comic)).setup().get();
        reader.findViewById(R.id.activity_comiclook_shoucang).performClick();
        waitFor("store asked again", () -> AppTestRunner.api.requests().stream().skip(from)
                .anyMatch(hit -> hit.path.equals("/comic/home-stock")));
    }

    @Test
    public void aRecreatedMainScreenShowsTheComicStoreAgainWithItsBar() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor("comic store shown", () -> texts(page(1)).contains("热门推荐"));
        // recreate destroys and rebuilds the activity. Afterwards there must be exactly one top
        // fragment and two child pages, so restored fragments are not added twice.
        main = controller.recreate().get();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertEquals(2, store().getChildFragmentManager().getFragments().size());
        waitFor("comic store shown again", () -> texts(page(1)).contains("热门推荐"));
        RecyclerView list = (RecyclerView) page(1);
        // Scrolling half the header height must bring the top bar to about half opacity: 127 of
        // 255, within 2.
        list.scrollBy(0, list.getChildAt(1).getHeight() / 2);
        ShadowLooper.idleMainLooper();
        assertEquals(127, ((ColorDrawable) store().getView().findViewById(R.id.public_main_top_bar).getBackground()).getAlpha(), 2);
    }

    private static void touch(View view, int action, float y) {
        // Sends one synthetic event at x 100 and the given y straight to the view's touch handler,
        // bypassing dispatch. Down time and event time are both 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    @Test
    public void scrollingTurnsTheTopBarWhiteAndAPullReloadsTheStore() throws Exception {
        start();
        RecyclerView list = (RecyclerView) page(1);
        View bar = store().getView().findViewById(R.id.public_main_top_bar);
        // At the top, the bar background is fully transparent.
        assertEquals(0, ((ColorDrawable) bar.getBackground()).getAlpha());
        list.scrollBy(0, list.getChildAt(1).getHeight() / 2); // the header: banner and entries
        ShadowLooper.idleMainLooper();
        assertEquals(127, ((ColorDrawable) bar.getBackground()).getAlpha(), 2);
        // Scrolling far past the top returns the alpha to 0.
        list.scrollBy(0, -10000);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ColorDrawable) bar.getBackground()).getAlpha());

        int loads = AppTestRunner.api.requests().size();
        // A down at y 100, a move to 300 and an up make a 200 pixel pull, which must show the
        // refresh text at once.
        touch(list, MotionEvent.ACTION_DOWN, 100);
        touch(list, MotionEvent.ACTION_MOVE, 300);
        touch(list, MotionEvent.ACTION_UP, 300);
        assertTrue(texts(list).contains("正在刷新…"));
        waitFor("reloaded", () -> !texts(list).contains("正在刷新…"));
        List<String> hits = new ArrayList<>();
        for (ApiServer.Hit hit : AppTestRunner.api.requests().subList(loads, AppTestRunner.api.requests().size())) {
            // Image fetches are left out, so only API calls are counted.
            if (!hit.path.startsWith("/image/")) {
                hits.add(hit.toString()); // its params: a JsonObject of the class loader outside the sandbox
            }
        }
        assertEquals(1, hits.size());
        // The single call must be the home stock request for channel 1.
        assertTrue(hits.get(0), hits.get(0).startsWith("/comic/home-stock ") && hits.get(0).contains("\"channel_id\":1"));
        assertTrue(texts(list).contains("热门推荐"));
    }
}
