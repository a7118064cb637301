package com.telririo.ipcamlibrary.listener;

/**
 * SipConnectListener
 */
public interface ISipConnectListener {
    /**
     * Sip已连接
     */
    void onSipConnected();

    /**
     * 有数据
     */
    void onFrameAvailable();

    /**
     * 断开连接
     */
    void onSipDisconnected(int error);
}
