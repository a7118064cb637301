/*
 * Returns the shorter screen side in pixels, so 1080×1920 and 1920×1080 both give 1080 whatever
 * the orientation.
 */
package com.telririo.ipcam.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 竖屏时的屏幕宽度（两边中较短的一边），横屏时也一样，所以全屏时可作为视频的高度
     */
    public static int getSCREENWIDTH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}
