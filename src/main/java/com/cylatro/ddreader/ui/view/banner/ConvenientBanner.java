package com.cylatro.ddreader.ui.view.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.ad4.quad.base.QuadNativeAd;

import com.cylatro.ddreader.model.PublicIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * A paging banner that turns to the next page every interval while it is attached. Each page is
 * made by its own DiscoverBannerHolderViewBook; a tap on a page (other than the ad page, action
 * -1000, which handles its own touches) opens what the page's PublicIntent names. Without an exact
 * height the banner is 3/5 as high as it is wide.
 */
public class ConvenientBanner extends FrameLayout {

    private final ViewPager viewPager;
    private List<PublicIntent> pages = new ArrayList<>();
    private Activity activity;
    private QuadNativeAd ad;
    private int product;
    private int interval;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
            postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the pages of list; called again on every reload, it replaces the pages and restarts at
     * the first one.
     */
    public static void initbanner(Activity activity, List<PublicIntent> list, ConvenientBanner banner, int interval, int product) {
        banner.activity = activity;
        banner.pages = list;
        banner.interval = interval;
        banner.product = product;
        banner.viewPager.setAdapter(banner.new BannerAdapter());
        banner.startTurning();
    }

    /** The ad that the ad page (action -1000) reports its impression and clicks to. */
    public void setAd(QuadNativeAd ad) {
        this.ad = ad;
    }

    private void startTurning() {
        removeCallbacks(turnTask);
        if (pages.size() > 1) {
            postDelayed(turnTask, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 3 / 5, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final PublicIntent data = pages.get(position);
            DiscoverBannerHolderViewBook holder = new DiscoverBannerHolderViewBook(product);
            holder.setActivity(activity);
            holder.setAd(ad);
            View view = holder.createView(activity, position);
            holder.UpdateUI(activity, position, data);
            if (data.getAction() != -1000) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.intentTo(activity);
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
