// Stand-in for the com.mob shop SDK's resource helper (the maker's closed SDK): the app's strings by name.
package com.mob.shop.utils;

import android.content.Context;

import com.mob.MobSDK;
import com.mob.tools.utils.ResHelper;

public class ShopRes {

    public static String getString(String name) {
        Context context = MobSDK.getContext();
        int id = ResHelper.getStringRes(context, name);
        return id > 0 ? context.getString(id) : name;
    }
}
