/*
 * Shows one comic chapter at a time as a vertical list of images. Each chapter is loaded from the
 * "/comic/chapter" endpoint, with an in-memory cache and the stored chapter text as an offline
 * fallback. The reader can move between chapters, send comments or danmu, share, collect the comic
 * and open the catalog. initView reads the comic from the intent and loads the catalog. initData2
 * then picks the current chapter and calls getData, whose result goes through HandleData, which
 * refills imageList, the adapter, the seekbar and the titles and prefetches the neighbouring
 * chapters. Reading position, chapter text and comic state are written with ObjectBoxUtils and
 * announced over EventBus.
 */
package com.cylatro.ddreader.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.base.AdLoaderFactory;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;

import com.bumptech.glide.Glide;
import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseActivity;
import com.cylatro.ddreader.constant.Constant;
import com.cylatro.ddreader.eventbus.BuyLoginSuccess;
import com.cylatro.ddreader.eventbus.RefreshComicShelf;
import com.cylatro.ddreader.eventbus.RefreshShelf;
import com.cylatro.ddreader.eventbus.RefreshShelfCurrent;
import com.cylatro.ddreader.model.BaseAd;
import com.cylatro.ddreader.model.BaseComicImage;
import com.cylatro.ddreader.model.Comic;
import com.cylatro.ddreader.model.ComicChapter;
import com.cylatro.ddreader.model.ComicChapterEventbus;
import com.cylatro.ddreader.model.ComicChapterItem;
import com.cylatro.ddreader.model.ComicReadHistory;
import com.cylatro.ddreader.model.ComicinfoMuluBuy;
import com.cylatro.ddreader.model.Comment;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.ui.adapter.ComicRecyclerViewAdapter;
import com.cylatro.ddreader.ui.bwad.AdHttp;
import com.cylatro.ddreader.ui.dialog.LookComicSetDialog;
import com.cylatro.ddreader.ui.dialog.PurchaseDialog;
import com.cylatro.ddreader.ui.fragment.ComicinfoMuluFragment;
import com.cylatro.ddreader.ui.read.BaseReadActivity;
import com.cylatro.ddreader.ui.read.dialog.IsNeedToAddShel;
import com.cylatro.ddreader.ui.read.util.BrightnessUtil;
import com.cylatro.ddreader.ui.utils.ImageUtil;
import com.cylatro.ddreader.ui.utils.MyShape;
import com.cylatro.ddreader.ui.utils.MyToash;
import com.cylatro.ddreader.ui.view.Input;
import com.cylatro.ddreader.ui.view.comiclookview.SComicRecyclerView;
import com.cylatro.ddreader.utils.LanguageUtil;
import com.cylatro.ddreader.utils.MyShare;
import com.cylatro.ddreader.utils.ObjectBoxUtils;
import com.cylatro.ddreader.utils.ScreenSizeUtils;
import com.cylatro.ddreader.utils.ShareUitls;
import com.cylatro.ddreader.utils.UserUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicLookActivity extends BaseActivity {
    /**
     * Index into imageList of the image being read. It starts at the saved current_read_img_order
     * and then follows scrolling, the seekbar and image taps. Leaving the reader writes it back.
     */
    int currentImageIndex;
    /**
     * Number of entries in imageList. HandleData sets it to the chapter's image count, and each ad
     * entry added later raises it by one.
     */
    int imageCount;
    @BindView(R.id.activity_comiclook_RecyclerView)
    public SComicRecyclerView activity_comiclook_RecyclerView;
    /**
     * Chapter items keyed by chapter id. getData stores prefetched neighbours here and
     * UpdateLocalData stores shown chapters. Only items whose is_preview is 0 are served from it,
     * and onDestroy empties it.
     */
    Map<Long, ComicChapterItem> chapterItemCache = new HashMap<>();
    @BindView(R.id.activity_comiclook_lording)
    public RelativeLayout activity_comiclook_lording;
    @BindView(R.id.activity_comiclook_none)
    public View activity_comiclook_none;
    @BindView(R.id.activity_progress_tv)
    TextView activity_progress_tv;
    @BindView(R.id.activity_seekbar)
    SeekBar activity_seekbar;
    /**
     * Created once in initData2 and passed to the adapter there. Afterwards it is only cleared and
     * refilled, never replaced.
     */
    List<BaseComicImage> imageList;
    @BindView(R.id.activity_comiclook_lording_img)
    public ImageView activity_comiclook_lording_img;
    @BindView(R.id.activity_comiclook_head)
    public RelativeLayout activity_comiclook_head;
    @BindView(R.id.activity_comiclook_foot)
    public LinearLayout activity_comiclook_foot;
    @BindView(R.id.activity_comiclook_tucao_layout)
    public FrameLayout activity_comiclook_tucao_layout;
    @BindView(R.id.activity_comiclook_pinglunshu)
    public TextView activity_comiclook_pinglunshu;
    @BindView(R.id.fragment_comicinfo_mulu_dangqian_layout)
    public RelativeLayout fragment_comicinfo_mulu_dangqian_layout;
    @BindView(R.id.activity_comiclook_share)
    public RelativeLayout activity_comiclook_share;
    @BindView(R.id.activity_comiclook_danmu_fashe)
    public TextView activity_comiclook_danmu_fashe;

    @BindView(R.id.activity_comiclook_danmu_img)
    public ImageView activity_comiclook_danmu_img;
    @BindView(R.id.activity_comiclook_danmu_text)
    public TextView activity_comiclook_danmu_text;
    @BindView(R.id.activity_comiclook_shangyihua)
    public ImageView activity_comiclook_shangyihua;
    @BindView(R.id.activity_comiclook_danmu_edit)
    public EditText activity_comiclook_danmu_edit;
    @BindView(R.id.activity_comiclook_dingbu)
    public ImageView activity_comiclook_dingbu;
    @BindView(R.id.activity_comiclook_danmu_img2)
    public ImageView activity_comiclook_danmu_img2;
    @BindView(R.id.activity_comiclook_xiayihua)
    public ImageView activity_comiclook_xiayihua;
    @BindView(R.id.titlebar_back)
    public LinearLayout titlebar_back;
    @BindView(R.id.titlebar_text)
    public TextView titlebar_text;
    /**
     * Mirrors the header's visibility. Only showMenu writes it, and taps in the middle of the
     * screen read it to toggle the menu.
     */
    boolean menuShowing;
    @BindView(R.id.activity_comiclook_shoucang)
    public ImageView activity_comiclook_shoucang;
    @BindView(R.id.activity_comiclook_danmu_dangqianhua)
    public TextView activity_comiclook_danmu_dangqianhua;
    @BindView(R.id.activity_comiclook_danmu_layout)
    public LinearLayout activity_comiclook_danmu_layout;
    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    /**
     * Footer layout inflated in initRecyclerview and handed to the adapter in initData2.
     * footHolder binds its views.
     */
    View footView;
    /**
     * Set on the first successful getWebViewAD callback and reused by later calls.
     */
    public BaseAd baseAd;
    @BindView(R.id.activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bg)
    public View activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bg;
    @BindView(R.id.fragment_option_noresult_try)
    public Button noresult_try;
    /**
     * Last isDragging value the footer listener saw while pulled past full height. A change from
     * true to false there is what loads the next chapter.
     */
    private boolean wasDragging;
    ComicRecyclerViewAdapter pageAdapter;
    /**
     * Ad entries inserted into imageList by the ad load listeners. getLq sets all three back to
     * null before new ads are requested.
     */
    private BaseComicImage adLastImage, adCenterImage, adEndImage;
    private QuadNativeAdLoader mAdLoader, mCenterLoader, mEndLoader;
    private QuadNativeAd mCenterAd, mEndAd, mLastAd;
    private HashMap<String, QuadNativeAd> mAdMap = new HashMap<>();

    @Override
    public int initContentView() {
        useEventBus = true;
        return R.layout.activity_comiclook;
    }

    /**
     * A new dialog is created on every getBuy call. initInfo and the BuyLoginSuccess handler
     * dismiss it.
     */
    PurchaseDialog purchaseDialog;

    /**
     * Shows the purchase dialog for a preview chapter. On success, requestStage is set to 2 before
     * initData runs, because initInfo only handles the reply when requestStage is 2.
     */
    private void getBuy() {
        purchaseDialog = new PurchaseDialog(activity, false, new PurchaseDialog.BuySuccess() {
            @Override
            public void buySuccess(long[] ids, int isvip) {
                requestStage = 2;//购买了后回调显示
                initData();
            }
        }, false);
        purchaseDialog.setOnPurchaseClickListener(new PurchaseDialog.OnPurchaseClickListener() {
            @Override
            public void onBack() {
                purchaseDialog.dismiss();
                finish();
            }

            @Override
            public void onGotoList() {
                // Opens the catalog with request code 222, so onActivityResult loads the chapter
                // chosen there. This listener does not dismiss the dialog.
                Intent intent = new Intent(activity, ComicinfoMuluActivity.class);
                intent.putExtra("comicname", comic.name);
                intent.putExtra("comic_id", comicId);
                intent.putExtra("currentChapter_id", chapterId);
                startActivityForResult(intent, 222);
            }
        });
        purchaseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            // Back, once released, leaves the reader; other keys go on to the dialog.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                // Saves the image position before leaving, so the reader reopens at the same
                // image. These are the saving steps of back_finash, without the ComicinfoMuluBuy
                // post and without the shelf prompt.
                currentChapter.current_read_img_order = currentImageIndex;
                ObjectBoxUtils.addData(currentChapter, ComicChapter.class);
                if (fromInfo) {
                    EventBus.getDefault().post(new ComicChapterEventbus(0, currentChapter));
                }
                finish();
                return true;

            }
        });
        purchaseDialog.initData(comicId, chapterId);
        purchaseDialog.show();
    }

    /**
     * No request is sent while requestStage is 0. getData sets it to 1 and the purchase callback
     * sets it to 2.
     */
    @Override
    public void initData() {
        if (requestStage != 0) {
            // Uses comicId and chapterId as they stand, so after a purchase it asks again for the
            // chapter that was being shown.
            readerParams = new ReaderParams(activity);
            readerParams.putExtraParams("comic_id", comicId);
            readerParams.putExtraParams("chapter_id", chapterId);
            httpUtils.sendRequestRequestParams("/comic/chapter", readerParams.generateParamsJson(), false, responseListener);
        }
    }

    @OnClick({R.id.activity_comiclook_xiazai, R.id.activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bg, R.id.fragment_option_noresult_try, R.id.activity_comiclook_xiayihua_layout, R.id.activity_comiclook_shangyihua_layout, R.id.activity_comiclook_tucao_layout, R.id.activity_comiclook_danmu_fashe, R.id.activity_comiclook_share, R.id.activity_comiclook_danmu_img2, R.id.activity_comiclook_none, R.id.titlebar_back, R.id.activity_comiclook_danmu_layout, R.id.activity_comiclook_dingbu, R.id.activity_comiclook_set, R.id.activity_comiclook_quanji, R.id.activity_comiclook_shoucang})
    public void getEvent(View view) {
        switch (view.getId()) {
            case R.id.titlebar_back:
                // back_finash either finishes the activity or opens the add-to-shelf prompt. The
                // log below runs in both cases.
                back_finash();
                // falls through to the log below
            case R.id.activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bg:
                MyToash.Log("activity_comiclook_RecyclerView", "222");
                break;
            case R.id.fragment_option_noresult_try:
                // With no chapter loaded yet, the chapter being opened is asked for again.
                if (currentChapterItem != null&&currentChapterItem.chapter_id!=0) {
                    getData(activity, comicId, currentChapterItem.chapter_id, true);
                } else {
                    getData(activity, comicId, chapterId, true);
                }
                break;
            case R.id.activity_comiclook_xiazai:
                Intent intent2 = new Intent(activity, ComicDownActivity.class);
                intent2.putExtra("baseComic", comic);
                startActivity(intent2);
                break;
            case R.id.activity_comiclook_dingbu:
                activity_comiclook_RecyclerView.smoothScrollToPosition(0);
                break;
            case R.id.activity_comiclook_quanji:
                // Request code 222 ties the catalog's answer to onActivityResult, which then loads
                // the chapter it returns.
                Intent intent = new Intent(activity, ComicinfoMuluActivity.class);
                intent.putExtra("comicname", comic.name);
                intent.putExtra("comic_id", comicId);
                intent.putExtra("currentChapter_id", chapterId);
                startActivityForResult(intent, 222);
                showMenu(false);
                break;
            case R.id.activity_comiclook_danmu_img2:
                // Flips the input between its two modes. The icon, the hint and the send button's
                // text are swapped to match the new mode.
                commentMode = !commentMode;
                if (!commentMode) {
                    //弹幕
                    activity_comiclook_danmu_img2.setImageResource(R.mipmap.comic_tan);
                    activity_comiclook_danmu_edit.setHint(LanguageUtil.getString(activity, R.string.ComicLookActivity_fadanmu));
                    activity_comiclook_danmu_fashe.setText(LanguageUtil.getString(activity, R.string.ComicLookActivity_fashe));
                } else {
                    //评论
                    activity_comiclook_danmu_img2.setImageResource(R.mipmap.ic_comment);
                    activity_comiclook_danmu_edit.setHint(LanguageUtil.getString(activity, R.string.ComicLookActivity_fapinglun));
                    activity_comiclook_danmu_fashe.setText(LanguageUtil.getString(activity, R.string.ComicLookActivity_fasong));
                }
                break;
            case R.id.activity_comiclook_set:
                LookComicSetDialog.getLookComicSetDialog(activity);
                showMenu(false);
                break;
            case R.id.activity_comiclook_shoucang:
                // Marks the comic as collected, stores it and tells the shelves to refresh. The
                // button is then hidden, and initData2 also hides it for a comic that is already
                // collected.
                comic.is_collect = 1;
                ObjectBoxUtils.addData(comic, Comic.class);
                EventBus.getDefault().post(new RefreshShelf(1, null, new RefreshComicShelf(comic, 1)));
                EventBus.getDefault().post(new RefreshShelfCurrent(1, comic));
                activity_comiclook_shoucang.setVisibility(View.GONE);
                MyToash.ToashSuccess(activity, LanguageUtil.getString(this, R.string.fragment_comic_info_yishoucang));
                break;
            case R.id.activity_comiclook_danmu_layout:
                // The setting is read back from Constant on each tap. Every danmu layer in
                // pageAdapter.relativeLayoutsDanmu is then shown or hidden to match the new value.
                if (Constant.IS_OPEN_DANMU(activity)) {
                    Constant.SET_OPEN_DANMU(activity, false);
                    activity_comiclook_danmu_img.setImageResource(R.mipmap.comic_danmu_no);
                    if (pageAdapter != null) {
                        for (RelativeLayout dm : pageAdapter.relativeLayoutsDanmu) {
                            dm.setVisibility(View.GONE);
                        }
                    }

                } else {
                    Constant.SET_OPEN_DANMU(activity, true);
                    activity_comiclook_danmu_img.setImageResource(R.mipmap.comic_danmu);
                    if (pageAdapter != null) {
                        for (RelativeLayout dm : pageAdapter.relativeLayoutsDanmu) {
                            dm.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.activity_comiclook_xiayihua_layout:
                // A next_chapter or last_chapter of 0 means there is no such chapter. In that case
                // HandleData grays the arrow and this toast is shown. The foot buttons and the
                // footer pull make the same check.
                if (currentChapterItem != null && currentChapterItem.next_chapter != 0) {
                    getData(activity, comicId, currentChapterItem.next_chapter, true);
                } else {
                    MyToash.ToashError(activity, LanguageUtil.getString(activity, R.string.ComicLookActivity_end));
                }
                break;
            case R.id.activity_comiclook_shangyihua_layout:
                if (currentChapterItem != null && currentChapterItem.last_chapter != 0) {
                    getData(activity, comicId, currentChapterItem.last_chapter, true);
                } else {
                    MyToash.ToashError(activity, LanguageUtil.getString(activity, R.string.ComicLookActivity_start));
                }
                break;
            case R.id.activity_comiclook_tucao_layout:
                // Request code 111 lets onActivityResult read the updated total_count when the
                // comment screen returns.
                startActivityForResult(new Intent(activity, BookCommentActivity.class).putExtra("comic_id", comicId).putExtra("total_count", totalComment).putExtra("nickname", false), 111);
                overridePendingTransition(R.anim.activity_open, 0);
                showMenu(false);
                break;
            case R.id.activity_comiclook_danmu_fashe:
                String content = activity_comiclook_danmu_edit.getText().toString();
                // Rejects empty input and input made only of whitespace. For example, three spaces
                // match \s* and show the error toast instead of sending.
                if (!TextUtils.isEmpty(content) && !Pattern.matches("\\s*", content)) {
                    if (commentMode) {
                        BookCommentActivity.sendComment(activity, false, comicId, null, content, new BookCommentActivity.SendSuccess() {
                            @Override
                            public void Success(Comment comment) {
                                // Only the local count is raised. The badge is made visible even
                                // if it was hidden because the count was zero.
                                totalComment++;
                                activity_comiclook_pinglunshu.setText(totalComment + "");
                                activity_comiclook_pinglunshu.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        if (currentImage != null) {
                            // The tucao is added to the image's own list first. It therefore stays
                            // on currentImage even when the user is not logged in and sendTucao
                            // sends nothing.
                            BaseComicImage.Tucao tucao = new BaseComicImage.Tucao(content);
                            currentImage.tucao.add(tucao);
                            if (Constant.IS_OPEN_DANMU(activity)) {
                                try {
                                    // The layer is taken at currentImageIndex. An index outside
                                    // relativeLayoutsDanmu throws, and the catch below then skips
                                    // the bubble.
                                    RelativeLayout relativeLayout = pageAdapter.relativeLayoutsDanmu.get(currentImageIndex);
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    TextView textView = new TextView(activity);
                                    textView.setTextColor(Color.WHITE);
                                    textView.setText(tucao.content);
                                    textView.setPadding(8, 4, 8, 4);
                                    GradientDrawable gd = new GradientDrawable();
                                    gd.setColor(translucentColor);
                                    gd.setCornerRadius(20);
                                    textView.setBackgroundDrawable(gd);
                                    // The bubble is placed at random within the image's size on
                                    // screen. With screenWidth 1080 and an image 800 wide and 1200
                                    // high, height is 1080*1200/800 = 1620, so the left margin
                                    // falls in 0..1079 and the top margin in 0..1619. A width of 0
                                    // throws ArithmeticException, which the catch absorbs.
                                    int height = screenWidth * currentImage.height / currentImage.width;
                                    int marginLeft = (int) (Math.random() * screenWidth);
                                    int marginTop = (int) (Math.random() * height);
                                    // Created as MATCH_PARENT and then narrowed to WRAP_CONTENT,
                                    // so the bubble is only as wide as its text.
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.setMargins(marginLeft, marginTop, 0, 0);
                                    layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

                                    relativeLayout.addView(textView, layoutParams);
                                } catch (Exception e) {

                                }
                            }
                            // Sent whether the danmu layer is on or off. sendTucao itself returns
                            // early when the user is not logged in.
                            sendTucao(currentImage.image_id, content, false);
                        }
                    }
                    // Clearing the field, hiding the menu and closing the keyboard happen after
                    // any valid send, comment or danmu, but not after the error toast.
                    activity_comiclook_danmu_edit.setText("");
                    showMenu(false);
                    Input.getInstance().hindInput(activity_comiclook_danmu_edit, activity);
                } else {
                    MyToash.ToashError(activity, LanguageUtil.getString(this, R.string.CommentListActivity_some));
                }
                break;
            case R.id.activity_comiclook_share:
                // The share link is built from BASE_URL with the user id and the comic id as query
                // parameters. The cover, title and description come from the comic passed in the
                // intent.
                String url = Constant.BASE_URL + "/site/share?uid=" + UserUtils.getUID(activity) + "&comic_id=" + comicId + "&osType=2&product=1";
                UMImage imge = new UMImage(activity, comic.getVertical_cover());
                UMWeb web = new UMWeb(url);
                web.setTitle(comic.getName());//标题
                web.setThumb(imge);  //缩略图
                web.setDescription(comic.getDescription());//描述
                MyShare.Share(activity, "", web);
                showMenu(false);
                break;
            case R.id.activity_comiclook_none:
                // A tap on the empty-chapter view toggles the menu, just like a tap in the middle
                // third of the list.
                if (menuShowing) {
                    showMenu(false);
                } else {
                    showMenu(true);
                }
                break;
        }
    }

    /**
     * Set when a chapter change comes from the foot buttons or the footer pull. The next
     * clickScreen call then skips its paging and menu handling and clears the flag.
     */
    private boolean click_next;

    /**
     * Holds the views of the footer layout that follows a chapter's images. Its two buttons load
     * the previous or next chapter through getData.
     */
    class MyViewHolder {
        @BindView(R.id.activity_comic_look_foot_shangyihua)
        public LinearLayout activity_comic_look_foot_shangyihua;
        @BindView(R.id.activity_comiclook_shangyihua_foot)
        public ImageView activity_comiclook_shangyihua_foot;

        @BindView(R.id.activity_comic_look_foot_xiayihua)
        public LinearLayout activity_comic_look_foot_xiayihua;
        @BindView(R.id.activity_comiclook_xiayihua_foot)
        public ImageView activity_comiclook_xiayihua_foot;
        @BindView(R.id.list_ad_view_layout)
        FrameLayout list_ad_view_layout;
        @BindView(R.id.activity_comiclook_xiayihua_foot_move)
        TextView activity_comiclook_xiayihua_foot_move;

        public MyViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick({R.id.activity_comic_look_foot_xiayihua, R.id.activity_comic_look_foot_shangyihua, R.id.list_ad_view_layout})

        public void getEvent(View view) {
            switch (view.getId()) {
                case R.id.activity_comic_look_foot_xiayihua:
                    click_next = true;
                    if (currentChapterItem != null && currentChapterItem.next_chapter != 0) {
                        getData(activity, comicId, currentChapterItem.next_chapter, true);
                    } else {
                        MyToash.ToashError(activity, LanguageUtil.getString(activity, R.string.ComicLookActivity_end));
                    }
                    break;
                case R.id.activity_comic_look_foot_shangyihua:
                    click_next = true;
                    if (currentChapterItem != null && currentChapterItem.last_chapter != 0) {
                        getData(activity, comicId, currentChapterItem.last_chapter, true);
                    } else {
                        MyToash.ToashError(activity, LanguageUtil.getString(activity, R.string.ComicLookActivity_start));
                    }
                    break;
                case R.id.list_ad_view_layout:
                    break;
            }
        }
    }

    private void getWebViewAD(final Activity p) {
        // The ad is fetched only while baseAd is null. Later calls reuse it and only attach it to
        // the footer's ad container.
        if (baseAd == null) {
            AdHttp.getWebViewAD(p, 2, 8, new AdHttp.GetBaseAd() {
                @Override
                public void getBaseAd(BaseAd baseAd) {
                    ComicLookActivity.this.baseAd = baseAd;
                    ComicLookActivity.this.baseAd.setAd(p, footHolder.list_ad_view_layout, 8);
                }
            });
        } else {
            baseAd.setAd(p, footHolder.list_ad_view_layout, 8);
        }
    }

    private void getLq(boolean xia) {
        // Drops the references to old ad entries and clears the adapter's ads. It then requests
        // the end ad and the last ad again.
        adEndImage = null;
        adCenterImage = null;
        adLastImage = null;
        if (pageAdapter != null) {
            pageAdapter.clearAd();
        }
        showTailLq();
        showLastLq();
    }

    MyViewHolder footHolder;
    LinearLayoutManager layoutManager;

    private void initRecyclerview() {
        // Inflated without a parent. footHolder binds its buttons and ad container, and initData2
        // hands the view to the adapter.
        footView = LayoutInflater.from(this).inflate(R.layout.activity_comic_look_foot, null);
        footHolder = new MyViewHolder(footView);
        // The content stays usable while the footer refreshes or loads, so the list can still be
        // scrolled during a pull.
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {
            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {
                // A percent above 1 means the footer is pulled past its full height. Reaching that
                // point while dragging shows the release prompt, and letting go there shows the
                // loading text and requests next_chapter. For example, a pull to 1.2 followed by a
                // release sees isDragging go true and then false, which triggers one load.
                if (percent > 1) {
                    if (isDragging != wasDragging) {
                        wasDragging = isDragging;
                        if (wasDragging) {
                            footHolder.activity_comiclook_xiayihua_foot_move.setText(LanguageUtil.getString(activity, R.string.ComicLookActivity_load_more_now));
                        } else {
                            footHolder.activity_comiclook_xiayihua_foot_move.setText(LanguageUtil.getString(activity, R.string.ComicLookActivity_load_moreing));
                            click_next = true;
                            if (currentChapterItem != null && currentChapterItem.next_chapter != 0) {
                                getData(activity, comicId, currentChapterItem.next_chapter, true);
                            } else {
                                MyToash.ToashError(activity, LanguageUtil.getString(activity, R.string.ComicLookActivity_end));
                            }
                        }
                    }
                } else {
                    // Below full height, a drag only shows the prompt. A release with wasDragging
                    // still true also loads the next chapter, unless click_next already marks a
                    // load. That happens when the finger went past full height and came back
                    // before letting go.
                    if (isDragging) {
                        footHolder.activity_comiclook_xiayihua_foot_move.setText(LanguageUtil.getString(activity, R.string.ComicLookActivity_load_more_now));
                    } else {
                        if (!click_next) {
                            if (wasDragging) {
                                footHolder.activity_comiclook_xiayihua_foot_move.setText(LanguageUtil.getString(activity, R.string.ComicLookActivity_load_moreing));
                                click_next = true;
                                wasDragging = false;
                                if (currentChapterItem != null && currentChapterItem.next_chapter != 0) {
                                    getData(activity, comicId, currentChapterItem.next_chapter, true);
                                } else {
                                    MyToash.ToashError(activity, LanguageUtil.getString(activity, R.string.ComicLookActivity_end));
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {
                MyToash.Log("onFooterMoving2", " ");

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {
                MyToash.Log("onFooterMoving13", " ");

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {
                MyToash.Log("onFooterMoving4", success + " ");


            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                MyToash.Log("onFooterMoving5", " ");
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }
        });
        layoutManager = new LinearLayoutManager(activity);
        activity_comiclook_RecyclerView.setLayoutManager(layoutManager);
        // Taps reach clickScreen below, which splits the screen into thirds.
        activity_comiclook_RecyclerView.setTouchListener(onTouchListener);
        activity_comiclook_RecyclerView.setEnableScale(true);
        activity_comiclook_RecyclerView.setScrollViewListener(new SComicRecyclerView.ScrollViewListener() {
            @Override
            public void onScroll(int firstCompleteIndex, int firstIndex, int lastCompleteIndex, int lastIndex) {
                // Ignored until the first chapter has been shown. imageList is created only in
                // initData2, and firstLoad is cleared only in HandleData.
                if (!firstLoad) {
                    // A completely visible index of 0 or less means none was reported, so the
                    // first visible index is used instead.
                    if (firstCompleteIndex <= 0) {
                        firstCompleteIndex = firstIndex;
                    }
                    // The bound keeps currentImage inside imageList. The seekbar and the counter
                    // show lastIndex, the last visible item. For example, firstIndex 3 and
                    // lastIndex 5 with 20 images sets image 3 as current and shows 5/20.
                    if (firstCompleteIndex <= imageCount && firstCompleteIndex < imageList.size()) {
                        currentImageIndex = firstCompleteIndex;
                        currentImage = imageList.get(currentImageIndex);
                        activity_seekbar.setProgress(lastIndex);
                        activity_progress_tv.setText(lastIndex + "/" + imageCount);
                    }
                    if (lastCompleteIndex <= 0) {
                        lastCompleteIndex = lastIndex;
                    }
                    // A last fully visible position equal to imageCount is one past the last image
                    // index, and reaching it shows the menu.
                    lastScrollPosition = lastCompleteIndex;
                    if (lastScrollPosition == imageCount) {
                        showMenu(true);
                    }
                }
            }
        });

        activity_comiclook_RecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the list can scroll both ways it is away from both ends. The menu is hidden
                // only on the scroll that leaves an end, so a menu opened by a tap in the middle
                // stays until the next tap. At either end the menu is shown again.
                if (activity_comiclook_RecyclerView.canScrollVertically(-1) && activity_comiclook_RecyclerView.canScrollVertically(1)) {
                    if (!atListEdge) {
                        showMenu(false);
                    }
                    atListEdge = false;
                } else {
                    showMenu(true);
                    atListEdge = true;
                }
                // Kept in fields. The ad checks below use only lastVisiblePosition.
                visibleChildCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (imageList != null && imageList.size() > 0 && lastVisiblePosition < imageList.size()) {
                    BaseComicImage image = imageList.get(lastVisiblePosition);
                    // Each ad marker id reports its impression once, for the view at the last
                    // visible position. The three shown flags are reset only when getData goes to
                    // the network.
                    if (image.getImage_id().equals("#-09#") && !centerAdShown) {
                        centerAdShown = true;
                        MyToash.Log("debug", "第一个广告加载了" + image.getImage_id());
                        View view = layoutManager.findViewByPosition(lastVisiblePosition);
                        try {
                            mCenterAd.onAdShowed(view);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (image.getImage_id().equals("#-10#") && !endAdShown) {
                        endAdShown = true;
                        MyToash.Log("debug", "第二个广告加载了" + image.getImage_id());
                        View view = layoutManager.findViewByPosition(lastVisiblePosition);
                        try {
                            mEndAd.onAdShowed(view);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (image.getImage_id().equals("#-05#") && !lastAdShown) {
                        lastAdShown = true;
                        MyToash.Log("debug", "第三个广告加载了" + image.getImage_id());
                        View view = layoutManager.findViewByPosition(lastVisiblePosition);
                        try {
                            mLastAd.onAdShowed(view);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    boolean firstShow = true;
    boolean centerAdShown = false;
    boolean endAdShown = false;
    boolean lastAdShown = false;
    /**
     * True while the list sits at its top or bottom. onScrolled sets it and uses it to hide the
     * menu only when leaving an end.
     */
    boolean atListEdge;
    int visibleChildCount = 0, totalItemCount = 0;
    int firstVisiblePosition = 0, lastVisiblePosition = 0;

    /**
     * Splits the screen into thirds by y. With screenHeight 1920, a y up to 640 scrolls up 800 px,
     * a y up to 1280 toggles the menu, and anything lower scrolls down 800 px. Paging runs only
     * while the stored fanye_ToggleButton preference is on, which defaults to true.
     */
    private SComicRecyclerView.OnTouchListener onTouchListener = new SComicRecyclerView.OnTouchListener() {
        @Override
        public void clickScreen(float x, float y, float touchwidth) {
            if (!click_next) {
                if (y <= screenHeight / 3) {
                    if (ShareUitls.getBoolean(activity, "fanye_ToggleButton", true)) {
                        // 上翻
                        activity_comiclook_RecyclerView.smoothScrollBy(0, -800);
                        showMenu(false);
                    }
                } else if (y <= screenHeight * 2 / 3) {
                    if (menuShowing) {
                        showMenu(false);
                    } else {
                        showMenu(true);
                    }
                } else {
                    if (ShareUitls.getBoolean(activity, "fanye_ToggleButton", true)) {
                        // 下翻
                        activity_comiclook_RecyclerView.smoothScrollBy(0, 800);
                        showMenu(false);
                    }
                }
                // Closes the keyboard on every handled tap, including taps where paging is off.
                Input.getInstance().hindInput(activity_comiclook_danmu_edit, activity);
            }
            // Cleared on every tap, so one click_next suppresses exactly one tap.
            click_next = false;
        }
    };
    // true: the input sends a comment, false: it sends a danmu on the current image
    boolean commentMode;
    /**
     * True until HandleData shows the first chapter. It decides whether the list scrolls to the
     * saved image or to position 0, and it keeps onScroll idle until then.
     */
    boolean firstLoad = true;
    Comic comic;
    /**
     * Count shown on the comment badge. It is set from the chapter reply, from the comment
     * screen's result and from local sends.
     */
    int totalComment;

    int screenWidth, screenHeight;

    @Override
    public void initView() {
        ViewGroup.LayoutParams layoutParams = activity_comiclook_head.getLayoutParams();
        // The header height is fixed in code at 50 dp.
        layoutParams.height = ImageUtil.dp2px(activity, 50);
        activity_comiclook_head.setLayoutParams(layoutParams);
        noresult_try.setVisibility(View.VISIBLE);

        activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bg.setBackground(MyShape.setMyshape(ImageUtil.dp2px(activity, 50), Color.WHITE));
        // #4d000000 is black with alpha 0x4d, about 30 percent opaque. translucentColor uses the
        // same value for danmu bubbles.
        activity_comiclook_danmu_layout.setBackground(MyShape.setMyshape(ImageUtil.dp2px(activity, 60), "#4d000000"));
        activity_comiclook_pinglunshu.setBackground(MyShape.setMyshapeOVAL(Color.RED));

        // initViews reads the screen size and sets up the list and footer before any chapter is
        // requested.
        initViews();
        showMenu(true);
        // The intent must carry a Comic under baseComic. comicId and the starting displayOrder are
        // taken from it.
        comic = (Comic) intent.getSerializableExtra("baseComic");
        translucentColor = Color.parseColor("#4d000000");
        comicId = comic.getComic_id();
        // is_read is set and stored only the first time the comic is opened.
        if (comic.is_read == 0) {
            comic.is_read = 1;
            ObjectBoxUtils.addData(comic, Comic.class);
        }
        BaseReadActivity.ReadTwoBook(activity, comicId);
        displayOrder = comic.getCurrent_display_order();
        fromInfo = intent.getBooleanExtra("FORM_INFO", false);
        fromReadHistory = intent.getBooleanExtra("FORM_READHISTORY", false);
        // The catalog arrives through a callback, and only a non-null list starts initData2.
        // Without a catalog no chapter is requested and the loading view stays up.
        ComicinfoMuluFragment.GetCOMIC_catalog(activity, true, comicId, new ComicinfoMuluFragment.GetCOMIC_catalogList() {
            @Override
            public void GetCOMIC_catalogList(List<ComicChapter> chapterlist) {
                if (chapterlist != null) {
                    chapterList = chapterlist;
                    initData2();
                }
            }
        });
        activity_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change currentImageIndex, while setProgress calls from
                // onScroll only update the counter. The list jumps to the chosen image when the
                // finger lifts, in onStopTrackingTouch.
                if (fromUser) {
                    currentImageIndex = progress;
                }
                activity_progress_tv.setText(progress + "/" + imageCount);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                activity_comiclook_RecyclerView.scrollToPosition(currentImageIndex);
            }
        });
    }

    boolean fromReadHistory;
    boolean fromInfo;

    public void initViews() {
        Glide.with(activity).load(R.drawable.bianfu).into(activity_comiclook_lording_img);
        screenHeight = ScreenSizeUtils.getInstance(activity).getScreenHeight();
        screenWidth = ScreenSizeUtils.getInstance(activity).getScreenWidth();
        initRecyclerview();
        item_dialog_downadapter_RotationLoadingView.setIndicator(new LineSpinFadeLoaderIndicator());
        // When the stored yejian_ToggleButton preference is true, brightness is set to 0 on entry.
        if (ShareUitls.getBoolean(activity, "yejian_ToggleButton", false)) {
            BrightnessUtil.setBrightness(this, 0);
        }
    }

    ComicChapter currentChapter;
    ComicChapterItem currentChapterItem;
    /**
     * Adapter callback for a tap on an image. It moves currentImage and the index that danmu and
     * saving use.
     */
    private ItemOnclick itemOnclick = new ItemOnclick() {
        @Override
        public void onClick(int position, BaseComicImage baseComicImage) {
            currentImageIndex = position;
            currentImage = baseComicImage;
        }
    };

    public void initData2() {
        // Runs once the catalog is known. The chapter at displayOrder is the starting point and
        // its saved current_read_img_order is the starting image. The adapter is built around the
        // empty imageList and footView before the first getData call.
        chapterCount = chapterList.size();
        currentChapter = getCurrentComicChapter(displayOrder);
        chapterId = currentChapter.chapter_id;
        currentImageIndex = currentChapter.current_read_img_order;
        if (comic.is_collect == 1) {
            activity_comiclook_shoucang.setVisibility(View.GONE);
        }
        imageList = new ArrayList<>();
        pageAdapter = new ComicRecyclerViewAdapter(activity, screenWidth,
                screenHeight, imageList, footView, imageCount, itemOnclick);
        activity_comiclook_RecyclerView.setAdapter(pageAdapter);
        getData(activity, comicId, chapterId, true);
    }

    List<ComicChapter> chapterList;
    int displayOrder;
    int chapterCount;
    String currentChapterTitle = "";

    private ComicChapter getCurrentComicChapter(int index) {
        // Falls back to the first chapter when the order is past the end. For example, with 10
        // chapters an order of 12 returns chapter 0.
        return index < chapterCount ? chapterList.get(index) : chapterList.get(0);
    }

    /**
     * Linear search by id. Returns null when the id is not in chapterList.
     */
    private ComicChapter getCurrentComicChapter(long id) {
        for (ComicChapter chapter : chapterList) {
            if (chapter.chapter_id == id) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * Shows a chapter when isShow is true, or only fills chapterItemCache when it is false. A
     * cached item with is_preview 0 is used without a request. A cached preview item or a cache
     * miss goes to the network, so a chapter bought after it was cached is fetched again. With
     * isShow false and a usable cached item nothing happens, and a chapter_id of 0 only shows the
     * failure toast.
     */
    public void getData(Activity activity, final long comic_id, long chapter_id, boolean isShow) {
        if (chapter_id != 0) {
            if (isShow) {
                item_dialog_downadapter_RotationLoadingView.setVisibility(View.VISIBLE);
                activity_comiclook_danmu_dangqianhua.setVisibility(View.GONE);
            }
            ComicChapterItem item = chapterItemCache.get(chapter_id);
            if (item != null && item.is_preview == 0) {
                if (isShow) {
                    HandleData(item, chapter_id, comic_id, activity);
                }
            } else {
                // The network path resets the three ad-shown flags, so each ad can report its
                // impression once more.
                requestStage = 1;//第一次非购买的初始化   第二次处理购买后的数据
                centerAdShown = false;
                endAdShown = false;
                lastAdShown = false;
                readerParams = new ReaderParams(this);
                readerParams.putExtraParams("comic_id", comic_id);
                readerParams.putExtraParams("chapter_id", chapter_id);
                // The field is replaced with the instance for the activity passed in. sendTucao
                // and initData use this same field.
                httpUtils = HttpUtils.getInstance(activity);
                httpUtils.sendRequestRequestParams("/comic/chapter", readerParams.generateParamsJson(), false, new HttpUtils.ResponseListener() {
                    @Override
                    public void onResponse(String info) {
                        ComicChapterItem loaded = gson.fromJson(info, ComicChapterItem.class);
                        // A prefetch only caches the parsed item. It calls neither HandleData nor
                        // getData, so prefetching stops one chapter away from the one shown.
                        if (isShow) {
                            HandleData(loaded, chapter_id, comic_id, activity);
                            // Runs after HandleData, so when the item has images currentChapter
                            // already points at this chapter's display order and the text is
                            // stored on that record.
                            UpdateLocalData(info, loaded, chapter_id);
                            ComicReadHistory.addReadHistory(fromReadHistory, activity, comic_id, chapter_id);
                        } else {
                            chapterItemCache.put(chapter_id, loaded);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        if (isShow) {
                            item_dialog_downadapter_RotationLoadingView.setVisibility(View.GONE);
                            activity_comiclook_danmu_dangqianhua.setVisibility(View.VISIBLE);
                        }
                        if (error != null) {
                            // Only "nonet" falls back to the stored ImagesText. Other errors, and
                            // chapters that were never saved, leave the shown chapter as it was.
                            if (error.equals("nonet")) {
                                ComicChapter chapter = getCurrentComicChapter(chapter_id);
                                String ImagesText = chapter.ImagesText;
                                if (ImagesText != null) {
                                    ComicChapterItem loaded = gson.fromJson(ImagesText, ComicChapterItem.class);
                                    if (isShow) {
                                        HandleData(loaded, chapter_id, comic_id, activity);
                                        UpdateLocalData(ImagesText, loaded, chapter_id);
                                    } else {
                                        chapterItemCache.put(chapter_id, loaded);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else {
            MyToash.ToashError(activity, LanguageUtil.getString(activity, R.string.ReadActivity_chapterfail));
        }
    }

    public interface ItemOnclick {
        void onClick(int position, BaseComicImage image);
    }

    /**
     * Caches the item and stores the raw reply on currentChapter, marked as read. A later "nonet"
     * error can then rebuild the chapter from ImagesText.
     */
    private void UpdateLocalData(String info, ComicChapterItem item, long chapter_id) {
        chapterItemCache.put(chapter_id, item);
        currentChapter.setImagesText(info);
        currentChapter.ImagesText = info;
        currentChapter.IsRead = true;
        ObjectBoxUtils.addData(currentChapter, ComicChapter.class);
    }

    /**
     * Applies a chapter item to the screen. An item with no images swaps the list for the empty
     * view. Otherwise it updates the title, the current chapter and the comic's progress, refills
     * imageList, sizes the seekbar, picks the scroll position, colours the arrows and prefetches
     * neighbours. Every Exception and Error is swallowed, and the finally block always hides the
     * spinner and shows the chapter label.
     */
    private void HandleData(final ComicChapterItem item, final long chapter_id, final long comic_id, Activity activity) {
        try {
            footHolder.activity_comiclook_xiayihua_foot_move.setText(LanguageUtil.getString(activity, R.string.ComicLookActivity_load_more));
            currentChapterItem = item;
            // A null item or an empty image list shows the empty view. currentChapterItem is still
            // replaced, so the arrow buttons then see null and report the start or the end.
            if (item == null || item.image_list.isEmpty()) {
                activity_comiclook_RecyclerView.setVisibility(View.GONE);
                activity_comiclook_none.setVisibility(View.VISIBLE);
            } else {
                activity_comiclook_RecyclerView.setVisibility(View.VISIBLE);
                activity_comiclook_none.setVisibility(View.GONE);
                titlebar_text.setText(item.chapter_title);
                currentChapterTitle = item.chapter_title;
                displayOrder = item.display_order;
                currentChapter = getCurrentComicChapter(displayOrder);
                chapterId = item.chapter_id;
                // A preview chapter is still shown, and the purchase dialog opens over it.
                if (item.is_preview == 1) {
                    getBuy();
                }
                // Keeps the catalog entry's preview flag in step with the reply. The entry is
                // stored at the end of the method.
                if (item.is_preview != currentChapter.is_preview) {
                    currentChapter.is_preview = item.is_preview;
                }

                // The comic's progress is posted to the shelf and stored before the images are
                // swapped.
                comic.setCurrent_chapter_name(currentChapterTitle);
                comic.setCurrent_chapter_id(chapterId);
                comic.setCurrent_display_order(displayOrder);
                EventBus.getDefault().post(new RefreshShelfCurrent(1, comic));
                ObjectBoxUtils.addData(comic, Comic.class);
                imageList.clear();
                imageCount = 0;
                // Each image is stamped with the chapter and comic ids. After the loop, imageCount
                // equals the size of image_list.
                for (BaseComicImage baseComicImage : item.image_list) {
                    baseComicImage.chapter_id = chapter_id;
                    baseComicImage.comic_id = comic_id;
                    imageCount++;
                }
                imageList.addAll(item.image_list);
                activity_seekbar.setMax(imageCount);
                activity_progress_tv.setText(currentImageIndex + "/" + imageCount);
                // On the first chapter, the list opens at the saved image, the full-screen loading
                // view is hidden and the comment badge is set. Later chapters open at the top.
                if (firstLoad) {
                    pageAdapter.NotifyDataSetChanged(imageCount);
                    activity_comiclook_RecyclerView.scrollToPosition(currentImageIndex);
                    activity_comiclook_lording.setVisibility(View.GONE);
                    if (item.total_comment != 0) {
                        totalComment = item.total_comment;
                        activity_comiclook_pinglunshu.setVisibility(View.VISIBLE);
                        activity_comiclook_pinglunshu.setText(item.total_comment + "");
                    } else {
                        activity_comiclook_pinglunshu.setVisibility(View.GONE);
                    }
                    firstLoad = false;
                } else {
                    pageAdapter.NotifyDataSetChanged(imageCount);
                    activity_comiclook_RecyclerView.scrollToPosition(0);
                }
                // A gray arrow marks a missing neighbour. Neighbours are prefetched with isShow
                // false only for a chapter that is not a preview.
                if (item.next_chapter == 0) {
                    footHolder.activity_comiclook_xiayihua_foot.setImageResource(R.mipmap.right_gray);
                    activity_comiclook_xiayihua.setImageResource(R.mipmap.right_gray);
                } else {
                    footHolder.activity_comiclook_xiayihua_foot.setImageResource(R.mipmap.right_black);
                    activity_comiclook_xiayihua.setImageResource(R.mipmap.right_black);
                    if (item.is_preview == 0) {
                        getData(activity, comic_id, item.next_chapter, false);
                    }
                }
                if (item.last_chapter == 0) {
                    footHolder.activity_comiclook_shangyihua_foot.setImageResource(R.mipmap.left_gray);
                    activity_comiclook_shangyihua.setImageResource(R.mipmap.left_gray);
                } else {
                    footHolder.activity_comiclook_shangyihua_foot.setImageResource(R.mipmap.left_black);
                    activity_comiclook_shangyihua.setImageResource(R.mipmap.left_black);
                    if (item.is_preview == 0) {
                        getData(activity, comic_id, item.last_chapter, false);
                    }
                }
            }
            // Also runs for an empty item, marking whatever chapter currentChapter then holds as
            // read.
            currentChapter.IsRead = true;
            ObjectBoxUtils.addData(currentChapter, ComicChapter.class);
        } catch (Exception e) {
        } catch (Error e) {
        } finally {
            item_dialog_downadapter_RotationLoadingView.setVisibility(View.GONE);
            activity_comiclook_danmu_dangqianhua.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bubble background colour for danmu, set in initView.
     */
    int translucentColor;
    /**
     * Last fully visible position, from onScroll.
     */
    int lastScrollPosition;
    long comicId;
    long chapterId;
    /**
     * Image under the reader and the target of danmu. It stays null until a scroll or a tap sets
     * it, and no danmu is sent while it is null.
     */
    BaseComicImage currentImage;

    /**
     * Handles the reply to initData. It only acts after a purchase, when requestStage is 2, and
     * closes the dialog once the bought chapter is shown.
     */
    @Override
    public void initInfo(String info) {
        ComicChapterItem item = gson.fromJson(info, ComicChapterItem.class);
        if (requestStage == 2) {//初始化购买完成的数据
            HandleData(item, chapterId, comicId, activity);
            // Cached under chapterId. getData serves it from the cache only if its is_preview is
            // 0.
            chapterItemCache.put(chapterId, item);
            currentChapter.setImagesText(info);
            ObjectBoxUtils.addData(currentChapter, ComicChapter.class);
            purchaseDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshComicChapterList(BuyLoginSuccess success) {
        // Acts only while the purchase dialog is showing. It closes the dialog and reloads the
        // current chapter, which goes to the network again because a preview item is never served
        // from the cache.
        if (purchaseDialog != null && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
            getData(activity, comicId, chapterId, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshComicChapterList(ComicChapterEventbus eventbus) {
        ComicChapter comicChapter = eventbus.comicChapter;
        // The event's display_order is used as an index into chapterList, so the catalog must be
        // ordered by display order. Flag 1 marks the chapter as downloaded and copies its text.
        // The Flag 0 events this activity posts itself change nothing here.
        ComicChapter chapter = chapterList.get(comicChapter.display_order);
        if (eventbus.Flag == 1) {
            chapter.setISDown(1);
            chapter.setImagesText(comicChapter.ImagesText);
            ObjectBoxUtils.addData(chapter, ComicChapter.class);
        }
    }

    /**
     * Posts a tucao for one image under the current comic and chapter. Nothing is sent when the
     * user is not logged in, and both the response and the error of the request are ignored.
     */
    public void sendTucao(String image_id, final String content, final boolean flag) {
        if (!UserUtils.isLogin(activity)) {
            return;
        }
        readerParams = new ReaderParams(activity);
        readerParams.putExtraParams("comic_id", comicId);
        readerParams.putExtraParams("chapter_id", chapterId);
        readerParams.putExtraParams("image_id", image_id);
        readerParams.putExtraParams("content", content);
        httpUtils.sendRequestRequestParams("/comic/tucao", readerParams.generateParamsJson(), false, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
            }

            @Override
            public void onErrorResponse(String error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share API receives the results of its own screens.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (data != null) {
                totalComment = data.getIntExtra("total_count", 0);
                activity_comiclook_pinglunshu.setText(totalComment + "");
                activity_comiclook_pinglunshu.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 222 && resultCode == 222) {
            // Only result code 222 from the catalog loads the chosen chapter. A missing id becomes
            // 0, and getData then shows the failure toast.
            chapterId = data.getLongExtra("currentChapter_id", 0);
            getData(this, comicId, chapterId, true);
        }
    }

    /**
     * The header's visibility serves as the state, so repeated calls do nothing. The danmu layout
     * hides and shows with the menu.
     */
    public void showMenu(boolean isShow) {
        if (isShow) {
            if (activity_comiclook_head.getVisibility() == View.GONE) {
                menuShowing = true;
                activity_comiclook_head.setVisibility(View.VISIBLE);
                activity_comiclook_foot.setVisibility(View.VISIBLE);
                activity_comiclook_danmu_layout.setVisibility(View.VISIBLE);
                fragment_comicinfo_mulu_dangqian_layout.setVisibility(View.VISIBLE);
            }
        } else {
            if (activity_comiclook_head.getVisibility() == View.VISIBLE) {
                activity_comiclook_danmu_layout.setVisibility(View.GONE);
                fragment_comicinfo_mulu_dangqian_layout.setVisibility(View.GONE);
                menuShowing = false;
                activity_comiclook_head.setVisibility(View.GONE);
                activity_comiclook_foot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cached chapter items are dropped together with the activity.
        chapterItemCache.clear();
    }

    /**
     * Saves the image position on currentChapter, posts the display order and, when opened from
     * the info screen, also posts the chapter. Errors while saving are ignored, so leaving still
     * goes ahead. A comic that is not collected gets the add-to-shelf prompt instead of finishing
     * directly.
     */
    private void back_finash() {
        try {
            if (currentChapter != null) {
                EventBus.getDefault().post(new ComicinfoMuluBuy(displayOrder));
                currentChapter.current_read_img_order = currentImageIndex;
                MyToash.Log("CurrentComicChapter", currentChapter.current_read_img_order);
                ObjectBoxUtils.addData(currentChapter, ComicChapter.class);
                if (fromInfo) {
                    EventBus.getDefault().post(new ComicChapterEventbus(0, currentChapter));
                }
            }
        } catch (Exception e) {
        }
        if (comic.is_collect == 0) {
            IsNeedToAddShel.askIsNeedToAddComicShelf(activity, comic);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down, so the system does not finish the activity before
        // back_finash decides what to do.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back_finash();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @BindView(R.id.item_dialog_downadapter_RotationLoadingView)
    public AVLoadingIndicatorView item_dialog_downadapter_RotationLoadingView;

    /**
     * Requests one native ad. On success it appends an entry with marker id #-05# to imageList,
     * sized from the ad's w and h and using the first contentimg as its image. imageCount then
     * grows by one and the adapter is refreshed. The scroll listener reports the impression once
     * this entry becomes the last visible item.
     */
    public void showLastLq() {
        mAdLoader = AdLoaderFactory.getNativeAdLoader(this, "AD_SLOT_ID_LAST", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {
                mLastAd = quadNativeAd;
                if (pageAdapter != null) {
                    pageAdapter.setLastAd(mLastAd);
                }
                JSONObject content = quadNativeAd.getContent();
                try {
                    adLastImage = new BaseComicImage();
                    adLastImage.setImage_id("#-05#");
                    adLastImage.setChapter_id(chapterId);
                    adLastImage.setComic_id(comicId);
                    adLastImage.setWidth(content.optInt("w"));
                    adLastImage.setHeight(content.optInt("h"));
                    adLastImage.setImage(content.optJSONArray("contentimg").get(0).toString());
                    imageList.add(adLastImage);
                    imageCount++;
                    pageAdapter.NotifyDataSetChanged(imageCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                MyToash.Log("debug", "顶部广告加载失败：" + message);
            }
        });
        // A null loader means no ad is requested.
        if (mAdLoader != null) {
            mAdLoader.loadAds();
        }
    }

    /**
     * Works like showLastLq, but the entry gets marker #-10# and is inserted at index 5, after the
     * first five entries of imageList.
     */
    private void showTailLq() {
        mEndLoader = AdLoaderFactory.getNativeAdLoader(this, "AD_SLOT_ID_END", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {
                mEndAd = quadNativeAd;
                if (pageAdapter != null) {
                    pageAdapter.setEndAd(mEndAd);
                }
                JSONObject content = quadNativeAd.getContent();
                try {
                    adEndImage = new BaseComicImage();
                    adEndImage.setImage_id("#-10#");
                    adEndImage.setChapter_id(chapterId);
                    adEndImage.setComic_id(comicId);
                    adEndImage.setWidth(content.optInt("w"));
                    adEndImage.setHeight(content.optInt("h"));
                    adEndImage.setImage(content.optJSONArray("contentimg").get(0).toString());
                    imageList.add(5, adEndImage);
                    imageCount++;
                    pageAdapter.NotifyDataSetChanged(imageCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                MyToash.Log("debug", "中间广告加载失败：" + message);
            }
        });
        if (mEndLoader != null) {
            mEndLoader.loadAds();
        }
    }

    /**
     * Puts its ad first in imageList with marker #-09#, so every later position shifts by one. It
     * reports the impression right away for the first child the layout manager has attached.
     */
    private void showContentLq() {
        mCenterLoader = AdLoaderFactory.getNativeAdLoader(this, "AD_SLOT_ID_CENTER", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {
                mCenterAd = quadNativeAd;
                if (pageAdapter != null) {
                    pageAdapter.setCenterAd(mCenterAd);
                }
                JSONObject content = quadNativeAd.getContent();
                try {
                    adCenterImage = new BaseComicImage();
                    adCenterImage.setImage_id("#-09#");
                    adCenterImage.setChapter_id(chapterId);
                    adCenterImage.setComic_id(comicId);
                    adCenterImage.setWidth(content.optInt("w"));
                    adCenterImage.setHeight(content.optInt("h"));
                    adCenterImage.setImage(content.optJSONArray("contentimg").get(0).toString());
                    imageList.add(0, adCenterImage);
                    imageCount++;
                    pageAdapter.NotifyDataSetChanged(imageCount);
                    MyToash.Log("debug", "第一个广告加载了");
                    View view = layoutManager.getChildAt(0);
                    try {
                        mCenterAd.onAdShowed(view);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                MyToash.Log("debug", "顶部广告加载失败：" + message);
            }
        });
        if (mCenterLoader != null) {
            mCenterLoader.loadAds();
        }
    }
}
