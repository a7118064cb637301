/*
 * Static switch and tag for this library's own logcat output.
 */
package com.telririo.ipcamlibrary.server;

import android.util.Log;

/**
 * 日志管理
 */
public class LogUitl {
    public static boolean isDebugging = true;
    public static String TAG = "jar";

    public static String getVersion() {
        return "2015-6-11";
    }

    /**
     * 设置封装jar包的名字，是否显示log
     *
     * @param tag          封装jar包的名字
     * @param isUseShowLog 显示log
     */
    public static void setShowLogcat(String tag, boolean isUseShowLog) {
        // A null tag keeps the previous tag, while the on/off flag is always replaced.
        if (tag != null)
            TAG = tag;
        isDebugging = isUseShowLog;
    }

    public static void d(String msg) {
        // Writes at verbose level, with an arrow prefix, only while isDebugging is true.
        if (isDebugging) {
            Log.v(TAG, "========>" + msg);
        }
    }
}
