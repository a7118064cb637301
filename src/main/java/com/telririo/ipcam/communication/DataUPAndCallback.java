/*
 * Single-method callback that receives a message type and a JSON status object.
 */
package com.telririo.ipcam.communication;

import org.json.JSONObject;

public interface DataUPAndCallback {

    //回调设备状态数据
    void onDataCallback(int msgtype, JSONObject sta);

}
