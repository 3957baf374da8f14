/*
 * Banner page holder that creates one ImageView and, for each bound PublicIntent, loads its image.
 * When the item's action is -1000 it is treated as an ad: the show is reported to the QuadNativeAd
 * given through setAd, and tap coordinates and times are forwarded to it. createView must run
 * before UpdateUI, which writes to the view it created. setActivity and setAd supply the state the
 * touch handler later uses.
 */
package com.cylatro.ddreader.ui.view.banner;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.ad4.quad.base.QuadNativeAd;

import com.cylatro.ddreader.model.PublicIntent;
import com.cylatro.ddreader.ui.utils.MyGlide;
import com.cylatro.ddreader.ui.view.banner.holder.Holder;

import org.json.JSONException;

public class DiscoverBannerHolderViewBook implements Holder<PublicIntent> {
    private ImageView imageView;
    private Activity activity;
    private QuadNativeAd mAd;
    /**
     * Coordinates and times from the latest down and up events, shared by the listener's two
     * cases.
     */
    private int upx = 0, upy = 0;
    private int downX = 0, downY = 0;
    private int downRawX = 0, downRawY = 0;
    private int upRawX = 0, upRawY = 0;
    private long downTempTime, upTempTime;

    @Override
    public View createView(Context context, int position) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Set by the constructor; value 2 selects the plain image load and any other value selects the
     * rounded-corner load.
     */
    private int PRPDUCT;

    public DiscoverBannerHolderViewBook(int product) {
        PRPDUCT = product;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAd(QuadNativeAd ad) {
        this.mAd = ad;
    }

    @Override
    public void UpdateUI(Context context, int position, PublicIntent data) {
        if (PRPDUCT == 2) {
            MyGlide.GlideImageNoSize((Activity) context, data.getImage(),
                    imageView);
        } else {
            // 8 is passed as the corner argument for banners whose PRPDUCT is not 2.
            MyGlide.GlideImageRoundedCornersNoSize(8, (Activity) context, data.getImage(),
                    imageView);
        }
        // Clears any listener from an earlier binding so that a reused view showing a normal item
        // does not report ad clicks.
        imageView.setOnTouchListener(null);
        // Runs each time UpdateUI binds an ad item, so rebinding the same item reports another
        // show.
        if (data.getAction() == -1000) {
            try {
                mAd.onAdShowed(imageView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imageView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Move and cancel events are ignored, and a click is reported on any up after
                    // a down, with no limit on distance or time.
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
                            // Sends twelve values as strings: view-relative down and up x/y, raw
                            // screen down and up x/y, then the two millisecond timestamps.
                            if (mAd != null) {
                                mAd.onAdClick(activity, v,
                                        downX + "", downY + "",
                                        upx + "", upy + ""
                                        , downRawX + "", downRawY + ""
                                        , upRawX + "", upRawY + ""
                                        , downTempTime + "", upTempTime + "");
                            }
                            break;
                    }
                    // Returning true consumes every touch, so the image view gets no normal click
                    // handling while an ad is bound.
                    return true;
                }
            });
        }

    }
}
