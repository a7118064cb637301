/*
 * Callback that hands data received from a device to the caller as one string.
 */
package com.telririo.ipcamlibrary.listener;

/**
 * 服务器接收到设备数据回调接口
 */
public interface DataCallbackListener {
    void onReceivedData(String result);
}
