/*
 * Converts dp to px with the screen density, rounding half up: 10 dp at density 2.75 gives
 * (int)(27.5 + 0.5) = 28.
 */
package com.telririo.ipcam.utils;

import android.content.Context;

public class DensityUtils {

    //dp转px
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
