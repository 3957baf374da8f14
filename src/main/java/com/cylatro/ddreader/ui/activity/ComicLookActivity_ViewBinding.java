/*
 * Connects ComicLookActivity's view fields to the views of its window and sends the clicks of
 * sixteen views to target.getEvent through one shared listener. The constructor looks up each view
 * by id and fails at once if a required one is missing or has the wrong type. unbind reverses the
 * work: it nulls every field it set on the target and removes every click listener it added. Views
 * that only take clicks, such as activity_comiclook_xiazai, are kept in private fields here rather
 * than on the target, so unbind can still reach them.
 */
package com.cylatro.ddreader.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.ui.view.comiclookview.SComicRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds the reader's fields and routes every id of its @OnClick list to getEvent. The field
 * noresult_try is bound to R.id.fragment_option_noresult_try.
 */
public class ComicLookActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private ComicLookActivity target;

  /**
   * Each private View field below holds one view given the shared click listener, kept only so
   * unbind can remove it.
   */
  private View activity_comiclook_noneView;

  private View activity_comiclook_tucao_layoutView;

  private View activity_comiclook_shareView;

  private View activity_comiclook_danmu_fasheView;

  private View activity_comiclook_dingbuView;

  private View activity_comiclook_danmu_img2View;

  private View titlebar_backView;

  private View activity_comiclook_shoucangView;

  private View activity_comiclook_danmu_layoutView;

  private View activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bgView;

  /**
   * Holds the retry button that is bound to the target field named noresult_try.
   */
  private View fragment_option_noresult_tryView;

  /**
   * From here on the views have no target field; only their clicks are bound.
   */
  private View activity_comiclook_xiazaiView;

  private View activity_comiclook_xiayihua_layoutView;

  private View activity_comiclook_shangyihua_layoutView;

  private View activity_comiclook_setView;

  private View activity_comiclook_quanjiView;

  @UiThread
  public ComicLookActivity_ViewBinding(ComicLookActivity target) {
    // Uses the window's decor view as the root, so each id is searched in the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComicLookActivity_ViewBinding(final ComicLookActivity target, View source) {
    // Kept so unbind knows which object's fields to clear.
    this.target = target;

    // One debouncing listener serves all clickable views, as each of them calls the same method.
    DebouncingOnClickListener listener = new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed on, so getEvent tells the sixteen sources apart by it; as the
        // listener debounces, a second click in quick succession, even on another of these views,
        // can be dropped.
        target.getEvent(clicked);
      }
    };
    // Reused for each view that gets the listener, before it is cast and stored.
    View view;
    // findRequiredViewAsType fails with IllegalStateException naming the field when the id is
    // missing or the view has another type.
    target.activity_comiclook_RecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_RecyclerView, "field 'activity_comiclook_RecyclerView'", SComicRecyclerView.class);
    target.activity_comiclook_lording = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_lording, "field 'activity_comiclook_lording'", RelativeLayout.class);
    // The description names both the field and getEvent, so a missing view is reported with both
    // of its uses.
    view = Utils.findRequiredView(source, R.id.activity_comiclook_none, "field 'activity_comiclook_none' and method 'getEvent'");
    // Stored uncast, as a plain View.
    target.activity_comiclook_none = view;
    activity_comiclook_noneView = view;
    view.setOnClickListener(listener);
    target.activity_progress_tv = Utils.findRequiredViewAsType(source, R.id.activity_progress_tv, "field 'activity_progress_tv'", TextView.class);
    target.activity_seekbar = Utils.findRequiredViewAsType(source, R.id.activity_seekbar, "field 'activity_seekbar'", SeekBar.class);
    target.activity_comiclook_lording_img = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_lording_img, "field 'activity_comiclook_lording_img'", ImageView.class);
    target.activity_comiclook_head = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_head, "field 'activity_comiclook_head'", RelativeLayout.class);
    target.activity_comiclook_foot = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_foot, "field 'activity_comiclook_foot'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_tucao_layout, "field 'activity_comiclook_tucao_layout' and method 'getEvent'");
    // castView checks the found view against FrameLayout and fails with the field's description if
    // it is another type.
    target.activity_comiclook_tucao_layout = Utils.castView(view, R.id.activity_comiclook_tucao_layout, "field 'activity_comiclook_tucao_layout'", FrameLayout.class);
    activity_comiclook_tucao_layoutView = view;
    view.setOnClickListener(listener);
    target.activity_comiclook_pinglunshu = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_pinglunshu, "field 'activity_comiclook_pinglunshu'", TextView.class);
    target.fragment_comicinfo_mulu_dangqian_layout = Utils.findRequiredViewAsType(source, R.id.fragment_comicinfo_mulu_dangqian_layout, "field 'fragment_comicinfo_mulu_dangqian_layout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_share, "field 'activity_comiclook_share' and method 'getEvent'");
    target.activity_comiclook_share = Utils.castView(view, R.id.activity_comiclook_share, "field 'activity_comiclook_share'", RelativeLayout.class);
    activity_comiclook_shareView = view;
    view.setOnClickListener(listener);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_danmu_fashe, "field 'activity_comiclook_danmu_fashe' and method 'getEvent'");
    target.activity_comiclook_danmu_fashe = Utils.castView(view, R.id.activity_comiclook_danmu_fashe, "field 'activity_comiclook_danmu_fashe'", TextView.class);
    activity_comiclook_danmu_fasheView = view;
    view.setOnClickListener(listener);
    target.activity_comiclook_danmu_img = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_danmu_img, "field 'activity_comiclook_danmu_img'", ImageView.class);
    target.activity_comiclook_danmu_text = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_danmu_text, "field 'activity_comiclook_danmu_text'", TextView.class);
    target.activity_comiclook_shangyihua = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_shangyihua, "field 'activity_comiclook_shangyihua'", ImageView.class);
    target.activity_comiclook_danmu_edit = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_danmu_edit, "field 'activity_comiclook_danmu_edit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_dingbu, "field 'activity_comiclook_dingbu' and method 'getEvent'");
    target.activity_comiclook_dingbu = Utils.castView(view, R.id.activity_comiclook_dingbu, "field 'activity_comiclook_dingbu'", ImageView.class);
    activity_comiclook_dingbuView = view;
    view.setOnClickListener(listener);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_danmu_img2, "field 'activity_comiclook_danmu_img2' and method 'getEvent'");
    target.activity_comiclook_danmu_img2 = Utils.castView(view, R.id.activity_comiclook_danmu_img2, "field 'activity_comiclook_danmu_img2'", ImageView.class);
    activity_comiclook_danmu_img2View = view;
    view.setOnClickListener(listener);
    target.activity_comiclook_xiayihua = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_xiayihua, "field 'activity_comiclook_xiayihua'", ImageView.class);
    // The back control is bound like the rest and goes to getEvent; closing the screen is left to
    // that method.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'titlebar_back' and method 'getEvent'");
    target.titlebar_back = Utils.castView(view, R.id.titlebar_back, "field 'titlebar_back'", LinearLayout.class);
    titlebar_backView = view;
    view.setOnClickListener(listener);
    target.titlebar_text = Utils.findRequiredViewAsType(source, R.id.titlebar_text, "field 'titlebar_text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_shoucang, "field 'activity_comiclook_shoucang' and method 'getEvent'");
    target.activity_comiclook_shoucang = Utils.castView(view, R.id.activity_comiclook_shoucang, "field 'activity_comiclook_shoucang'", ImageView.class);
    activity_comiclook_shoucangView = view;
    view.setOnClickListener(listener);
    target.activity_comiclook_danmu_dangqianhua = Utils.findRequiredViewAsType(source, R.id.activity_comiclook_danmu_dangqianhua, "field 'activity_comiclook_danmu_dangqianhua'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_danmu_layout, "field 'activity_comiclook_danmu_layout' and method 'getEvent'");
    target.activity_comiclook_danmu_layout = Utils.castView(view, R.id.activity_comiclook_danmu_layout, "field 'activity_comiclook_danmu_layout'", LinearLayout.class);
    activity_comiclook_danmu_layoutView = view;
    view.setOnClickListener(listener);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bg, "field 'activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bg' and method 'getEvent'");
    // Stored uncast, as a plain View, like activity_comiclook_none.
    target.activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bg = view;
    activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bgView = view;
    view.setOnClickListener(listener);
    // The id fragment_option_noresult_try fills the field noresult_try; the error text uses the
    // field name, not the id.
    view = Utils.findRequiredView(source, R.id.fragment_option_noresult_try, "field 'noresult_try' and method 'getEvent'");
    target.noresult_try = Utils.castView(view, R.id.fragment_option_noresult_try, "field 'noresult_try'", Button.class);
    fragment_option_noresult_tryView = view;
    view.setOnClickListener(listener);
    // The last target field; the five views after it take clicks only.
    target.item_dialog_downadapter_RotationLoadingView = Utils.findRequiredViewAsType(source, R.id.item_dialog_downadapter_RotationLoadingView, "field 'item_dialog_downadapter_RotationLoadingView'", AVLoadingIndicatorView.class);
    // The description mentions only the method, since no field is filled.
    view = Utils.findRequiredView(source, R.id.activity_comiclook_xiazai, "method 'getEvent'");
    activity_comiclook_xiazaiView = view;
    view.setOnClickListener(listener);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_xiayihua_layout, "method 'getEvent'");
    activity_comiclook_xiayihua_layoutView = view;
    view.setOnClickListener(listener);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_shangyihua_layout, "method 'getEvent'");
    activity_comiclook_shangyihua_layoutView = view;
    view.setOnClickListener(listener);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_set, "method 'getEvent'");
    activity_comiclook_setView = view;
    view.setOnClickListener(listener);
    view = Utils.findRequiredView(source, R.id.activity_comiclook_quanji, "method 'getEvent'");
    activity_comiclook_quanjiView = view;
    view.setOnClickListener(listener);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Local copy so the field can be nulled first, which makes any later unbind fail.
    ComicLookActivity target = this.target;
    // A second call finds target null and throws, so unbind can succeed only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so the activity no longer refers to these views after
    // unbind.
    target.activity_comiclook_RecyclerView = null;
    target.activity_comiclook_lording = null;
    target.activity_comiclook_none = null;
    target.activity_progress_tv = null;
    target.activity_seekbar = null;
    target.activity_comiclook_lording_img = null;
    target.activity_comiclook_head = null;
    target.activity_comiclook_foot = null;
    target.activity_comiclook_tucao_layout = null;
    target.activity_comiclook_pinglunshu = null;
    target.fragment_comicinfo_mulu_dangqian_layout = null;
    target.activity_comiclook_share = null;
    target.activity_comiclook_danmu_fashe = null;
    target.activity_comiclook_danmu_img = null;
    target.activity_comiclook_danmu_text = null;
    target.activity_comiclook_shangyihua = null;
    target.activity_comiclook_danmu_edit = null;
    target.activity_comiclook_dingbu = null;
    target.activity_comiclook_danmu_img2 = null;
    target.activity_comiclook_xiayihua = null;
    target.titlebar_back = null;
    target.titlebar_text = null;
    target.activity_comiclook_shoucang = null;
    target.activity_comiclook_danmu_dangqianhua = null;
    target.activity_comiclook_danmu_layout = null;
    target.refreshLayout = null;
    target.activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bg = null;
    target.noresult_try = null;
    target.item_dialog_downadapter_RotationLoadingView = null;

    // Removes the shared listener from each of the sixteen views in the constructor's order, then
    // drops the reference.
    activity_comiclook_noneView.setOnClickListener(null);
    activity_comiclook_noneView = null;
    activity_comiclook_tucao_layoutView.setOnClickListener(null);
    activity_comiclook_tucao_layoutView = null;
    activity_comiclook_shareView.setOnClickListener(null);
    activity_comiclook_shareView = null;
    activity_comiclook_danmu_fasheView.setOnClickListener(null);
    activity_comiclook_danmu_fasheView = null;
    activity_comiclook_dingbuView.setOnClickListener(null);
    activity_comiclook_dingbuView = null;
    activity_comiclook_danmu_img2View.setOnClickListener(null);
    activity_comiclook_danmu_img2View = null;
    titlebar_backView.setOnClickListener(null);
    titlebar_backView = null;
    activity_comiclook_shoucangView.setOnClickListener(null);
    activity_comiclook_shoucangView = null;
    activity_comiclook_danmu_layoutView.setOnClickListener(null);
    activity_comiclook_danmu_layoutView = null;
    activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bgView.setOnClickListener(null);
    activity_comicactivity_comiclook_danmu_layout_bglook_danmu_layout_bgView = null;
    fragment_option_noresult_tryView.setOnClickListener(null);
    fragment_option_noresult_tryView = null;
    // The click-only views are detached the same way, so none keeps a listener that calls into the
    // released target.
    activity_comiclook_xiazaiView.setOnClickListener(null);
    activity_comiclook_xiazaiView = null;
    activity_comiclook_xiayihua_layoutView.setOnClickListener(null);
    activity_comiclook_xiayihua_layoutView = null;
    activity_comiclook_shangyihua_layoutView.setOnClickListener(null);
    activity_comiclook_shangyihua_layoutView = null;
    activity_comiclook_setView.setOnClickListener(null);
    activity_comiclook_setView = null;
    activity_comiclook_quanjiView.setOnClickListener(null);
    activity_comiclook_quanjiView = null;
  }
}
