// Stand-in for the com.mob shop SDK's log (the maker's closed SDK): formats its messages into Android's log.
package com.mob.shop.biz;

import android.util.Log;

public class ShopLog {

    private static final String TAG = "ShopSDK";
    private static final ShopLog INSTANCE = new ShopLog();

    public static ShopLog getInstance() {
        return INSTANCE;
    }

    public void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public void d(Throwable t, String format, Object... args) {
        Log.d(TAG, String.format(format, args), t);
    }

    public void w(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public void w(Throwable t, String format, Object... args) {
        Log.w(TAG, String.format(format, args), t);
    }

    public void w(Throwable t) {
        Log.w(TAG, t);
    }
}
