/*
 * Numbers firmware update states as int codes; 2 is not assigned, so codes run 0, 1, then 3 to 7.
 */
package com.telririo.ipcam.utils;

/**
 * aims:固件升级各种状态
 */
public class FirmwareUpdateStateUtils {
    public static final int CANTUPDATE = 0;//不可以升级
    public static final int CANUPDATE = 1;//可以升级
    public static final int SENDZIGBEE = 3;
    public static final int DOWNLOADING = 4;//状态是正在下载
    public static final int FINISHDOWNLOAD = 5;//下载完成
    public static final int UPDATEING = 6;//正在升级
    public static final int DONE = 7;//升级成功


}
