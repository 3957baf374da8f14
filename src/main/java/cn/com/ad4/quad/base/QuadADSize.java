package cn.com.ad4.quad.base;

/**
 * Size of a native express ad in dp, as handed to the com.qq.e ADSize.
 */
public class QuadADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private int width;
    private int height;

    public QuadADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
