/*
 * Fills a comic's detail tab with its description, last update time, an optional ad, a few
 * comments with links to the comment screen, related label sections and a grid of at most eight
 * chapters. The host feeds it through senddata and getChapterList. Both write into the shared list
 * that backs the chapter grid adapter, and getChapterList creates that adapter itself if senddata
 * has not run yet. ComicinfoMuluBuy events from EventBus then update that list in place. The
 * all-chapters button only posts RefreshCominfoViewPager for the host to act on.
 */
package com.cylatro.ddreader.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.ad4.quad.base.AdLoaderFactory;
import cn.com.ad4.quad.listener.QuadBannerAdLoadListener;
import cn.com.ad4.quad.loader.QuadBannerAdLoader;
import cn.com.ad4.quad.view.QuadBannerAd;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseActivity;
import com.cylatro.ddreader.base.BaseFragment;
import com.cylatro.ddreader.model.BaseAd;
import com.cylatro.ddreader.model.BaseBookComic;
import com.cylatro.ddreader.model.BaseLabelBean;
import com.cylatro.ddreader.model.Comic;
import com.cylatro.ddreader.model.ComicChapter;
import com.cylatro.ddreader.model.ComicinfoMuluBuy;
import com.cylatro.ddreader.model.Comment;
import com.cylatro.ddreader.model.RefreshCominfoViewPager;
import com.cylatro.ddreader.ui.activity.BookCommentActivity;
import com.cylatro.ddreader.ui.adapter.BookStoareAdapter;
import com.cylatro.ddreader.ui.adapter.ComicInfoNewChapter;
import com.cylatro.ddreader.ui.adapter.CommentAdapter;
import com.cylatro.ddreader.ui.utils.MyShape;
import com.cylatro.ddreader.ui.utils.MyToash;
import com.cylatro.ddreader.ui.view.GridViewForScrollView;
import com.cylatro.ddreader.ui.view.ObservableScrollView;
import com.cylatro.ddreader.ui.view.screcyclerview.SCOnItemClickListener;
import com.cylatro.ddreader.utils.LanguageUtil;
import com.cylatro.ddreader.utils.ObjectBoxUtils;
import com.cylatro.ddreader.utils.ScreenSizeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComicinfoCommentFragment extends BaseFragment {

    @BindView(R.id.activity_book_info_content_comment_container)
    public RecyclerView fragment_comment_rcy;
    @BindView(R.id.activity_book_info_scrollview)
    public ObservableScrollView activity_book_info_scrollview;
    @BindView(R.id.activity_book_info_content_comment_des)
    public TextView activity_book_info_content_comment_des;
    @BindView(R.id.fragment_comic_newChaprer)
    GridViewForScrollView fragment_comic_newChaprer;
    @BindView(R.id.activity_book_info_content_label_container)
    public RecyclerView fragment_like_rcy;
    @BindView(R.id.list_ad_view_layout)
    FrameLayout list_ad_view_layout;
    @BindView(R.id.activity_Book_info_content_comment_more_text)
    TextView activity_Book_info_content_comment_more_text;
    @BindView(R.id.activity_book_info_content_add_comment)
    public TextView activity_book_info_content_add_comment;
    @BindView(R.id.lookAllChapter)
    TextView lookAllChapter;
    @BindView(R.id.txt_last_update)
    TextView txt_last_update;
    @BindView(R.id.fragment_book_info_content_ad_layout)
    LinearLayout fragment_book_info_content_ad_layout;


    /**
     * Screen width and height in pixels, filled in initView from ScreenSizeUtils.
     */
    public int WIDTH;
    public int HEIGHT;
    private QuadBannerAdLoader mAdLoader;

    Comic comic;
    BaseBookComic bookComic;
    /**
     * Every chapter given to getChapterList, in reversed order; list holds only its first
     * showChapterCount entries.
     */
    List<ComicChapter> allChapters;
    /**
     * Label sections for the recommendation list. senddata appends one per call, and
     * onActivityResult clears them before the host reloads, so a reload does not show the same
     * section twice.
     */
    private List<BaseLabelBean> labelBeans = new ArrayList<>();
    /**
     * Backing list of the chapter grid adapter, which gets this same reference. Contents are
     * cleared and refilled in place, so the adapter sees them after notifyDataSetChanged.
     */
    public List<ComicChapter> list;
    /**
     * The smaller of allChapters.size() and 8: 3 chapters give 3, and 120 give 8.
     */
    int showChapterCount = 0;
    long comicId;

    /**
     * Keeps the comic id given by the host. The no-argument constructor below leaves it 0; Android
     * needs that constructor when it recreates a fragment.
     */
    @SuppressLint("ValidFragment")
    public ComicinfoCommentFragment(long id) {
        this.comicId = id;
    }

    public ComicinfoCommentFragment() {
    }

    @Override
    public int initContentView() {
        // Marks the fragment for EventBus use; refresh is a @Subscribe method and only receives
        // events while registered.
        useEventBus = true;
        return R.layout.fragment_comicinfo_comment;
    }

    @Override
    public void initView() {
        // Both lists must exist before senddata or getChapterList run, since each adds to them.
        list = new ArrayList<>();
        allChapters = new ArrayList<>();
        ScreenSizeUtils instance = ScreenSizeUtils.getInstance(activity);
        WIDTH = instance.getScreenWidth();
        HEIGHT = instance.getScreenHeight();
        // Rounded background with radius 20 in the main color.
        lookAllChapter.setBackground(MyShape.setMyCustomizeShape(activity, 20, R.color.maincolor));
        lookAllChapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The host that handles RefreshCominfoViewPager decides what happens; this
                // fragment changes no page itself.
                EventBus.getDefault().post(new RefreshCominfoViewPager(true));

            }
        });
    }

    @Override
    public void initInfo(String result) {

    }

    @Override
    public void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(ComicinfoMuluBuy event) {
        MyToash.Log("ComicinfoMuluBuyComment", event.position_isread);
        // -1 marks a purchase: each id shown in list is looked up by chapter_id.
        if (event.position_isread == -1) {
            try {
                for (long id : event.ids) {
                    for (ComicChapter mdata : list) {
                        if (id == mdata.chapter_id) {
                            // is_preview 0 unlocks the chapter in the grid. The row is written
                            // back to the local database so the change outlasts this screen.
                            mdata.is_preview = 0;
                            ObjectBoxUtils.addData(mdata, ComicChapter.class);
                            // Stops at the first row matching this id and goes on with the next
                            // id.
                            break;
                        }
                    }
                }
                comicInfoNewChapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else {
            list.clear();
            MyToash.Log("comicChapterItemfData:", comic.comic_id + "");
            final List<ComicChapter> comicChapterItemfData = ObjectBoxUtils.getComicChapterItemfData(comic.comic_id);
            MyToash.Log("comicChapterItemfData", comicChapterItemfData.size() + "");
            if (comicChapterItemfData != null) {

                // Reversed like allChapters in getChapterList, so the grid shows the same end of
                // the chapter list.
                Collections.reverse(comicChapterItemfData);
                // The count is taken from allChapters, not from the stored list; 30 fetched
                // chapters still give 8.
                showChapterCount = Math.min(allChapters.size(), 8);
                list.addAll(list.size(), comicChapterItemfData.subList(0, showChapterCount));
                comicInfoNewChapter.notifyDataSetChanged();
            }

        }


    }

    /**
     * Fills the tab from the comic detail the host has loaded, so it must run after the views are
     * bound. Each call builds a new chapter adapter over the same list and appends labBean to
     * labelBeans.
     */
    public void senddata(final Comic comic, final BaseBookComic bookComic, List<Comment> commentList
            , BaseLabelBean labBean, BaseAd ad) {

        if (labBean != null) {
            labelBeans.add(labBean);
        }
        this.comic = comic;
        this.bookComic = bookComic;
        activity_book_info_content_comment_des.setText(bookComic.description);
        txt_last_update.setText(bookComic.last_chapter_time);
        if (ad != null) {
            list_ad_view_layout.setVisibility(View.VISIBLE);
            // The ad draws itself into the frame; 1 is passed through to BaseAd unchanged.
            ad.setAd(activity, list_ad_view_layout, 1);
        } else {
            list_ad_view_layout.setVisibility(View.GONE);
        }
        // With no comments, the comment RecyclerView gets no adapter from this call.
        if (commentList != null && !commentList.isEmpty()) {
            CommentAdapter commentAdapter = new CommentAdapter(activity, commentList, new SCOnItemClickListener<Comment>() {
                @Override
                public void OnItemClickListener(int position, int secposition, Comment comment) {
                    Intent intent = new Intent(activity, BookCommentActivity.class);
                    // Any comment row opens the full comment screen for this comic; the clicked
                    // comment itself is not passed on.
                    intent.putExtra("comic_id", bookComic.comic_id);
                    startActivity(intent);
                }

                @Override
                public void OnItemLongClickListener(int position, int secposition, Comment comment) {

                }
            });
            fragment_comment_rcy.setLayoutManager(new LinearLayoutManager(activity));
            fragment_comment_rcy.setAdapter(commentAdapter);
        }
        // Built over the shared list, which may already hold chapters if getChapterList ran first.
        comicInfoNewChapter = new ComicInfoNewChapter(activity, list, comic);
        fragment_comic_newChaprer.setAdapter(comicInfoNewChapter);


        // A total_comment above 0 picks the view-comments string, otherwise the no-comments
        // string. Both are formatted with the count, so 12 gives the first string with 12.
        activity_Book_info_content_comment_more_text.setText(
                (bookComic.total_comment > 0
                        ? String.format(LanguageUtil.getString(activity, R.string.BookInfoActivity_lookpinglun),
                        bookComic.total_comment + "")
                        : String.format(LanguageUtil.getString(activity, R.string.BookInfoActivity_nopinglun),
                        bookComic.total_comment + ""))
        );
        activity_Book_info_content_comment_more_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, BookCommentActivity.class);
                intent.putExtra("comic_id", bookComic.comic_id);
                startActivity(intent);
            }
        });

        activity_book_info_content_add_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult checks request code 11 to reload after a comment is written.
                startActivityForResult(new Intent(activity, BookCommentActivity.class)
                        .putExtra("comic_id", bookComic.comic_id), 11
                );
            }
        });
        fragment_like_rcy.setLayoutManager(new LinearLayoutManager(activity));
        BookStoareAdapter bookStoareAdapter = new BookStoareAdapter(labelBeans, activity, 1);
        fragment_like_rcy.setAdapter(bookStoareAdapter);
        // Returns to the top after the content above may have changed height.
        activity_book_info_scrollview.scrollTo(0, 0);
    }

    /**
     * Back from the comment screen (request 11) the host loads the comic's info again, so the
     * count and the newest comments come back through senddata.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // Cleared first because the reload calls senddata, which appends the label section
            // again.
            labelBeans.clear();
            ((BaseActivity) activity).initData();
        }
    }

    /**
     * Sizes the ad bar to screen width / 6.4, so a 1080 px wide screen gives 168 after the int
     * cast. It then asks for a banner and puts it in the bar once it is ready.
     */
    private void showLq() {

        int adHeight = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() / 6.4);
        //广告布局高度按屏幕宽度的比例设置
        LinearLayout.LayoutParams linearLayoutParams =
                (LinearLayout.LayoutParams) fragment_book_info_content_ad_layout.getLayoutParams();
        linearLayoutParams.height = adHeight;
        fragment_book_info_content_ad_layout.setLayoutParams(linearLayoutParams);

        try {
            // If the factory throws NullPointerException, the trace is printed and mAdLoader keeps
            // its earlier value; loading below is skipped only when that value is null.
            mAdLoader = AdLoaderFactory.getBannerAdLoader(getActivity(),
                    "19191907",
                    new QuadBannerAdLoadListener() {
                        @Override
                        public void onAdFailed(int code, String message) {
                            Log.d("banner广告错误", message);
                        }

                        @Override
                        public void onAdShowed() {

                        }

                        @Override
                        public void onAdClick() {

                        }

                        @Override
                        public void onAdReady(final QuadBannerAd ad) {

                            fragment_book_info_content_ad_layout.setVisibility(View.VISIBLE);
                            // A view that already has a parent cannot be added again, so the ad is
                            // first removed in case it was placed here before.
                            fragment_book_info_content_ad_layout.removeView(ad);
                            fragment_book_info_content_ad_layout.addView(ad);
                        }
                    });
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }

        // Loading starts only once the loader and its listener exist.
        if (mAdLoader != null) mAdLoader.loadAds();

    }

    /**
     * Chapter grid adapter, created by whichever of senddata or getChapterList runs first. refresh
     * calls it without a null check, so one of them must have run before any ComicinfoMuluBuy
     * event.
     */
    private ComicInfoNewChapter comicInfoNewChapter;

    /**
     * Appends the new chapters, then reverses the whole of allChapters and adds its first
     * showChapterCount to list without clearing it. With 20 chapters, all 20 are reversed and 8 go
     * to the grid.
     */
    public void getChapterList(List<ComicChapter> comicChapters) {
        allChapters.addAll(comicChapters);
        Collections.reverse(allChapters);
        showChapterCount = Math.min(allChapters.size(), 8);

        list.addAll(allChapters.subList(0, showChapterCount));
        if (comicInfoNewChapter != null) {
            comicInfoNewChapter.notifyDataSetChanged();
        } else {
            // Created here when chapters arrive before senddata, so comic may still be null at
            // this point.
            comicInfoNewChapter = new ComicInfoNewChapter(activity, list, comic);
            fragment_comic_newChaprer.setAdapter(comicInfoNewChapter);
            comicInfoNewChapter.notifyDataSetChanged();
        }
        activity_book_info_scrollview.scrollTo(0, 0);
    }
}
