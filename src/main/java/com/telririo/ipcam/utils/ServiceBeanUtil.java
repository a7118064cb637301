/*
 * Holds five string constants, each with a value equal to its own field name.
 */
package com.telririo.ipcam.utils;

public class ServiceBeanUtil {
    public static final String notice = "notice";
    public static final String complaint = "complaint";
    public static final String news = "news";
    public static final String repair = "repair";
    public static final String announcement = "announcement";
}
