// Stand-in for SmartRefreshLayout 1.x: a footer view shown below the content while it is pulled up.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
    /** percent = offset / height; isDragging is false once the finger has let go. */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);
}
