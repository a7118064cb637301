/*
 * Reads and writes the app's private share_data preferences. put and get choose Boolean or String
 * storage from the value's type, so a key must be read with a default of the same type it was
 * written with.
 */
package com.telririo.ipcam.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences读写，值为String或Boolean
 */
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    //按值的类型保存
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Anything that is not a Boolean is stored as its string form: Integer 5 becomes "5" and
        // null becomes "null".
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply writes asynchronously and reports no failure.
        editor.apply();
    }

    //按默认值的类型读取，没有保存过时返回默认值
    public static Object get(Context context, String key, Object defaultObject) {
        if (defaultObject instanceof Boolean) {
            return sp(context).getBoolean(key, (Boolean) defaultObject);
        }
        // A default that is not a Boolean is cast to String, so an Integer default throws
        // ClassCastException. getString also throws if the key was stored as a boolean.
        return sp(context).getString(key, (String) defaultObject);
    }
}
