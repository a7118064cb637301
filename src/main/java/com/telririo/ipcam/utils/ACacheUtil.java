/*
 * Picks a cache directory, on external storage when it is mounted and in the app's files directory
 * otherwise, and hands out one ACache for it, built on the first call and reused afterwards.
 */
package com.telririo.ipcam.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ACacheUtil {
    private static ACache aCache;
    public static final String VOICE_CONTROL = "picture_voice_control";

    //创建缓存目录并返回对象
    public static ACache createACache(Context mContext) {
        String rootPath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? getSDPath() : mContext.getFilesDir().getPath();
        File file = new File(rootPath + "/" + AppUtils.getAppName(mContext) + "/" + VOICE_CONTROL);
        // Only the first call builds the cache; later calls return that one even if the context or
        // storage state would now give another path.
        if (aCache == null) {
            aCache = ACache.get(file);
        }
        return aCache;
    }

    //根据内存状态取SD卡或系统内存的路径
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        } else {
            sdDir = Environment.getDataDirectory(); //获取路径
        }
        return sdDir.getPath();

    }
}
