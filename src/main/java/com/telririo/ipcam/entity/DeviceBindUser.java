/*
 * Holds one bound user's friend id, which can be read only through toString in the form
 * DeviceBindUser{friend='id'}.
 */
package com.telririo.ipcam.entity;

/**
 * 绑定了设备的用户：服务器好友列表（usr）里的一项，friend为其账号/uuid。
 */
public class DeviceBindUser {

    private String friend;

    @Override
    public String toString() {
        return "DeviceBindUser{friend='" + friend + "'}";
    }
}
