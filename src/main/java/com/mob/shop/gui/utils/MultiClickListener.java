/*
 * Click listener that drops rapid repeats: onMultiClick runs only when more than 1000 ms have
 * passed since the last accepted click.
 */
package com.mob.shop.gui.utils;

import android.view.View;

public abstract class MultiClickListener implements View.OnClickListener {

    //点击按钮最小时间差(毫秒)
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    //上一次点击时间戳
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The test is strictly greater, so a click exactly 1000 ms later is ignored. Rejected
        // clicks leave lastClickTime unchanged.
        if((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View v);
}
