package com.telririo.ipcamlibrary.listener;

/**
 * onvif搜索回调接口
 */
public interface OnvifSearchCallback {
    /**
     * 搜索结果回调
     *
     * @param xmlResult 搜索结果集
     */
    void onSearchCallback(String xmlResult);
}
