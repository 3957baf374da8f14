/*
 * Lays out one chapter in a RecyclerView: each page is scaled to the screen width, and one extra
 * row after the last page holds the foot view. buildDanmu builds one overlay per image, in image
 * order, when the adapter is created and again whenever NotifyDataSetChanged gets a new count.
 * onBindViewHolder then moves the overlay for its position into the bound row, detaching it from
 * any earlier parent, so each overlay sits in at most one row. The three ad setters only fill
 * fields. Binding reads them when a page's image_id is an ad marker and attaches a touch listener
 * that forwards the press and release to that ad.
 */
package com.cylatro.ddreader.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.ad4.quad.base.QuadNativeAd;

import com.bumptech.glide.Glide;
import com.cylatro.ddreader.R;
import com.cylatro.ddreader.constant.Constant;
import com.cylatro.ddreader.model.BaseComicImage;
import com.cylatro.ddreader.ui.activity.ComicLookActivity;
import com.cylatro.ddreader.ui.utils.MyShape;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of one chapter, each as wide as the screen and as high as its aspect asks, followed by
 * the foot view at position imageCount. Every page has a danmu overlay built from its tucao list;
 * relativeLayoutsDanmu holds them by position. Ad entries ("#-09#", "#-10#", "#-05#") are shown
 * like pages and report taps to their ad.
 */
public class ComicRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions below imageCount are pages; position imageCount is the foot.
     */
    private static final int TYPE_IMAGE = 0, TYPE_FOOT = 1;
    /**
     * Index i holds the overlay for images.get(i). Each buildDanmu detaches and replaces every
     * entry, so references taken from this list before a rebuild point at overlays no longer
     * shown.
     */
    public List<RelativeLayout> relativeLayoutsDanmu = new ArrayList<>();
    private Activity activity;
    private int screenWidth;
    private List<BaseComicImage> images;
    private View footView;
    /**
     * Can differ from images.size(): getItemCount counts rows from it, while onBindViewHolder
     * skips page positions at or beyond images.size().
     */
    private int imageCount;
    private ComicLookActivity.ItemOnclick itemOnclick;
    private QuadNativeAd centerAd, endAd, lastAd;

    /**
     * The overlays are built right here, so images must already hold the pages and their tucao.
     * Later changes to images only show after NotifyDataSetChanged.
     */
    public ComicRecyclerViewAdapter(Activity activity, int screenWidth, int screenHeight, List<BaseComicImage> images,
                                    View footView, int imageCount, ComicLookActivity.ItemOnclick itemOnclick) {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.images = images;
        this.footView = footView;
        this.imageCount = imageCount;
        this.itemOnclick = itemOnclick;
        // Inflated without a parent, the foot view has no layout params of its own.
        footView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buildDanmu();
    }

    /**
     * Takes the new page count, rebuilds every overlay from the current images (reading the danmu
     * setting again) and redraws all rows, so call it after images has changed.
     */
    public void NotifyDataSetChanged(int imageCount) {
        this.imageCount = imageCount;
        buildDanmu();
        notifyDataSetChanged();
    }

    public void setCenterAd(QuadNativeAd ad) {
        centerAd = ad;
    }

    public void setEndAd(QuadNativeAd ad) {
        endAd = ad;
    }

    public void setLastAd(QuadNativeAd ad) {
        lastAd = ad;
    }

    public void clearAd() {
        centerAd = null;
        endAd = null;
        lastAd = null;
    }

    /**
     * Keeps the image's aspect at screen width. For example, screenWidth 1080 with an 800×1200
     * image gives 1080*1200/800 = 1620. A width of 0 or less gives a square page and avoids
     * dividing by zero.
     */
    private int pageHeight(BaseComicImage image) {
        return image.width > 0 ? screenWidth * image.height / image.width : screenWidth;
    }

    /**
     * Old overlays are removed from whatever row holds them before the list is cleared. An
     * overlay, empty if the image has no tucao, is then made for every image, so list indexes stay
     * equal to adapter positions.
     */
    private void buildDanmu() {
        for (RelativeLayout old : relativeLayoutsDanmu) {
            if (old.getParent() != null) {
                ((ViewGroup) old.getParent()).removeView(old);
            }
        }
        relativeLayoutsDanmu.clear();
        // Read once per rebuild; every overlay made in this pass starts visible or gone from this
        // one value.
        boolean open = Constant.IS_OPEN_DANMU(activity);
        for (BaseComicImage image : images) {
            RelativeLayout layout = new RelativeLayout(activity);
            if (image.tucao != null) {
                // Bubbles are scattered over the page's scaled area. The left margin is random in
                // [0, screenWidth) and the top margin in [0, height); for example, a height of
                // 1620 puts a bubble's top anywhere from 0 to 1619.
                int height = pageHeight(image);
                for (BaseComicImage.Tucao tucao : image.tucao) {
                    TextView textView = new TextView(activity);
                    textView.setTextColor(Color.WHITE);
                    textView.setText(tucao.content);
                    textView.setPadding(8, 4, 8, 4);
                    textView.setBackground(MyShape.setMyshape(20, "#4d000000"));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins((int) (Math.random() * screenWidth), (int) (Math.random() * height), 0, 0);
                    layout.addView(textView, params);
                }
            }
            layout.setVisibility(open ? View.VISIBLE : View.GONE);
            relativeLayoutsDanmu.add(layout);
        }
    }

    @Override
    public int getItemCount() {
        // One row more than the pages, for the foot; with imageCount 0 only the foot shows.
        return imageCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position imageCount reaches the foot branch, because getItemCount stops there.
        return position < imageCount ? TYPE_IMAGE : TYPE_FOOT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every foot holder wraps the same footView instance, and a view can have only one parent,
        // so it leaves its old parent first.
        if (viewType == TYPE_FOOT) {
            if (footView.getParent() != null) {
                ((ViewGroup) footView.getParent()).removeView(footView);
            }
            return new RecyclerView.ViewHolder(footView) {
            };
        }
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.item_comic_look, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Foot rows need no binding. A page position past the end of images is not bound and keeps
        // whatever the recycled row last showed.
        if (!(holder instanceof ImageHolder) || position >= images.size()) {
            return;
        }
        ImageHolder imageHolder = (ImageHolder) holder;
        final BaseComicImage image = images.get(position);
        // The size is set on every bind because a recycled row may have held a page of another
        // aspect.
        ViewGroup.LayoutParams params = imageHolder.itemView.getLayoutParams();
        params.width = screenWidth;
        params.height = pageHeight(image);
        imageHolder.itemView.setLayoutParams(params);
        Glide.with(activity).load(image.image).into(imageHolder.item_comic_look_img);
        // The page's overlay moves into this row, leaving the row it was shown in before.
        imageHolder.item_comic_look_danmu.removeAllViews();
        // Skips positions the last buildDanmu did not cover, such as when imageCount exceeds
        // images.size().
        if (position < relativeLayoutsDanmu.size()) {
            RelativeLayout danmu = relativeLayoutsDanmu.get(position);
            if (danmu.getParent() != null) {
                ((ViewGroup) danmu.getParent()).removeView(danmu);
            }
            imageHolder.item_comic_look_danmu.addView(danmu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The listener captures the position and image as bound and is replaced on every bind.
        imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemOnclick.onClick(position, image);
            }
        });
        // An ordinary page gives null, and so does an ad marker whose ad is unset or was cleared
        // by clearAd.
        final QuadNativeAd ad = "#-09#".equals(image.image_id) ? centerAd : "#-10#".equals(image.image_id) ? endAd
                : "#-05#".equals(image.image_id) ? lastAd : null;
        // Setting null on a non-ad page removes a listener left over from a recycled ad row.
        imageHolder.itemView.setOnTouchListener(ad == null ? null : new View.OnTouchListener() {
            float downX, downY, downRawX, downRawY;
            long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press and release positions and times are reported together on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ad.onAdClick(activity, v, (int) downX + "", (int) downY + "", (int) event.getX() + "", (int) event.getY() + "",
                            (int) downRawX + "", (int) downRawY + "", (int) event.getRawX() + "", (int) event.getRawY() + "",
                            downTime + "", System.currentTimeMillis() + "");
                }
                // Returning false lets the view handle the touch too, so the click listener still
                // fires on ad pages.
                return false;
            }
        });
    }

    /**
     * Holds the page image and the frame that receives the page's danmu overlay during binding.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView item_comic_look_img;
        FrameLayout item_comic_look_danmu;

        ImageHolder(View view) {
            super(view);
            item_comic_look_img = view.findViewById(R.id.item_comic_look_img);
            item_comic_look_danmu = view.findViewById(R.id.item_comic_look_danmu);
        }
    }
}
