/*
 * Draws its bitmap clipped to a circle. onMeasure records the measured size and a radius of half
 * the shorter side. onDraw scales the bitmap into a shader so it covers that size, then paints a
 * circle centered in the view. With no drawable, or one that is not a BitmapDrawable, it falls
 * back to normal ImageView drawing.
 */
package cn.com.ad4.quad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 *  @Title: CircleImageView
 *
 *  @Description: 圆形图片
 */

public final class CircleImageView extends ImageView {

    private Paint paint = new Paint();
    private float width, height, radius;
    private Matrix matrix;

    public CircleImageView(Context context) {
        this(context, null);
    }

    /**
     * Values set here are overwritten by the next onMeasure.
     */
    public final void setHeight(float height){
        this.height = height;
    }

    public final void setWidth(float width){
        this.width = width;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();//加载图片
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);//创建着色器，在该位图用于多次重复的内边缘像素的颜色
            float scaleX = width / bitmap.getWidth();
            float scaleY = height / bitmap.getHeight();
            // The larger factor makes the bitmap cover both sides. A 200x100 view with a 50x50
            // bitmap gives scaleX 4 and scaleY 2, so the bitmap is drawn 200x200 from the
            // top-left. The 50-pixel-radius circle at (100, 50) then shows part of it.
            float scale = Math.max(scaleX, scaleY);//指定边进行缩放
            matrix.setScale(scale, scale);//设置位矩阵，与位图缩放
            bitmapShader.setLocalMatrix(matrix);
            this.paint.setShader(bitmapShader);//设置画笔
            canvas.drawCircle(width/2.0f, height/2.0f, this.radius, this.paint);//画圆（x，y，半径，画笔）
        } else {
            super.onDraw(canvas);
        }
    }


    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);// 测量
        this.width = this.getMeasuredWidth();// 获得测量宽度
        this.height = this.getMeasuredHeight();// 获得测量高度
        this.radius = Math.min(this.width, this.height) / 2.0F;// 半径
    }

    /**
     * Both private constructors reach ImageView with no attributes and default style 0.
     */
    private CircleImageView(Context context, @Nullable  AttributeSet attrs) {
        this(context, null, 0);
    }

    private CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.paint.setAntiAlias(true);//抗锯齿
        this.matrix = new Matrix();//位矩阵
    }
}
