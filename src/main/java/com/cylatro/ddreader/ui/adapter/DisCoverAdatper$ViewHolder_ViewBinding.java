/*
 * Connects a discover-list row holder to the views in its row layout. The constructor looks up
 * each view by resource id in the row's root view and stores it in the matching holder field.
 * unbind() drops those references again and can run only once per binding.
 */
package com.cylatro.ddreader.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.ui.view.GridViewForScrollView;

public class DisCoverAdatper$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; set to null by unbind(), which marks this binding as cleared.
   */
  private DisCoverAdatper.ViewHolder target;

  @UiThread
  public DisCoverAdatper$ViewHolder_ViewBinding(DisCoverAdatper.ViewHolder target, View source) {
    this.target = target;

    // Each lookup searches the source view tree by id and casts the result to the given class; the
    // quoted field name appears in the error raised when the view is missing.
    target.mItemBookStoareLableTitle = Utils.findRequiredViewAsType(source, R.id.itemBook_stoare_lable_title, "field 'mItemBookStoareLableTitle'", TextView.class);
    target.mItemBookStoareRcy = Utils.findRequiredViewAsType(source, R.id.item_Book_stoare_rcy, "field 'mItemBookStoareRcy'", GridViewForScrollView.class);
    target.mItemBookStoareMoreLayout = Utils.findRequiredViewAsType(source, R.id.item_Book_stoare_more_layout, "field 'mItemBookStoareMoreLayout'", LinearLayout.class);
    target.mItemBookStoareHuanYiHuanLayout = Utils.findRequiredViewAsType(source, R.id.item_Book_stoare_huan_yi_huan_layout, "field 'mItemBookStoareHuanYiHuanLayout'", LinearLayout.class);
    target.mItemBookStoareRcyBottom = Utils.findRequiredViewAsType(source, R.id.item_Book_stoare_rcy_bottom, "field 'mItemBookStoareRcyBottom'", GridViewForScrollView.class);
    // Looked up without a cast because the holder field is declared as a plain View.
    target.itemBook_stoare_lable_layout = Utils.findRequiredView(source, R.id.itemBook_stoare_lable_layout, "field 'itemBook_stoare_lable_layout'");
    target.list_ad_view_layout = Utils.findRequiredViewAsType(source, R.id.list_ad_view_layout, "field 'list_ad_view_layout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DisCoverAdatper.ViewHolder target = this.target;
    // A second unbind() throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that this object no longer holds the holder, whatever happens
    // below.
    this.target = null;

    target.mItemBookStoareLableTitle = null;
    target.mItemBookStoareRcy = null;
    target.mItemBookStoareMoreLayout = null;
    target.mItemBookStoareHuanYiHuanLayout = null;
    target.mItemBookStoareRcyBottom = null;
    target.itemBook_stoare_lable_layout = null;
    target.list_ad_view_layout = null;
  }
}
