// Stand-in for AVLoadingIndicatorView 2.x: eight short lines in a ring, the bright one going round, the others fading.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.wang.avi.Indicator;

public class LineSpinFadeLoaderIndicator extends Indicator {
    private static final int LINES = 8;
    private static final long STEP_MS = 120;

    public LineSpinFadeLoaderIndicator() {
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height()) / 2f;
        paint.setStrokeWidth(radius / 5);
        int head = (int) (SystemClock.uptimeMillis() / STEP_MS % LINES);
        int alpha = paint.getAlpha();
        for (int i = 0; i < LINES; i++) {
            // The head line is opaque; each line behind it is a step fainter.
            paint.setAlpha(alpha * (LINES - (head - i + LINES) % LINES) / LINES);
            canvas.save();
            canvas.rotate(i * 360f / LINES, b.exactCenterX(), b.exactCenterY());
            canvas.drawLine(b.exactCenterX(), b.top + radius * 0.2f, b.exactCenterX(), b.top + radius * 0.6f, paint);
            canvas.restore();
        }
        paint.setAlpha(alpha);
    }
}
