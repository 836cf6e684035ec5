/*
 * Mutable holder of three pixel values that place the page's image area; toString prints all
 * three, for example for logging.
 */
package cn.com.teldadex.voice.jsbridge;

/**
 * H5 页面上图片（轮播图）区域的位置，已按屏幕密度换算为 View 像素：
 * 触点 y 加上 marginY 不超过 height 时，触摸属于图片区域
 */
public class H5ImageInfo {

    private int y;
    private int height;
    /**
     * Worked case of the rule above: marginY 20 and height 300 put touches with y up to 280 inside
     * the area.
     */
    private int marginY;

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMarginY() {
        return marginY;
    }

    public void setMarginY(int marginY) {
        this.marginY = marginY;
    }

    @Override
    public String toString() {
        return "H5ImageInfo{y=" + y + ", height=" + height + ", marginY=" + marginY + "}";
    }
}
