/*
 * Holds one device record: its addresses, room and class type, role, account, lock and key values,
 * plus a nested power/value state. The class and its nested state both implement Serializable, so
 * a whole record can be put into a Bundle or Intent or written to a stream. Without Gson field
 * annotations, a parsed object's keys must match these snake_case field names exactly. toString
 * prints every field and ends with a newline, so printing a list of records gives one record per
 * line.
 */
package com.telririo.ipcam.entity;

import java.io.Serializable;

public class DeviceManagerBean implements Serializable{

    private String dev_mac_addr;
    /**
     * Integer fields default to 0 and String fields to null when nothing sets them, so 0 cannot be
     * told apart from "never set".
     */
    private int dev_lock;
    private int homekit;
    private String room_class_type;
    private String dev_class_type;
    private String from_role;
    private String room_name;
    private int dev_uptype;
    private String device_name;
    private String time;
    private String dev_net_addr;
    private String command;
    private String from_account;
    private int dev_key;

    /**
     * The nested state is held by reference; it is null until setDev_state is called, and toString
     * then prints "dev_state=null".
     */
    private DevStateBean dev_state;

    @Override
    public String toString() {
        // The trailing "\n" is added after the closing brace, so a record printed alone also ends
        // with a line break.
        return "DeviceManagerBean{" +
                "dev_mac_addr='" + dev_mac_addr + '\'' +
                ", dev_lock=" + dev_lock +
                ", homekit=" + homekit +
                ", room_class_type='" + room_class_type + '\'' +
                ", dev_class_type='" + dev_class_type + '\'' +
                ", from_role='" + from_role + '\'' +
                ", room_name='" + room_name + '\'' +
                ", dev_uptype=" + dev_uptype +
                ", device_name='" + device_name + '\'' +
                ", time='" + time + '\'' +
                ", dev_net_addr='" + dev_net_addr + '\'' +
                ", command='" + command + '\'' +
                ", from_account='" + from_account + '\'' +
                ", dev_key=" + dev_key +
                ", dev_state=" + dev_state +
                '}' + "\n";
    }

    public String getDev_mac_addr() {
        return dev_mac_addr;
    }

    public void setDev_mac_addr(String dev_mac_addr) {
        this.dev_mac_addr = dev_mac_addr;
    }

    public int getDev_lock() {
        return dev_lock;
    }

    public void setDev_lock(int dev_lock) {
        this.dev_lock = dev_lock;
    }

    public int getHomekit() {
        return homekit;
    }

    public void setHomekit(int homekit) {
        this.homekit = homekit;
    }

    public String getRoom_class_type() {
        return room_class_type;
    }

    public void setRoom_class_type(String room_class_type) {
        this.room_class_type = room_class_type;
    }

    public String getDev_class_type() {
        return dev_class_type;
    }

    public void setDev_class_type(String dev_class_type) {
        this.dev_class_type = dev_class_type;
    }

    public String getFrom_role() {
        return from_role;
    }

    public void setFrom_role(String from_role) {
        this.from_role = from_role;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public int getDev_uptype() {
        return dev_uptype;
    }

    public void setDev_uptype(int dev_uptype) {
        this.dev_uptype = dev_uptype;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDev_net_addr() {
        return dev_net_addr;
    }

    public void setDev_net_addr(String dev_net_addr) {
        this.dev_net_addr = dev_net_addr;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getFrom_account() {
        return from_account;
    }

    public void setFrom_account(String from_account) {
        this.from_account = from_account;
    }

    public int getDev_key() {
        return dev_key;
    }

    public void setDev_key(int dev_key) {
        this.dev_key = dev_key;
    }

    public DevStateBean getDev_state() {
        return dev_state;
    }

    public void setDev_state(DevStateBean dev_state) {
        this.dev_state = dev_state;
    }

    /**
     * Static nested class, so it can be created without an outer record. It must be Serializable
     * itself; otherwise serializing a DeviceManagerBean that holds one would throw
     * NotSerializableException.
     */
    public static class DevStateBean implements Serializable {

        private int value;
        private String power;

        @Override
        public String toString() {
            return "DevStateBean{" +
                    "value=" + value +
                    ", power='" + power + '\'' +
                    '}';
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getPower() {
            return power;
        }

        public void setPower(String power) {
            this.power = power;
        }
    }
}
