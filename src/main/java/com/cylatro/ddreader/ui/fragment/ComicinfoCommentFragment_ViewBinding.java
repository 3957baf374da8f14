/*
 * Runs on the UI thread once the fragment's layout is inflated. Each findRequiredViewAsType call
 * throws, naming the field, when its id is absent from the layout or the view has another type.
 * unbind may be called once; a later call throws.
 */
package com.cylatro.ddreader.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.ui.view.GridViewForScrollView;
import com.cylatro.ddreader.ui.view.ObservableScrollView;

/**
 * Binds ComicinfoCommentFragment's fields to views of the inflated layout and clears them on unbind.
 */
public class ComicinfoCommentFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ComicinfoCommentFragment target;

  @UiThread
  public ComicinfoCommentFragment_ViewBinding(ComicinfoCommentFragment target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message; each lookup below follows the same
    // pattern.
    target.fragment_comment_rcy = Utils.findRequiredViewAsType(source, R.id.activity_book_info_content_comment_container, "field 'fragment_comment_rcy'", RecyclerView.class);
    target.activity_book_info_scrollview = Utils.findRequiredViewAsType(source, R.id.activity_book_info_scrollview, "field 'activity_book_info_scrollview'", ObservableScrollView.class);
    target.activity_book_info_content_comment_des = Utils.findRequiredViewAsType(source, R.id.activity_book_info_content_comment_des, "field 'activity_book_info_content_comment_des'", TextView.class);
    target.fragment_comic_newChaprer = Utils.findRequiredViewAsType(source, R.id.fragment_comic_newChaprer, "field 'fragment_comic_newChaprer'", GridViewForScrollView.class);
    target.fragment_like_rcy = Utils.findRequiredViewAsType(source, R.id.activity_book_info_content_label_container, "field 'fragment_like_rcy'", RecyclerView.class);
    target.list_ad_view_layout = Utils.findRequiredViewAsType(source, R.id.list_ad_view_layout, "field 'list_ad_view_layout'", FrameLayout.class);
    target.activity_Book_info_content_comment_more_text = Utils.findRequiredViewAsType(source, R.id.activity_Book_info_content_comment_more_text, "field 'activity_Book_info_content_comment_more_text'", TextView.class);
    target.activity_book_info_content_add_comment = Utils.findRequiredViewAsType(source, R.id.activity_book_info_content_add_comment, "field 'activity_book_info_content_add_comment'", TextView.class);
    target.lookAllChapter = Utils.findRequiredViewAsType(source, R.id.lookAllChapter, "field 'lookAllChapter'", TextView.class);
    target.txt_last_update = Utils.findRequiredViewAsType(source, R.id.txt_last_update, "field 'txt_last_update'", TextView.class);
    target.fragment_book_info_content_ad_layout = Utils.findRequiredViewAsType(source, R.id.fragment_book_info_content_ad_layout, "field 'fragment_book_info_content_ad_layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComicinfoCommentFragment target = this.target;
    // Fails on a second unbind because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding holds no reference to the fragment afterwards.
    this.target = null;

    // Nulling every view field lets the old views be freed while the fragment object itself stays
    // alive.
    target.fragment_comment_rcy = null;
    target.activity_book_info_scrollview = null;
    target.activity_book_info_content_comment_des = null;
    target.fragment_comic_newChaprer = null;
    target.fragment_like_rcy = null;
    target.list_ad_view_layout = null;
    target.activity_Book_info_content_comment_more_text = null;
    target.activity_book_info_content_add_comment = null;
    target.lookAllChapter = null;
    target.txt_last_update = null;
    target.fragment_book_info_content_ad_layout = null;
  }
}
