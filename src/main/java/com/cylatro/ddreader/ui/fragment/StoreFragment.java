/*
 * Shows one store page: books when PRPDUCT is 0, comics when it is 1. The page is a RecyclerView
 * whose header holds a banner carousel, an entrance grid and an ad image, and whose rows are label
 * sections drawn by BookStoareAdapter. initView builds the header, the shared list and the
 * adapter. initData then fetches the store JSON, and initInfo parses it into that list and the
 * banner. Three native ad loaders can add an ad slide at the front of the banner, an image in the
 * header and an entry in the list. A new channel_id set through setChannel_id, or a
 * RefreshShelfCurrent event, reloads the data.
 */
package com.cylatro.ddreader.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.base.AdLoaderFactory;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseFragment;
import com.cylatro.ddreader.constant.Constant;
import com.cylatro.ddreader.eventbus.RefreshShelfCurrent;
import com.cylatro.ddreader.eventbus.StoreHotWords;
import com.cylatro.ddreader.eventbus.StoreScrollStatus;
import com.cylatro.ddreader.model.BannerBottomItem;
import com.cylatro.ddreader.model.BaseLabelBean;
import com.cylatro.ddreader.model.BookComicStoare;
import com.cylatro.ddreader.model.PublicIntent;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.MainHttpTask;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.ui.activity.BaseOptionActivity;
import com.cylatro.ddreader.ui.activity.TasteSelectionActivity;
import com.cylatro.ddreader.ui.adapter.BannerBottomItemAdapter;
import com.cylatro.ddreader.ui.adapter.BookStoareAdapter;
import com.cylatro.ddreader.ui.utils.ImageUtil;
import com.cylatro.ddreader.ui.utils.MyToash;
import com.cylatro.ddreader.ui.utils.PublicStaticMethod;
import com.cylatro.ddreader.ui.view.AdaptionGridViewNoMargin;
import com.cylatro.ddreader.ui.view.GridViewForScrollView;
import com.cylatro.ddreader.ui.view.banner.ConvenientBanner;
import com.cylatro.ddreader.ui.view.screcyclerview.SCRecyclerView;
import com.cylatro.ddreader.utils.LanguageUtil;
import com.cylatro.ddreader.utils.ScreenSizeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends BaseFragment{

    public int channel_id = 1;//1男b 2女

    //加载ad初始化
    private QuadNativeAdLoader mAdLoader;
    /**
     * Each ad slot has its own loader and its own saved ad, so the listener callbacks below can
     * reach them after loading.
     */
    private QuadNativeAdLoader mReAdLoader;
    private QuadNativeAdLoader mReAdLoader2;
    //加载ad结束
    //加载ad后保存下对象结束
    private QuadNativeAd mBannerAvAd;
    private QuadNativeAd mReNvAd;
    private QuadNativeAd mReNvAd2;
    //加载ad后保存下对象结束
    private PublicIntent banner_ad;
    boolean pendingFlag;
    int pendingOffset =0;
    int pendingValue;

    @BindView(R.id.public_recycleview)
    SCRecyclerView mPublicRecycleview;
    private List<BannerBottomItem> BookbannerBottomList;
    private List<BannerBottomItem> ComicbannerBottomList;
    StoreScrollStatus.StoreScrollStatusInterface scrollStatusInterface;

    /**1 漫画  0 小说*/
    private int PRPDUCT;
    /**
     * Shared with bookStoareAdapter. initInfo replaces its contents and the list ad callback
     * appends to it, and both then notify the adapter. It is created in initView, so it is null
     * before that.
     */
    private BookStoareAdapter bookStoareAdapter;
    private List<BaseLabelBean> list;
    /**
     * Holder for the list header inflated in initView; the ad callbacks and initInfo reach the
     * banner, grid and ad image through it.
     */
    ViewHolder viewHolder;
    //宽度
    int screenWidth,screenHeight;
    /**
     * Called at the end of each initInfo when it is set; setChannel_id supplies it.
     */
    Public_main_fragment.ChengeSex successCallback;

    /**
     * Times and coordinates of the last press on the header ad image, reported together when the
     * finger is lifted.
     */
    private long  upTempTime,downTempTime;
    private int   upx =0, upy =0, downX =0, downY=0,downRawX =0, downRawY =0, upRawX =0, upRawY=0;

    /**
     * Raw JSON from the first store load. The banner ad callback passes it to initInfo again so
     * the ad slide is added to banners that are already loaded.
     */
    String storeData;

    /**
     * Leaves the arguments unset, so a fragment recreated by the system gets no PRPDUCT or
     * channel_id back and keeps the field defaults.
     */
    public StoreFragment(int PRPDUCT,StoreScrollStatus.StoreScrollStatusInterface scrollStatusInterface) {
        this.PRPDUCT = PRPDUCT;
        this.scrollStatusInterface = scrollStatusInterface;
    }
    /**
     * Also writes both values into the arguments Bundle, which the system keeps when it recreates
     * the fragment, so onCreate can restore them.
     */
    public StoreFragment(int PRPDUCT,int channel_id,StoreScrollStatus.StoreScrollStatusInterface scrollStatusInterface){
        this.PRPDUCT = PRPDUCT;
        this.channel_id = channel_id;
        this.scrollStatusInterface = scrollStatusInterface;
        Bundle args = new Bundle();
        args.putInt("PRPDUCT", PRPDUCT);
        args.putInt("channel_id", channel_id);
        setArguments(args);
    }

    /**
     * The system recreates the fragment with this constructor; onCreate then takes PRPDUCT and
     * channel_id back from the arguments and the scroll callback from the host fragment.
     */
    public StoreFragment(){


    }

    /**
     * Arguments override values set by a constructor. The scroll callback is taken from the parent
     * fragment only when the parent implements the interface; otherwise the one passed to the
     * constructor stays.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            PRPDUCT = getArguments().getInt("PRPDUCT");
            channel_id = getArguments().getInt("channel_id");
        }
        if (getParentFragment() instanceof StoreScrollStatus.StoreScrollStatusInterface) {
            scrollStatusInterface = (StoreScrollStatus.StoreScrollStatusInterface) getParentFragment();
        }
    }
    /**
     * Views of the list header, bound by ButterKnife from the layout inflated in initView.
     */
    class ViewHolder {
        @BindView(R.id.store_banner_male)
        com.cylatro.ddreader.ui.view.banner.ConvenientBanner mStoreBannerMale;
        @BindView(R.id.store_banner_line)
        ImageView  mStoreBannerLine;
        @BindView(R.id.store_entrance_grid_male)
        AdaptionGridViewNoMargin mStoreEntranceGridMale;
        @BindView(R.id.store_banner_male_FrameLayout)
                View  store_banner_male_FrameLayout;
        @BindView(R.id.store_ad_layout)
        LinearLayout  store_ad_layout;
        @BindView(R.id.store_ad_img)
        ImageView  store_ad_img;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    @Override
    public int initContentView() {
        // useEventBus is switched on for this fragment, which subscribes to RefreshShelfCurrent
        // below.
        useEventBus = true;
        return R.layout.public_recycleview;
    }

    /**
     * Starts all three ad loaders. Each result arrives later through its own listener,
     * independently of the others and of the store data.
     */
    private void initLq() {
        showBannerLq();
        showRecommdLq1();
        showRecommdLq2();
    }

    //顶部广告，加载成功后插入到轮播图第一位
    private void showBannerLq() {
        // On success, builds a banner item from the ad's first contentimg entry and attaches the
        // ad to the banner view. It then reruns initInfo with the saved store JSON so the item
        // lands at the front of the carousel. An empty contentimg array throws JSONException,
        // which is only printed.
        mAdLoader = AdLoaderFactory.getNativeAdLoader(getActivity(), "BANNER_AD_SLOT_ID", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd ad) {
                mBannerAvAd = ad;
                JSONObject content = ad.getContent();
                banner_ad = new PublicIntent();
                try {
                    // White is a starting value only; initInfo replaces it with the color of the
                    // first server banner.
                    banner_ad.setAction(-1000);
                    banner_ad.setImage(content.optJSONArray("contentimg").get(0).toString());
                    banner_ad.setContent(content.optJSONArray("contentimg").get(0).toString());
                    banner_ad.setColor("#ffffff");
                    viewHolder.mStoreBannerMale.setAd(mBannerAvAd);
                    initInfo(storeData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoadFailed(int code, String message) {

            }
        });
        // No load is started when the factory returns no loader; the other two slots follow the
        // same rule.
        if (mAdLoader != null) {
            mAdLoader.loadAds();
        }
    }

    //推荐位广告图片
    private void showRecommdLq1() {
        // Loads the header ad image with Glide and shows it, reports the impression to the ad, and
        // installs a touch listener that reports clicks.
        mReAdLoader = AdLoaderFactory.getNativeAdLoader(getActivity(), "RECOMMEND_AD_SLOT_ID", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd ad) {
                mReNvAd = ad;
                JSONObject content = ad.getContent();
                try {
                    // Glide delivers the bitmap later, so the lines after this call run before the
                    // image arrives.
                    Glide.with(activity).asBitmap()
                            .load(content.optJSONArray("contentimg").get(0).toString())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap,
                                                            @Nullable Transition<? super Bitmap> transition) {
                                    viewHolder.store_ad_img.setImageBitmap(bitmap);
                                    int bitmapWidth = bitmap.getWidth();
                                    int bitmapHeight = bitmap.getHeight();
                                    int width = screenWidth;
                                    // Height that keeps the bitmap's aspect ratio at full screen
                                    // width. A 600x200 bitmap on a 1080-pixel screen gives
                                    // 200*1080/600 = 360; multiplying before dividing avoids
                                    // losing the fraction early.
                                    int height = bitmapHeight * width / bitmapWidth;
                                    new RelativeLayout.LayoutParams(width, height);
                                    viewHolder.store_ad_img.setVisibility(View.VISIBLE);
                                }
                            });
                    viewHolder.store_ad_img.setVisibility(View.VISIBLE);
                    try {
                        // The impression is reported as soon as the load is started, not when the
                        // bitmap is drawn.
                        mReNvAd.onAdShowed(viewHolder.store_ad_img);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //记录按下和抬起的坐标与时间，抬起时上报点击
                    viewHolder.store_ad_img.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // Returning true for every action consumes the whole gesture, so the
                            // image's own touch handling never runs. The click is reported only on
                            // ACTION_UP, together with the values saved on ACTION_DOWN.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    downTempTime = System.currentTimeMillis();
                                    downX = (int) event.getX();
                                    downY = (int) event.getY();
                                    downRawX = (int) event.getRawX();
                                    downRawY = (int) event.getRawY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    upTempTime = System.currentTimeMillis();
                                    upx = (int) event.getX();
                                    upy = (int) event.getY();
                                    upRawX = (int) event.getRawX();
                                    upRawY = (int) event.getRawY();
                                    // All ten values go as strings. Local coordinates come from
                                    // getX/getY and screen coordinates from getRawX/getRawY, each
                                    // cut to int.
                                    if (mReNvAd != null) {
                                        mReNvAd.onAdClick(getActivity(), view,
                                                "" + downX, "" + downY,
                                                "" + upx, "" + upy,
                                                "" + downRawX, "" + downRawY,
                                                "" + upRawX, "" + upRawY,
                                                "" + downTempTime,
                                                "" + upTempTime);
                                    }
                                    break;
                            }
                            return true;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoadFailed(int code, String message) {

            }
        });
        if (mReAdLoader != null) {
            mReAdLoader.loadAds();
        }
    }

    //列表中的广告条目
    private void showRecommdLq2() {
        // Turns the ad into a label entry with ad type 1 and no more button, appends it after the
        // store sections and refreshes the adapter. list and bookStoareAdapter come from initView,
        // so that method must have run before the ad returns.
        mReAdLoader2 = AdLoaderFactory.getNativeAdLoader(getActivity(), "LIST_AD_SLOT_ID", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd ad) {
                mReNvAd2 = ad;
                JSONObject content = ad.getContent();
                BaseLabelBean bean = new BaseLabelBean(0, new ArrayList<>());
                try {
                    bean.setAd_type(1);
                    bean.setAd_title(content.optString("title"));
                    bean.setAd_image(content.optJSONArray("contentimg").get(0).toString());
                    bean.setLabel(content.optString("title"));
                    bean.setCan_more(false);
                    bean.setAd_skip_url(content.optString("logo"));
                    list.add(bean);
                    bookStoareAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoadFailed(int code, String message) {

            }
        });
        if (mReAdLoader2 != null) {
            mReAdLoader2.loadAds();
        }
    }


    /**
     * The first call reads the store page through MainHttpTask, under a name chosen from PRPDUCT
     * and channel_id, and hands it to initInfo. Every later call posts channel_id to the book or
     * comic store endpoint, with responseListener receiving the reply.
     */
    @Override
    public void initData() {

        if (pageSize == 0) {//第一次加进来
            String findName;
            // For example, PRPDUCT 1 with channel_id 2 selects StoreComicWoMan; any channel_id
            // other than 1 picks the second name.
            if (PRPDUCT == 0) {
                //请求小说
                findName = "StoreBookMan";
                if (channel_id == 1){
                    findName = "StoreBookMan";
                }else {
                    findName = "StoreBookWoMan";
                }
            } else {
                //请求漫画
                findName = "StoreComicMan";
                if (channel_id == 1){
                    findName = "StoreComicMan";
                }else {
                    findName = "StoreComicWoMan";
                }

            }
            MainHttpTask.getInstance().getResultString(activity, findName, new MainHttpTask.GetHttpData() {
                public void getHttpData(String result) {
                    storeData = result;
                    initInfo(result);
                }
            });
            // Set right after the request starts, so a reload that comes before the result already
            // takes the network branch.
            pageSize = 1;
        } else {
            readerParams = new ReaderParams(activity);
            if (PRPDUCT == 0) {
                //请求小说
                readerParams.putExtraParams("channel_id", channel_id);
                HttpUtils.getInstance(activity).sendRequestRequestParams("/book/store", readerParams.generateParamsJson(), true, responseListener);
            } else if (PRPDUCT == 1) {
                readerParams.putExtraParams("channel_id", channel_id);
                HttpUtils.getInstance(activity).sendRequestRequestParams("/comic/home-stock", readerParams.generateParamsJson(), true, responseListener);
            }

        }
    }

    /**
     * Rebuilds the list from one store JSON. It clears the list, parses the banners, labels and
     * hot words, and then calls successCallback. Both product branches do the same work; only the
     * last initbanner argument differs, 0 for books and 1 for comics.
     */
    @Override
    public void initInfo(String result) {
        list.clear();
        /**1 漫画  0 小说*/
        if (PRPDUCT == 0) {
            BookComicStoare bookStoare = gson.fromJson(result, BookComicStoare.class);
            if (null != bookStoare.getBanner() && !bookStoare.getBanner().isEmpty()) {//初始化广告条
                // When the ad slide is loaded, it takes the first server banner's color and is
                // inserted at index 0. This happens only when the server sent at least one banner,
                // since get(0) needs one.
                if (banner_ad!=null) {
                    banner_ad.setColor(bookStoare.getBanner().get(0).getColor());
                    bookStoare.getBanner().add(0,banner_ad);
                }
                ConvenientBanner.initbanner(activity, bookStoare.getBanner(), viewHolder.mStoreBannerMale, 5000, 0);
            }
            list.addAll(bookStoare.getLabel());
            bookStoareAdapter.notifyDataSetChanged();
            // Hot words go out over EventBus tagged with PRPDUCT, so listeners can tell book words
            // from comic words. Nothing is posted for a null or empty list.
            if (null != bookStoare.getHot_word() && !bookStoare.getHot_word().isEmpty()) {
                EventBus.getDefault().post(new StoreHotWords(PRPDUCT, bookStoare.getHot_word()));
            }
        } else if (PRPDUCT == 1) {
            BookComicStoare bookStoare = gson.fromJson(result, BookComicStoare.class);
            if (null != bookStoare.getBanner()&&!bookStoare.getBanner().isEmpty()){
                if (banner_ad!=null) {
                    banner_ad.setColor(bookStoare.getBanner().get(0).getColor());
                    bookStoare.getBanner().add(0,banner_ad);
                }
                ConvenientBanner.initbanner(activity,bookStoare.getBanner(),viewHolder.mStoreBannerMale,5000,1);
            }
            list.addAll(bookStoare.getLabel());
            bookStoareAdapter.notifyDataSetChanged();
            if (null != bookStoare.getHot_word()&&!bookStoare.getHot_word().isEmpty()){
                EventBus.getDefault().post(new StoreHotWords(PRPDUCT,bookStoare.getHot_word()));
            }
        }
        // Runs after the adapter is notified, so the caller sees the new data already in place.
        if (successCallback!=null){
            successCallback.success();
        }
    }

    @Override
    public void initView() {
        // Screen size is read first; screenWidth is used later to scale the header ad image.
        screenHeight = ScreenSizeUtils.getInstance(activity).getScreenHeight();
        screenWidth = ScreenSizeUtils.getInstance(activity).getScreenWidth();
        mPublicRecycleview.setLoadingMoreEnabled(false);//false代表不需要底部加载更多
        setupRecyclerView(mPublicRecycleview,1,0);
        mPublicRecycleview.setStoreScrollStatusInterface(scrollStatusInterface,PRPDUCT);
        mPublicRecycleview.setItemViewCacheSize(200);
        mPublicRecycleview.setHasFixedSize(true);
        mPublicRecycleview.setNestedScrollingEnabled(false);
        // The list must exist before the adapter below is built on it and before any ad or data
        // callback fills it.
        list = new ArrayList<>();
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.head_book_store_item,null);
        viewHolder = new ViewHolder(view);
        // Banner height is 3/5 of the screen width less 20dp. Notched screens then add 58dp plus
        // the notch height; other screens add 78dp. For example, at 3 px per dp on a 1080-pixel
        // screen without a notch: (1080 - 60) * 3 / 5 = 612, plus 234 gives 846.
        ViewGroup.LayoutParams layoutParams = viewHolder.store_banner_male_FrameLayout.getLayoutParams();
        int width = ScreenSizeUtils.getInstance(activity).getScreenWidth();
        layoutParams.height = width - ImageUtil.dp2px(activity,20) ;
        layoutParams.height  = layoutParams.height *3 /5;
        if (notchHeight!=0) {
            layoutParams.height = layoutParams.height +(ImageUtil.dp2px(activity,58)+notchHeight);
        }else {
            layoutParams.height = layoutParams.height +(ImageUtil.dp2px(activity,78));
        }
        layoutParams.width = width;
        viewHolder.store_banner_male_FrameLayout.setLayoutParams(layoutParams);
        // Both payment branches load the entrance items the same way; only the non-pay branch
        // forces four columns.
        if (PRPDUCT==0) {
            if (Constant.USE_PAY) {
                BookbannerBottomList = PublicStaticMethod.getBannerBottomList(activity, Constant.USE_PAY, PRPDUCT);
            } else {
                BookbannerBottomList = PublicStaticMethod.getBannerBottomList(activity, Constant.USE_PAY, PRPDUCT);
                viewHolder.mStoreEntranceGridMale.setNumColumns(4);
            }
            viewHolder.mStoreEntranceGridMale.setAdapter(new BannerBottomItemAdapter(activity, BookbannerBottomList));

        }else if (PRPDUCT==1) {
            if (Constant.USE_PAY) {
                ComicbannerBottomList = PublicStaticMethod.getBannerBottomList(activity, Constant.USE_PAY, PRPDUCT);
            } else {
                ComicbannerBottomList = PublicStaticMethod.getBannerBottomList(activity, Constant.USE_PAY, PRPDUCT);
                viewHolder.mStoreEntranceGridMale.setNumColumns(4);
            }
            viewHolder.mStoreEntranceGridMale.setAdapter(new BannerBottomItemAdapter(activity, ComicbannerBottomList));
        }


        // PRODUCT is true for books and false for comics. Positions 0, 1 and 2 open
        // BaseOptionActivity with OPTION 1, 2 and 10 and their titles. Position 3 opens the taste
        // selection screen, and only the non-pay branch adds action store for it.
        viewHolder.mStoreEntranceGridMale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                if (PRPDUCT==0){
                    intent.putExtra("PRODUCT",true);
                }else if (PRPDUCT==1){
                    intent.putExtra("PRODUCT",false);
                }
                if (!Constant.USE_PAY){
                    MyToash.Log("position", position + "");
                    if (position == 0) {//完本
                        intent.setClass(activity, BaseOptionActivity.class);
                        intent.putExtra("OPTION",1);
                        intent.putExtra("title", LanguageUtil.getString(activity, R.string.storeFragment_wanben));
                    }else if (position == 1) {//分类
                        intent.setClass(activity, BaseOptionActivity.class);
                        intent.putExtra("OPTION",2);
                        intent.putExtra("title", LanguageUtil.getString(activity, R.string.storeFragment_fenlei));
                    }else if (position == 2) {//排行
                        intent.setClass(activity, BaseOptionActivity.class);
                        intent.putExtra("OPTION",10);
                        intent.putExtra("title", LanguageUtil.getString(activity, R.string.storeFragment_paihang));
                    }else if (position == 3) {//filter
                        intent.putExtra("action","store");
                        intent.setClass(activity, TasteSelectionActivity.class);
                    }
                }else {
                    MyToash.Log("position", position + "");
                    if (position == 0) {//完本
                        intent.setClass(activity, BaseOptionActivity.class);
                        intent.putExtra("OPTION",1);
                        intent.putExtra("title", LanguageUtil.getString(activity, R.string.storeFragment_wanben));
                    }else if (position == 1) {//分类
                        intent.setClass(activity, BaseOptionActivity.class);
                        intent.putExtra("OPTION",2);
                        intent.putExtra("title", LanguageUtil.getString(activity, R.string.storeFragment_fenlei));
                    }else if (position == 2) {//排行
                        intent.setClass(activity, BaseOptionActivity.class);
                        intent.putExtra("OPTION",10);
                        intent.putExtra("title", LanguageUtil.getString(activity, R.string.storeFragment_paihang));
                    }else if (position == 3) {//filter
                        intent.setClass(activity, TasteSelectionActivity.class);
                    }
                }
                startActivity(intent);
            }

        });
        mPublicRecycleview.addHeaderView(view);
        bookStoareAdapter = new BookStoareAdapter(list, activity, PRPDUCT);
        mPublicRecycleview.setAdapter(bookStoareAdapter);
        // When a section's change button is pressed, this re-requests that section by its
        // recommend_id. It uses /book/refresh when tpye is 0 and /comic/refresh otherwise, then
        // hands the result, slot and both grids to Huanyihuan. On an error the section stays as it
        // was.
        bookStoareAdapter.setOnChangeClickLisenter(new BookStoareAdapter.onChangeClickLisenter() {
            @Override
            public void onClick(int position, int tpye, int slot,GridViewForScrollView grid_2,GridViewForScrollView grid_3) {
                readerParams = new ReaderParams(activity);
                readerParams.putExtraParams("recommend_id",list.get(position).getRecommend_id());
                HttpUtils.getInstance(activity).sendRequestRequestParams((tpye==0?"/book/refresh":"/comic/refresh"),readerParams.generateParamsJson(),true,new HttpUtils.ResponseListener(){
                    @Override
                    public void onResponse(String result) {
                        bookStoareAdapter.Huanyihuan(activity,result,slot,tpye,grid_2,grid_3);
                    }

                    @Override
                    public void onErrorResponse(String error) {

                    }
                });
            }
        });//设置点击切换的回调
        // Both overrides only call super, so this listener adds no scroll behaviour of its own.
        mPublicRecycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * Both visibility hooks only log, tagged with PRPDUCT; neither starts any loading.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("show_debug","hidden"+PRPDUCT);
        if (!hidden){
            Log.e("show_debug","hidden");
        }
    }

    /**
     * Any shelf refresh event reloads the store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBookSelf(RefreshShelfCurrent event){
        // Goes through initData, so after the first load each event sends a network request.
        initData();
    }

    /**
     * Stores the callback before reloading, so the initInfo of this reload can call it. channel_id
     * 1 selects the first channel in initData, and any other value the second.
     */
    public void setChannel_id(int channel_id, Public_main_fragment.ChengeSex successCallback){
        this.channel_id = channel_id;
        this.successCallback = successCallback;
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("show_debug","isVisibleToUser"+PRPDUCT);
        if (isVisibleToUser){
            Log.e("show_debug","isVisibleToUser");
        }
    }


}
