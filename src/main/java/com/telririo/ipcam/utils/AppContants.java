/*
 * Holds the display labels for three Wi-Fi connection states.
 */
package com.telririo.ipcam.utils;

/**
 * aims:常量
 */
public class AppContants {
    public static final String WIFI_STATE_CONNECT = "已连接";
    public static final String WIFI_STATE_ON_CONNECTING = "正在连接";
    public static final String WIFI_STATE_UNCONNECT = "未连接";

}
