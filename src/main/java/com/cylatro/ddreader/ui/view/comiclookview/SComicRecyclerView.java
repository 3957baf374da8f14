package com.cylatro.ddreader.ui.view.comiclookview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The reader's vertical list of pages. A single tap is reported with its screen coordinates,
 * pinch zoom (when enabled) scales the whole list, and each scroll reports the visible positions.
 */
public class SComicRecyclerView extends RecyclerView {

    public interface OnTouchListener {
        void clickScreen(float x, float y, float touchwidth);
    }

    /**
     * Positions of the first and last visible items, each also as the completely visible one,
     * which is -1 when no item fits the screen whole.
     */
    public interface ScrollViewListener {
        void onScroll(int firstCompleteIndex, int firstIndex, int lastCompleteIndex, int lastIndex);
    }

    private static final float MAX_SCALE = 3f;
    private OnTouchListener touchListener;
    private ScrollViewListener scrollViewListener;
    private boolean enableScale;
    private float scale = 1f;
    private float rawX, rawY;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public SComicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Posted, so a page or footer click from the same tap (also posted) runs first.
                final float x = rawX, y = rawY;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (touchListener != null) {
                            touchListener.clickScreen(x, y, getWidth());
                        }
                    }
                });
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A zoomed list pans sideways by moving the scale pivot; vertical moves scroll.
                if (scale > 1f) {
                    float pivot = getPivotX() + distanceX / (scale - 1f);
                    setPivotX(Math.max(0, Math.min(getWidth(), pivot)));
                }
                return false;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The pivot moves only while unscaled, where moving it shifts nothing.
                if (scale == 1f) {
                    setPivotX(detector.getFocusX() - getLeft());
                    setPivotY(detector.getFocusY() - getTop());
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setEnableScale(boolean enableScale) {
        this.enableScale = enableScale;
        if (!enableScale) {
            scale = 1f;
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detectors see every event, also those the pages consume. They get the event in the
        // parent's coordinates, which the list's own scaling does not change.
        rawX = ev.getRawX();
        rawY = ev.getRawY();
        MotionEvent event = MotionEvent.obtain(ev);
        event.transform(getMatrix());
        if (enableScale) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        report();
    }

    /** A chapter put in place without a scroll (a new adapter content) still reports its visible pages. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        report();
    }

    private void report() {
        if (scrollViewListener != null && getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            scrollViewListener.onScroll(manager.findFirstCompletelyVisibleItemPosition(), manager.findFirstVisibleItemPosition(),
                    manager.findLastCompletelyVisibleItemPosition(), manager.findLastVisibleItemPosition());
        }
    }
}
