package com.telririo.ipcam.autolayout.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按屏幕适配view：宽高、外边距、内边距（Attrs里的各项）从设计稿的宽度换算到屏幕宽度。
 * 设计稿宽度（px）取自manifest的meta-data "design_width"；没有时布局按原样（dp）保留。
 */
public class AutoUtils {

    public static void auto(View view) {
        Context context = view.getContext();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int designWidth = screenWidth;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing or non-positive design_width keeps designWidth equal to screenWidth, which
            // makes auto return below.
            if (meta != null && meta.getInt("design_width") > 0) {
                designWidth = meta.getInt("design_width");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Also returns when the manifest's design width happens to equal the screen width, where
        // scaling would change nothing.
        if (designWidth == screenWidth) {
            return;
        }
        // Example: a 1080 px screen with design_width 720 gives scale 1.5, so a 100 px width
        // becomes 150.
        float scale = (float) screenWidth / designWidth;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT (negative
            // constants) stay as they are. Sizes round to the nearest pixel, while margins and
            // padding are truncated.
            if (lp.width > 0) lp.width = (int) (lp.width * scale + 0.5f);
            if (lp.height > 0) lp.height = (int) (lp.height * scale + 0.5f);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins((int) (mlp.leftMargin * scale), (int) (mlp.topMargin * scale),
                        (int) (mlp.rightMargin * scale), (int) (mlp.bottomMargin * scale));
            }
            view.setLayoutParams(lp);
        }
        // Each call scales the view's current values, so calling auto twice on the same view
        // scales it twice.
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
    }
}
