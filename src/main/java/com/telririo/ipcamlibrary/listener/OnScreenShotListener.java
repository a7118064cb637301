/*
 * Callback that receives a captured screenshot as a Bitmap.
 */
package com.telririo.ipcamlibrary.listener;

import android.graphics.Bitmap;

public interface OnScreenShotListener {

    /**
     * 截屏监听接口
     *
     * @param bitmap 截屏位图
     */
    void onScreenShot(Bitmap bitmap);

}
