/*
 * Carries a UI change request: a page scroll value that stays -1 until set, and a raw colour
 * string that getRgb parses into an Rgb, whose string components become ints on each read. Setters
 * return this so calls can be chained.
 */
package cn.com.teldadex.voice.model.event;

import cn.com.teldadex.voice.util.GsonUtil;

public class ChangeUiModel {
    private int pageScroll = -1;
    private String rgb;


    public int getPageScroll() {
        return pageScroll;
    }

    public Rgb getRgb() {
        Rgb rgb = null;
        try {
            // Any failure here, including a null rgb string that makes trim throw, is swallowed
            // and the method returns null.
            rgb = GsonUtil.fromJsonClass(this.rgb.trim(), Rgb.class);
        } catch (Exception e) {

        }
        return rgb;
    }


    public ChangeUiModel setPageScroll(int pageScroll) {
        this.pageScroll = pageScroll;
        return this;
    }

    public ChangeUiModel setRgb(String rgb) {
        this.rgb = rgb;
        return this;
    }

    public static class Rgb {
        public Rgb(String r, String g, String b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        String r;
        String g;
        String b;

        public int getB() {
            return Integer.valueOf(b);
        }

        public int getG() {
            return Integer.valueOf(g);
        }

        public int getR() {
            return Integer.valueOf(r);
        }

    }
}
