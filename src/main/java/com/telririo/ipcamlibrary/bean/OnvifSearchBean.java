/*
 * A read-only pair of strings with no setters; toString shows both, with null ones as "null".
 */
package com.telririo.ipcamlibrary.bean;

/**
 * One camera that the search found: {"uuid","ipaddr"}.
 */
public class OnvifSearchBean {
    private String uuid;
    private String ipaddr;

    public String getUuid() {
        return uuid;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    @Override
    public String toString() {
        return "OnvifSearchBean{uuid=" + uuid + ", ipaddr=" + ipaddr + "}";
    }
}
