// Stand-in for SmartRefreshLayout 1.x: a small working pull-up layout around one content view. A pull past the content's end
// moves the footer in and reports onFooterMoving (isDragging, percent = offset / footer height); on release the footer goes back.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** The content follows the finger at this rate, up to MAX_DRAG_RATE footer heights. */
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private final int touchSlop;
    private final int footerHeight;
    private final int maxDragHeight;
    private RefreshFooter footer;
    private OnMultiPurposeListener listener;
    private RefreshState state = RefreshState.None;
    private boolean disableContentWhenLoading;
    private boolean dragging;
    private float downY;
    private int offset;
    private ValueAnimator back;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        maxDragHeight = (int) (footerHeight * MAX_DRAG_RATE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** There is no header here, so no refresh during which to disable the content. */
    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        return this;
    }

    /** Whether the content ignores touches while the footer goes back after a load. */
    public RefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
        return this;
    }

    /** The footer (a View) sits below the bottom edge until the content is pulled up. */
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView((View) this.footer);
        }
        this.footer = footer;
        addView((View) footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
        ((View) footer).setTranslationY(footerHeight - offset);
        return this;
    }

    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        this.listener = listener;
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != footer) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (footer == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (back != null && disableContentWhenLoading) {
            return true;
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                View content = content();
                if (!dragging && back == null && ev.getPointerCount() == 1 && downY - y > touchSlop
                        && (content == null || !content.canScrollVertically(1))) {
                    // The content is at its end and the finger still goes up: the pull takes the gesture over.
                    dragging = true;
                    downY = y;
                    toContent(ev, MotionEvent.ACTION_CANCEL);
                    setState(RefreshState.PullUpToLoad);
                }
                if (dragging && y > downY) {
                    // Back below the end: the content gets the rest of the gesture.
                    dragging = false;
                    moveTo(true, 0);
                    setState(RefreshState.None);
                    toContent(ev, MotionEvent.ACTION_DOWN);
                    downY = y;
                    return true;
                }
                if (dragging) {
                    moveTo(true, (int) Math.min(maxDragHeight, (downY - y) * DRAG_RATE));
                    setState(offset >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
        }
        return dragging || super.dispatchTouchEvent(ev);
    }

    private void toContent(MotionEvent ev, int action) {
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }

    private void moveTo(boolean isDragging, int newOffset) {
        offset = newOffset;
        View content = content();
        if (content != null) {
            content.setTranslationY(-offset);
        }
        ((View) footer).setTranslationY(footerHeight - offset);
        float percent = offset / (float) footerHeight;
        footer.onMoving(isDragging, percent, offset, footerHeight, maxDragHeight);
        if (listener != null) {
            listener.onFooterMoving(footer, isDragging, percent, offset, footerHeight, maxDragHeight);
        }
    }

    /** Let go past the footer's height, the pull counts as a load; either way the footer goes back. */
    private void release() {
        moveTo(false, offset);
        if (offset >= footerHeight) {
            setState(RefreshState.LoadReleased);
            if (listener != null) {
                listener.onFooterReleased(footer, footerHeight, maxDragHeight);
                listener.onFooterStartAnimator(footer, footerHeight, maxDragHeight);
                listener.onLoadMore(this);
            }
        }
        back = ValueAnimator.ofInt(offset, 0).setDuration(300);
        back.addUpdateListener(a -> moveTo(false, (int) a.getAnimatedValue()));
        back.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                back = null;
                if (state == RefreshState.LoadReleased && listener != null) {
                    listener.onFooterFinish(footer, true);
                }
                setState(RefreshState.None);
            }
        });
        back.start();
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        state = newState;
        if (old != newState && listener != null) {
            listener.onStateChanged(this, old, newState);
        }
    }
}
