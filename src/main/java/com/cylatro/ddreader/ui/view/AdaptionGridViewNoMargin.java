package com.cylatro.ddreader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The store's entry grid: full height (it never scrolls inside the list header) and no spacing
 * between the cells.
 */
public class AdaptionGridViewNoMargin extends GridView {

    public AdaptionGridViewNoMargin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalSpacing(0);
        setVerticalSpacing(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
