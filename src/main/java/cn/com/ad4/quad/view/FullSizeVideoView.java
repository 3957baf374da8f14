/*
 * Video view that fills the space its parent offers: onMeasure replaces VideoView's aspect-ratio
 * size with the spec sizes. getDefaultSize with 0 yields 0 for an unspecified spec.
 */
package cn.com.ad4.quad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public final class FullSizeVideoView extends VideoView {

    public FullSizeVideoView(Context context) {
        this(context, null);
    }


    @Override
    protected final void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        int width = getDefaultSize(0, w);
        int height = getDefaultSize(0, h);
        setMeasuredDimension(width, height);
    }

    private FullSizeVideoView(Context context, AttributeSet attrs) {
        super(context, null);
    }
}
