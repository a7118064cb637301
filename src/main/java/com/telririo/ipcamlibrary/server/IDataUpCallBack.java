/*
 * Callback through which SocketServer passes each JSON message upward.
 */
package com.telririo.ipcamlibrary.server;

import org.json.JSONObject;

/*    SocketSErver的回调
 */

public interface IDataUpCallBack {
    void atSmarthomeBackCall(JSONObject js);
}
