package com.telririo.ipcam.utils;

import android.os.Build;

import java.lang.reflect.Field;

public class Version {

    // The value of Build.VERSION.SDK_INT on the current system.
    public static final int SDK = get();

    /**
     * A missing SDK_INT falls back to parsing the SDK string. Any other reflection failure is
     * rethrown unchecked.
     */
    private static int get() {
        /*
         * Try to load the field and fall back to Build.VERSION.SDK if that
         * fails.
         */
        Class<Build.VERSION> clazz = Build.VERSION.class;

        int sdkInt;
        try {
            // Try using the field.
            Field field = clazz.getField("SDK_INT");
            sdkInt = field.getInt(null);
        } catch (NoSuchFieldException e) {
            // Field not present.
            sdkInt = Integer.valueOf(Build.VERSION.SDK);
        } catch (Exception e) {
            // Fail hard.
            throw new RuntimeException(e);
        }

        return sdkInt;
    }
}
