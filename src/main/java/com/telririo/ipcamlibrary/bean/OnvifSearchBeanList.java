/*
 * Wraps the list of found cameras; getDevice gives back the list itself, or null when none was
 * set, and toString prints each entry.
 */
package com.telririo.ipcamlibrary.bean;

import java.util.List;

/**
 * The search's answer: {"device":[{"uuid","ipaddr"}, ...]}.
 */
public class OnvifSearchBeanList {
    private List<OnvifSearchBean> device;

    public List<OnvifSearchBean> getDevice() {
        return device;
    }

    @Override
    public String toString() {
        return "OnvifSearchBeanList{device=" + device + "}";
    }
}
