/*
 * Events from the server connection: connected, disconnected, send result, incoming JSON, and
 * login elsewhere.
 */
package com.telririo.ipcamlibrary.server;

import org.json.JSONObject;

public interface IHttpConnectServer {
    void connectSuccess();

    void disconnectError();

    void sendResultBackCall(int result);

    void serverResult(JSONObject jsData);

    void someone_login();
}
