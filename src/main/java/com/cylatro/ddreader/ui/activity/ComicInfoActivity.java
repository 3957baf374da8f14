/*
 * Shows one comic's detail page and coordinates its two tab fragments. initData posts /comic/info,
 * and initInfo fills the header and the Comic used to open the reader; the catalog fragment
 * reports its chapters through GetCOMIC_catalogList. Either result can arrive before or after the
 * details fragment has created its view, so each is held in a field and feedDetails hands it over
 * once a fragment lifecycle callback reports that view. The read button and chapter clicks both go
 * through openChapter.
 */
package com.cylatro.ddreader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BWNApplication;
import com.cylatro.ddreader.base.BaseActivity;
import com.cylatro.ddreader.model.BaseAd;
import com.cylatro.ddreader.model.BaseBookComic;
import com.cylatro.ddreader.model.BaseLabelBean;
import com.cylatro.ddreader.model.Comic;
import com.cylatro.ddreader.model.ComicChapter;
import com.cylatro.ddreader.model.Comment;
import com.cylatro.ddreader.model.RefreshCominfoViewPager;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.ui.fragment.ComicinfoCommentFragment;
import com.cylatro.ddreader.ui.fragment.ComicinfoMuluFragment;
import com.cylatro.ddreader.utils.LanguageUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Comic detail screen (extra "comic_id", long): a header from /comic/info, a details tab and a
 * catalog tab, and a read button. The details tab is fed once its view exists: senddata with the
 * /comic/info reply, getChapterList with the catalog its sibling tab loads.
 */
public class ComicInfoActivity extends BaseActivity implements ComicinfoMuluFragment.GetCOMIC_catalogList, ComicinfoMuluFragment.OnChapterClick {

    /**
     * Gson target for the /comic/info reply; its parts go to the details tab.
     */
    private static class ComicInfo {
        BaseBookComic comic;
        List<Comment> comment;
        BaseLabelBean label;
        BaseAd advert;
    }

    long comicId;
    /**
     * The stored row for comicId, or a Comic filled from the reply; while it is null, the read
     * button and chapter clicks do nothing.
     */
    Comic comic;
    /**
     * Pending reply, cleared once it is handed to the details tab.
     */
    private ComicInfo info;
    /**
     * Pending catalog, cleared once it is handed to the details tab.
     */
    private List<ComicChapter> chapters;
    /**
     * Set when the details fragment's view is created and never cleared.
     */
    private boolean commentViewReady;
    private ComicinfoCommentFragment commentFragment;
    private ViewPager viewPager;
    private TextView[] tabs;
    private TextView readButton;

    /**
     * Opens the reader from the detail screen at the chapter with that display order, or, for -1,
     * where the reader last stopped. The stored row of the comic is used when there is one, so
     * what the reader saved (shelf, position) is kept.
     */
    public static void openChapter(Activity activity, Comic comic, int display_order) {
        // ObjectBox's get returns null when no row has that id, and the passed comic is used
        // instead.
        Comic stored = storedComic(comic.comic_id);
        Comic baseComic = stored != null ? stored : comic;
        // A negative order, e.g. -1, keeps the order already in the object, which for a stored row
        // is where reading stopped.
        if (display_order >= 0) {
            // When no row is stored this changes the object passed in, such as this activity's
            // comic field.
            baseComic.setCurrent_display_order(display_order);
        }
        activity.startActivity(new Intent(activity, ComicLookActivity.class)
                .putExtra("baseComic", baseComic)
                .putExtra("FORM_INFO", true));
    }

    private static Comic storedComic(long comic_id) {
        // The comic id is used directly as the ObjectBox row id.
        return BWNApplication.applicationContext.getBoxStore().boxFor(Comic.class).get(comic_id);
    }

    @Override
    public int initContentView() {
        // Flag read by BaseActivity; showCatalog below is an EventBus subscriber.
        useEventBus = true;
        return R.layout.activity_comic_info;
    }

    @Override
    public void initView() {
        comicId = getIntent().getLongExtra("comic_id", 0);
        comic = storedComic(comicId);
        viewPager = findViewById(R.id.activity_comic_info_viewpager);
        readButton = findViewById(R.id.activity_comic_info_read);
        tabs = new TextView[]{findViewById(R.id.activity_comic_info_tab_details), findViewById(R.id.activity_comic_info_tab_catalog)};
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comic != null) {
                    openChapter(activity, comic, -1);
                }
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int item = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(item);
                }
            });
        }
        commentFragment = new ComicinfoCommentFragment(comicId);
        final ComicinfoMuluFragment muluFragment = new ComicinfoMuluFragment();
        // Registered before the adapter is set, so the first creation of the details view is seen;
        // false limits it to this manager's own fragments, not nested ones.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                // Compared by identity: only the details fragment's view releases feedDetails.
                if (f == commentFragment) {
                    commentViewReady = true;
                    feedDetails();
                }
            }
        }, false);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is details and 1 the catalog, matching the order of tabs.
                return position == 0 ? commentFragment : muluFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Colours the first tab here, as the pager starts on item 0 without any page change.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == position ? ContextCompat.getColor(activity, R.color.maincolor) : Color.BLACK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so coming back from the reader shows the continue text once the
        // stored row has is_read 1.
        Comic stored = storedComic(comicId);
        readButton.setText(LanguageUtil.getString(activity, stored != null && stored.is_read == 1
                ? R.string.ComicInfoActivity_continue : R.string.ComicInfoActivity_start));
    }

    @Override
    public void initData() {
        readerParams = new ReaderParams(activity);
        readerParams.putExtraParams("comic_id", comicId);
        httpUtils.sendRequestRequestParams("/comic/info", readerParams.generateParamsJson(), false, responseListener);
    }

    @Override
    public void initInfo(String result) {
        info = gson.fromJson(result, ComicInfo.class);
        BaseBookComic book = info.comic;
        // With no stored row a new Comic is filled from the reply; a stored row only has these
        // four fields replaced and keeps its reading state.
        if (comic == null) {
            comic = new Comic();
        }
        comic.comic_id = book.comic_id;
        comic.name = book.name;
        comic.vertical_cover = book.vertical_cover;
        comic.description = book.description;
        ((TextView) findViewById(R.id.titlebar_text)).setText(book.name);
        ((TextView) findViewById(R.id.activity_comic_info_name)).setText(book.name);
        ((TextView) findViewById(R.id.activity_comic_info_author)).setText(book.author);
        Glide.with(activity).load(book.vertical_cover).into((ImageView) findViewById(R.id.activity_comic_info_cover));
        // Hands the reply over now if the details view exists; otherwise the lifecycle callback
        // does it later.
        feedDetails();
    }

    /**
     * Called by the catalog tab once it has loaded.
     */
    @Override
    public void GetCOMIC_catalogList(List<ComicChapter> chapterlist) {
        chapters = chapterlist;
        feedDetails();
    }

    /**
     * Each part goes to the details tab once, as soon as both it and the tab's view exist.
     */
    private void feedDetails() {
        // Until the view exists both parts stay pending, whichever arrived first.
        if (!commentViewReady) {
            return;
        }
        // Clearing after delivery makes each part go once; a later catalog report is still
        // delivered.
        if (info != null) {
            commentFragment.senddata(comic, info.comic, info.comment, info.label, info.advert);
            info = null;
        }
        if (chapters != null) {
            commentFragment.getChapterList(chapters);
            chapters = null;
        }
    }

    @Override
    public void onChapterClick(ComicChapter chapter) {
        if (comic != null) {
            // Opens at the tapped chapter's display order instead of the saved position.
            openChapter(activity, comic, chapter.display_order);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCatalog(RefreshCominfoViewPager event) {
        // Switches to the catalog tab, index 1, whenever a RefreshCominfoViewPager event arrives;
        // it runs on the main thread.
        viewPager.setCurrentItem(1);
    }
}
