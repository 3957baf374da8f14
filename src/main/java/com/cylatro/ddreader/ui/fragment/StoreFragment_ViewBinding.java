/*
 * The constructor copies the list view from the layout into the fragment's field. unbind nulls
 * that field and this binding's own reference, so one binding serves one view lifetime.
 */
package com.cylatro.ddreader.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.ui.view.screcyclerview.SCRecyclerView;

/**
 * Binds StoreFragment's list. BaseFragment has no bindings of its own, so this binding implements
 * Unbinder directly.
 */
public class StoreFragment_ViewBinding implements Unbinder {
  private StoreFragment target;

  @UiThread
  public StoreFragment_ViewBinding(StoreFragment target, View source) {
    this.target = target;

    target.mPublicRecycleview = Utils.findRequiredViewAsType(source, R.id.public_recycleview, "field 'mPublicRecycleview'", SCRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreFragment target = this.target;
    // Because target is nulled below, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPublicRecycleview = null;
  }
}
