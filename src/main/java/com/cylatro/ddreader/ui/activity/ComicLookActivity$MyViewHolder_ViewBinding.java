/*
 * Binds the views of the chapter footer layout to a ComicLookActivity.MyViewHolder and releases
 * them again. The constructor looks up six views by id in the inflated source view and stores each
 * one in a field of the holder. Three of those views also get a debouncing click listener that
 * forwards to the holder's getEvent. References to those three views are kept here so that unbind
 * can detach their listeners. unbind may run only once per binding.
 */
package com.cylatro.ddreader.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylatro.ddreader.R;

public class ComicLookActivity$MyViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields the constructor fills. unbind sets it to null, and a null value here is
   * how a second unbind is detected.
   */
  private ComicLookActivity.MyViewHolder target;

  /**
   * Kept only so unbind can remove the click listener set on this view. The two View fields below
   * serve the same purpose.
   */
  private View activity_comic_look_foot_shangyihuaView;

  private View activity_comic_look_foot_xiayihuaView;

  private View list_ad_view_layoutView;

  @UiThread
  public ComicLookActivity$MyViewHolder_ViewBinding(ComicLookActivity.MyViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.activity_comic_look_foot_shangyihua, "field 'activity_comic_look_foot_shangyihua' and method 'getEvent'");
    target.activity_comic_look_foot_shangyihua = Utils.castView(view, R.id.activity_comic_look_foot_shangyihua, "field 'activity_comic_look_foot_shangyihua'", LinearLayout.class);
    activity_comic_look_foot_shangyihuaView = view;
    // DebouncingOnClickListener ignores a click that arrives right after one it has just passed
    // on, so a fast double tap calls getEvent only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.getEvent(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_comic_look_foot_xiayihua, "field 'activity_comic_look_foot_xiayihua' and method 'getEvent'");
    target.activity_comic_look_foot_xiayihua = Utils.castView(view, R.id.activity_comic_look_foot_xiayihua, "field 'activity_comic_look_foot_xiayihua'", LinearLayout.class);
    activity_comic_look_foot_xiayihuaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.getEvent(clicked);
      }
    });
    // These two images and the text view below get no listener, so unbind only clears their
    // fields.
    target.activity_comiclook_shangyihua_foot = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_shangyihua_foot, "field 'activity_comiclook_shangyihua_foot'", ImageView.class);
    target.activity_comiclook_xiayihua_foot = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_xiayihua_foot, "field 'activity_comiclook_xiayihua_foot'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.list_ad_view_layout, "field 'list_ad_view_layout' and method 'getEvent'");
    target.list_ad_view_layout = Utils.castView(view, R.id.list_ad_view_layout, "field 'list_ad_view_layout'", FrameLayout.class);
    list_ad_view_layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.getEvent(clicked);
      }
    });
    target.activity_comiclook_xiayihua_foot_move = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_xiayihua_foot_move, "field 'activity_comiclook_xiayihua_foot_move'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComicLookActivity.MyViewHolder target = this.target;
    // The target is read and cleared before any other work, so a second call fails at once with
    // this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_comic_look_foot_shangyihua = null;
    target.activity_comic_look_foot_xiayihua = null;
    target.activity_comiclook_shangyihua_foot = null;
    target.activity_comiclook_xiayihua_foot = null;
    target.list_ad_view_layout = null;
    target.activity_comiclook_xiayihua_foot_move = null;

    // Each listener is removed before its view reference is dropped, because the anonymous
    // listener holds the target.
    activity_comic_look_foot_shangyihuaView.setOnClickListener(null);
    activity_comic_look_foot_shangyihuaView = null;
    activity_comic_look_foot_xiayihuaView.setOnClickListener(null);
    activity_comic_look_foot_xiayihuaView = null;
    list_ad_view_layoutView.setOnClickListener(null);
    list_ad_view_layoutView = null;
  }
}
