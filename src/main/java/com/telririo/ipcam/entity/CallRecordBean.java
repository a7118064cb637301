/*
 * Holds one pushed alarm record. Only time, dev_name and alarm_type can be read back, while
 * msg_type, dev_type and dev_addr have setters only.
 */
package com.telririo.ipcam.entity;

/**
 * 一条报警记录（ipcam_alarm推送）。Field names match the JSON keys of the pushed alarm.
 */
public class CallRecordBean {

    /**
     * Stored as a plain int, exactly as the push sends it.
     */
    private int time;
    private String msg_type;
    private String dev_name;
    private int dev_type;
    private String dev_addr;
    private int alarm_type;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public void setDev_addr(String dev_addr) {
        this.dev_addr = dev_addr;
    }

    public int getAlarm_type() {
        return alarm_type;
    }

    public void setAlarm_type(int alarm_type) {
        this.alarm_type = alarm_type;
    }
}
