/*
 * Describes one device action inside a scene: device identity, room, command type, its JSON value,
 * a delay value and a sequence number. toString writes these fields by hand as JSON object text,
 * so the string form is the serialized payload rather than a debug dump.
 */
package com.telririo.ipcam.entity;

import org.json.JSONObject;

public class SceneAddedDevBean {

    private int devKey;
    private int devUptype;
    private String devMacAddr;
    private String deviceType;
    /**
     * Kept for display only; toString never writes this field.
     */
    private String funcCommandName;
    private String deviceName;
    private String roomName;
    private String funcCommandType;
    /**
     * Stored by reference and emitted through JSONObject.toString, so changes made to the object
     * after setFuncValue appear in later toString output.
     */
    private JSONObject funcValue;
    private int interTime;
    private int devSeq;

    @Override
    public String toString() {
        // Keys are written in a fixed order with numbers unquoted and strings quoted. For example
        // devUptype 1, devKey 2, funcValue {"value":1} gives text beginning
        // {"dev_uptype":1,"dev_key":2, with "func_value":{"value":1} further on. A null String
        // field becomes the quoted text "null", and a null funcValue becomes an unquoted null.
        // funcCommandType is written under the key func_command.
        return "{" +
                "\"dev_uptype\":" + devUptype +
                ",\"dev_key\":" + devKey +
                ",\"dev_mac_addr\":\"" + devMacAddr + '\"' +
                ",\"dev_class_type\":\"" + deviceType + '\"' +
                ",\"device_name\":\"" + deviceName +
                '\"' + ",\"room_name\":\"" + roomName +
                '\"' + ",\"func_command\":\"" + funcCommandType +
                '\"' + ",\"func_value\":" + funcValue +
                ",\"inter_time\":" + interTime +
                ",\"dev_seq\":" + devSeq +
                '}';
    }

    public int getDevKey() {
        return devKey;
    }

    public void setDevKey(int devKey) {
        this.devKey = devKey;
    }

    public int getDevUptype() {
        return devUptype;
    }

    public void setDevUptype(int devUptype) {
        this.devUptype = devUptype;
    }

    public String getDevMacAddr() {
        return devMacAddr;
    }

    public void setDevMacAddr(String devMacAddr) {
        this.devMacAddr = devMacAddr;
    }

    public JSONObject getFuncValue() {
        return funcValue;
    }

    public void setFuncValue(JSONObject funcValue) {
        this.funcValue = funcValue;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFuncCommandName() {
        return funcCommandName;
    }

    public void setFuncCommandName(String funcCommandName) {
        this.funcCommandName = funcCommandName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getFuncCommandType() {
        return funcCommandType;
    }

    public void setFuncCommandType(String funcCommandType) {
        this.funcCommandType = funcCommandType;
    }

    public int getInterTime() {
        return interTime;
    }

    public void setInterTime(int interTime) {
        this.interTime = interTime;
    }

    public int getDevSeq() {
        return devSeq;
    }

    public void setDevSeq(int devSeq) {
        this.devSeq = devSeq;
    }
}
