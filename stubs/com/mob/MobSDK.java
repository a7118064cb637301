// Stand-in for the com.mob SDK's entry point (the maker's closed SDK, served by no registry): it keeps
// the application context and the user that the host app registers.
package com.mob;

import android.content.Context;

import java.util.HashMap;

public class MobSDK {

    private static Context context;
    private static String userId;
    private static String nickname;
    private static String avatar;

    public static void init(Context ctx, String appKey, String appSecret) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setUser(String id, String name, String avatarUrl, HashMap<String, Object> extra) {
        userId = id;
        nickname = name;
        avatar = avatarUrl;
    }

    public static void clearUser() {
        userId = null;
        nickname = null;
        avatar = null;
    }
}
