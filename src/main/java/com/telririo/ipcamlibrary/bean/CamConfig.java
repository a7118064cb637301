package com.telririo.ipcamlibrary.bean;

/**
 * A camera's answer to getconfig, as Gson fills it:
 * {"msg_type":"ipcam_monitor","monitor":"getconfig","result":"success","ipcam_config":{"uuid":".."}},
 * with socketIp, the address it came from, added by CameraUdpThread.
 */
public class CamConfig {
    private String msg_type;
    private String monitor;
    private String result;
    private String uuid;
    private IpcamConfig ipcam_config;
    private String socketIp;

    public String getSocketIp() {
        return socketIp;
    }

    public static class IpcamConfig {
        private String uuid;
    }
}
