package app.ui.util;

import android.content.Context;

/**
 * Helper methods that deal with density calculation.
 */
public final class DensityUtils {
    /**
     * Converts dp to pixels, rounded to the nearest pixel.
     *
     * @param context the context
     * @param dp      the dp
     * @return the size in pixels
     */
    public static int dpToPx(final Context context, final double dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest, e.g. 10dp at density 1.5
        // gives 15.5, then 15.
        return (int) (dp * density + 0.5);
    }

    /**
     * Gets screen width.
     *
     * @param context the context
     * @return the screen width in pixels
     */
    public static int getScreenWidth(Context context){
        // Width in physical pixels for the current orientation, not in dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Gets screen height.
     *
     * @param context the context
     * @return the screen height in pixels
     */
    public static int getScreenHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Gets the display density, the number of pixels in one dp.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
