/*
 * Holds the app's permission names as string constants: one platform permission and one
 * package-scoped push-message permission.
 */
package com.melbelia.zhangyu;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final java.lang.String JPUSH_MESSAGE = "com.melbelia.zhangyu.permission.JPUSH_MESSAGE";
    }
}
