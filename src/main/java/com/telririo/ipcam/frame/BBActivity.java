package com.telririo.ipcam.frame;

import android.support.v4.app.FragmentActivity;

/**
 * 最底层的activity基类：支持库的FragmentActivity（屏幕用support Fragment），并接收下发结果回调。
 */
public class BBActivity extends FragmentActivity implements CallResultBack {

    //下发结果状态，子类按需覆盖
    @Override
    public void onResultCallBack(int result) {
    }
}
