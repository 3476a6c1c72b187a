/*
 * Converts dp to pixels and detects low-density screens, both from the display metrics of the
 * context's resources.
 */
package com.lge.band.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen density helpers.
 */
public class PixelUtil {

    public static int dipToPixel(Context context, float dip) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 1 dp at 0.75 gives 1.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /** True on ldpi screens. */
    public static boolean isLowDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_LOW;
    }

    public static boolean isLdpiModel(Context context) {
        return isLowDensity(context);
    }
}
