/*
 * A plain holder for one sensor entry: a numeric type plus address, name, disarm and normalopen
 * strings, each with a getter and a setter that do no checks.
 */
package com.telririo.ipcamlibrary.bean;

/**
 * An alarm sensor on a camera's ZigBee list (zigbee_list's dev_list entries).
 */
public class CamSensorDevice {
    /**
     * Kept as an int, while the other four fields stay as the text given.
     */
    private int dev_type;
    private String dev_addr;
    private String dev_name;
    private String disarm;
    private String normalopen;

    public int getDev_type() {
        return dev_type;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public String getDev_addr() {
        return dev_addr;
    }

    public void setDev_addr(String dev_addr) {
        this.dev_addr = dev_addr;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public String getDisarm() {
        return disarm;
    }

    public void setDisarm(String disarm) {
        this.disarm = disarm;
    }

    public String getNormalopen() {
        return normalopen;
    }

    public void setNormalopen(String normalopen) {
        this.normalopen = normalopen;
    }

    @Override
    public String toString() {
        // Lists every field, with null ones shown as "null", so a whole entry can be logged on one
        // line.
        return "CamSensorDevice{dev_type=" + dev_type + ", dev_addr=" + dev_addr + ", dev_name=" + dev_name
                + ", disarm=" + disarm + ", normalopen=" + normalopen + "}";
    }
}
