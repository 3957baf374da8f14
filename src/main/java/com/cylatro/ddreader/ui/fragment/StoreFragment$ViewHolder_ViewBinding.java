/*
 * Binds the six views of StoreFragment.ViewHolder from a source view by resource id, and clears
 * them again on unbind. The constructor fills every field at once and fails if a view is missing
 * or has the wrong type. unbind can succeed only once, because it nulls the stored target.
 */
package com.cylatro.ddreader.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.ui.view.AdaptionGridViewNoMargin;
import com.cylatro.ddreader.ui.view.banner.ConvenientBanner;

public class StoreFragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept only so that unbind can reach the holder; it is null once unbind has run.
   */
  private StoreFragment.ViewHolder target;

  @UiThread
  public StoreFragment$ViewHolder_ViewBinding(StoreFragment.ViewHolder target, View source) {
    this.target = target;

    target.mStoreBannerMale = Utils.findRequiredViewAsType(source, R.id.store_banner_male, "field 'mStoreBannerMale'", ConvenientBanner.class);
    target.mStoreBannerLine = Utils.findRequiredViewAsType(source, R.id.store_banner_line, "field 'mStoreBannerLine'", ImageView.class);
    target.mStoreEntranceGridMale = Utils.findRequiredViewAsType(source, R.id.store_entrance_grid_male, "field 'mStoreEntranceGridMale'", AdaptionGridViewNoMargin.class);
    // This one is bound as a plain View, so no type check is made for it.
    target.store_banner_male_FrameLayout = Utils.findRequiredView(source, R.id.store_banner_male_FrameLayout, "field 'store_banner_male_FrameLayout'");
    target.store_ad_layout = Utils.findRequiredViewAsType(source, R.id.store_ad_layout, "field 'store_ad_layout'", LinearLayout.class);
    target.store_ad_img = Utils.findRequiredViewAsType(source, R.id.store_ad_img, "field 'store_ad_img'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreFragment.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoreBannerMale = null;
    target.mStoreBannerLine = null;
    target.mStoreEntranceGridMale = null;
    target.store_banner_male_FrameLayout = null;
    target.store_ad_layout = null;
    target.store_ad_img = null;
  }
}
