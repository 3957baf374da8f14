/*
 * Image view that clips its drawing to a rectangle with separately rounded corners before the
 * normal image drawing. Corner sizes are read once from riv_* XML attributes at construction, and
 * any corner left at 0 falls back to the shared riv_radius. The view size is captured in onLayout,
 * and onDraw builds the clip path from the sizes and corners together.
 */
package com.cylatro.ddreader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.cylatro.ddreader.R;

public class RoundImageView extends AppCompatImageView {

    /**
     * Both shorter constructors chain into the three-argument one, so init runs however the view
     * is created.
     */
    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 圆角半径，单位为px
     */
    private int radius, leftTop, rightTop, rightBottom, leftBottom;
    /*
     * 默认半径为0
     * */
    private int defaultRadius = 0;
    /**
     * 控件的宽和高
     */
    private float width, height;

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //        API 18 以下版本使用软件方式绘制
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        init(context, attrs);

    }

    /**
     * 初始化，获取圆角半径
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        radius = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_riv_radius, defaultRadius);
        leftTop = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_riv_leftTop, defaultRadius);
        rightTop = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_riv_rightTop, defaultRadius);
        rightBottom = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_riv_rightBottom, defaultRadius);
        leftBottom = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_riv_leftBottom, defaultRadius);

        // A corner value of 0, whether unset or written as 0 in XML, is replaced by radius, so one
        // corner cannot be made square while radius is nonzero. Example: radius 12dp with only
        // riv_leftTop 4dp gives leftTop 4dp and 12dp for the other three corners.
        if (defaultRadius == leftTop) {
            leftTop = radius;
        }

        if (defaultRadius == rightTop) {
            rightTop = radius;
        }

        if (defaultRadius == rightBottom) {
            rightBottom = radius;
        }

        if (defaultRadius == leftBottom) {
            leftBottom = radius;
        }

        // All values are copied into fields before the attribute array is returned to the
        // framework.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //        通知系统绘制抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


        // sumX is the largest left corner plus the largest right corner. For example, leftTop 10,
        // leftBottom 20, rightTop 5 and rightBottom 0 give 20 + 5 = 25, so the width must exceed
        // 25 px before any clipping. sumY does the same vertically.
        int temp=Math.max(leftTop,leftBottom);
        int sumX= Math.max(rightTop,rightBottom)+temp;
        temp=Math.max(leftTop,rightTop);
        int sumY= Math.max(leftBottom,rightBottom)+temp;
        // Width and height are 0 before the first layout, so that draw and any view too small for
        // its corners are drawn unclipped.
        if (this.width>sumX&&this.height>sumY){
            Path path = new Path();
            // The path runs clockwise from the end of the top-left curve, and each quadTo uses the
            // true corner point as its control point to bend that corner.
            path.moveTo(leftTop, 0);
            path.lineTo(this.width - rightTop, 0);
            path.quadTo(this.width, 0, this.width, rightTop);
            path.lineTo(this.width, this.height - rightBottom);
            path.quadTo(this.width, this.height, this.width - rightBottom, this.height);
            path.lineTo(leftBottom, this.height);
            path.quadTo(0, this.height, 0, this.height - leftBottom);
            path.lineTo(0, leftTop);
            path.quadTo(0, 0, leftTop, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Stored so that onDraw builds the path from the laid-out size.
        width = getWidth();
        height = getHeight();

    }


}
