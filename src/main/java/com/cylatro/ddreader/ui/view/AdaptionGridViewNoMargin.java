package com.cylatro.ddreader.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The store's entry grid: full height (it never scrolls inside the list header) and no spacing
 * between the cells.
 */
public class AdaptionGridViewNoMargin extends GridViewForScrollView {

    public AdaptionGridViewNoMargin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalSpacing(0);
        setVerticalSpacing(0);
    }
}
