package com.telririo.ipcamlibrary.util;

/**
 * The cloud server's addresses. Its host (and port, if any) is the setting cloud.server.
 */
public class HttpUrlUtil {

    public static String getServerIp() {
        return System.getProperty("cloud.server", "server.camvendor.example");
    }

    /** The login port: RSA-encrypted requests, plain JSON answers. */
    public static String getSeverPostUrlByLogin() {
        return "http://" + getServerIp() + "/secureport";
    }

    /** Messages encrypted with the dynamic password. */
    public static String getSeverPostUrl() {
        return "http://" + getServerIp() + "/postmsg";
    }

    /** The long poll for what the server holds for the token's user. */
    public static String getSeverGetUrl(String token) {
        return "http://" + getServerIp() + "/getmsg?token=" + token;
    }
}
