package com.telririo.ipcam.frame;

/**
 * 下发接口结果回调
 */
public interface CallResultBack {


    //回调下发结果状态
    void onResultCallBack(int result);
}
