/*
 * Extends the SDK's NativeAdContainer to track whether the view is attached to a window and to
 * notify one SimpleCallback when it is. Because setViewStatusListener also fires at once if the
 * view is already attached, a listener set before or after attachment is told. Detachment only
 * records the state, and focus and visibility changes are only logged.
 */
package cn.com.ad4.quad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import cn.com.ad4.quad.listener.SimpleCallback;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class QuadNativeAdContainer extends NativeAdContainer {
    /**
     * INIT lasts until the first attachment; after that the status alternates between ATTACHED and
     * DETACHED.
     */
    enum ViewStatus {
        INIT,
        ATTACHED,
        DETACHED
    }

    private ViewStatus viewStatus = ViewStatus.INIT;
    private SimpleCallback viewStatusListener;

    public QuadNativeAdContainer(Context context) {
        super(context);
    }

    public QuadNativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuadNativeAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        viewStatus = ViewStatus.ATTACHED;
        // This runs on every attachment, so a kept listener is called again after each reattach.
        if (viewStatusListener != null) {
            viewStatusListener.onDone();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Log.i("ad4", "NativeAdContainer onDetachedFromWindow");
        viewStatus = ViewStatus.DETACHED;

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.i("ad4", "onWindowFocusChanged: hasWindowFocus: " + hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.i("ad4", "onWindowVisibilityChanged: visibility: " + visibility);
    }

    public void setViewStatusListener(SimpleCallback listener) {
        viewStatusListener = listener;
        if (viewStatusListener != null && viewStatus != null && viewStatus == ViewStatus.ATTACHED) {
            listener.onDone();
        }
    }

}
