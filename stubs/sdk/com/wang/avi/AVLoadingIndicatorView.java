// Stand-in for AVLoadingIndicatorView 2.x: a view that draws its Indicator and redraws it while it is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.wang.avi.indicators.LineSpinFadeLoaderIndicator;

public class AVLoadingIndicatorView extends View {
    private static final long FRAME_MS = 60;
    /**
     * The default here is a line spinner; the library defaults to BallPulseIndicator.
     */
    private Indicator indicator = new LineSpinFadeLoaderIndicator();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        indicator.draw(canvas);
        if (isShown()) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
