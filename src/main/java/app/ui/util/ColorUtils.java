/*
 * Blends two packed ARGB colors channel by channel, moving a fraction f of the way from the start
 * color toward the end color.
 */
package app.ui.util;

public class ColorUtils {
    public static int interpolateColor(float f, final int startColor, final int endColor) {
        int startA, startR, startB, startG;
        // The mask keeps alpha within 0 to 255, because the signed shift carries the sign bit down
        // for opaque colors.
        startA = ((startColor >> 24) & 0xff);
        startR = ((startColor >> 16) & 0xff);
        startG = ((startColor >> 8) & 0xff);
        startB = ((startColor) & 0xff);
        int endA, endR, endB, endG;
        endA = ((endColor >> 24) & 0xff);
        endR = ((endColor >> 16) & 0xff);
        endG = ((endColor >> 8) & 0xff);
        endB = ((endColor) & 0xff);


        // Each channel is start plus the truncated f times the difference; for example, f = 0.5
        // with red going from 0 to 255 gives (int) 127.5 = 127.
        return ((startA + (int) (f * (endA - startA))) << 24) |
                ((startR + (int) (f * (endR - startR))) << 16) |
                ((startG + (int) (f * (endG - startG))) << 8) |
                ((startB + (int) (f * (endB - startB))));
    }
}
