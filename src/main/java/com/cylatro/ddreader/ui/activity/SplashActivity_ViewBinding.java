/*
 * ButterKnife binding for SplashActivity. It looks up four views by id under a root view and
 * stores them in the activity's public fields. The image and the skip button get debouncing click
 * listeners that call the activity's onClick. unbind reverses both steps.
 */
package com.cylatro.ddreader.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylatro.ddreader.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View activitySplashImView;

  private View skipTextView;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // Uses the window's decor view as root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw with the quoted description if the id is missing or of the wrong
    // type.
    target.splash_ac_ad_rl = Utils.findRequiredViewAsType(source, R.id.splash_ac_ad_rl, "field 'splash_ac_ad_rl'", RelativeLayout.class);
    target.splash_ac_back_rl = Utils.findRequiredViewAsType(source, R.id.splash_ac_back_rl, "field 'splash_ac_back_rl'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.activity_splash_im, "field 'activity_splash_im' and method 'onClick'");
    target.activity_splash_im = Utils.castView(view, R.id.activity_splash_im, "field 'activity_splash_im'", ImageView.class);
    // Kept here because unbind nulls the target field but still has to clear this listener.
    activitySplashImView = view;
    // The debouncing listener ignores further clicks until the current one is handled, so a double
    // tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_home_viewpager_sex_next, "field 'activity_home_viewpager_sex_next' and method 'onClick'");
    target.activity_home_viewpager_sex_next = Utils.castView(view, R.id.activity_home_viewpager_sex_next, "field 'activity_home_viewpager_sex_next'", TextView.class);
    skipTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // target is nulled below, so a second unbind call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splash_ac_ad_rl = null;
    target.splash_ac_back_rl = null;
    target.activity_splash_im = null;
    target.activity_home_viewpager_sex_next = null;

    activitySplashImView.setOnClickListener(null);
    activitySplashImView = null;
    skipTextView.setOnClickListener(null);
    skipTextView = null;
  }
}
