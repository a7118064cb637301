/*
 * Builds request URLs as strings: gateway URLs from a LAN address plus an optional port taken from
 * the gateway.http_port system property, and cloud URLs that are either delegated to the library
 * class with the same simple name or built from the cloud.server property. The two LAN builders
 * return null rather than throwing when a required argument is missing.
 */
package com.telririo.ipcam.network;

import android.text.TextUtils;
import android.util.Log;

public class HttpUrlUtil {
    //局域网下post url
    public static synchronized String getPostUrlWithLAN(String serverIp) {
        StringBuffer server_post = null;
        // Null or empty serverIp yields null; with serverIp gw and gateway.http_port 8080 the
        // result is the http scheme, then gw:8080, then the /lua path.
        if (!TextUtils.isEmpty(serverIp)) {
            server_post = new StringBuffer();
            //http://网关->post请求
            server_post.append("http://");
            server_post.append(serverIp);
            server_post.append(getLANPort());
            server_post.append("/lua");
        }
        return server_post == null ? null : server_post.toString();
    }

    //局域网下get url
    public static synchronized String getGetUrlWithLAN(String serverIp, String appId, String token) {
        Log.e("stone", "serverIp = " + serverIp + ",appId = " + appId);
        StringBuffer server_get = null;
        // Any missing part returns null before anything is built; token comes before id in the
        // query.
        if (TextUtils.isEmpty(serverIp) || appId == null || token == null) {
            return null;
        }

        //http://网关/lua/getall?tok=<token>&id=<appId>
        server_get = new StringBuffer();
        server_get.append("http://");
        server_get.append(serverIp);
        server_get.append(getLANPort());
        server_get.append("/lua/getall?tok=");
        server_get.append(token);
        server_get.append("&id=");
        server_get.append(appId);

        return server_get == null ? null : server_get.toString();
    }

    //网关的HTTP端口（设置gateway.http_port），默认HTTP端口时URL不带端口
    private static String getLANPort() {
        // Integer.getInteger gives null when the property is unset or not a valid integer, and
        // then no port suffix is added.
        Integer port = Integer.getInteger("gateway.http_port");
        return port == null ? "" : ":" + port;
    }

    //互联网post url去掉网关serverIp和appId
    public enum PostType {SECURE_PORT, SECURE_PORT_AES, POST_MSG}

    /**
     * 互联网post url
     *
     * @param type post类型
     * @return
     */
    public static synchronized String getPostUrlWithPN(PostType type) {
        String post_url = null;
        // A null type throws NullPointerException at this switch, since Java cannot switch on a
        // null enum.
        switch (type) {
            case SECURE_PORT:
                // Fully qualified because this class shares the simple name HttpUrlUtil with the
                // library class.
                post_url = com.telririo.ipcamlibrary.util.HttpUrlUtil.getSeverPostUrlByLogin();
                break;
            case SECURE_PORT_AES:
                post_url = "http://" + System.getProperty("cloud.server", "server.camvendor.example") + "/secureport_aes";
                break;
            case POST_MSG:
                post_url = com.telririo.ipcamlibrary.util.HttpUrlUtil.getSeverPostUrl();
                break;
        }
        return post_url;
    }

    /**
     * 互联网get url
     *
     * @param token
     * @param role 未使用
     * @return
     */
    public static synchronized String getGetUrlWithPN(String token, String role) {
        return com.telririo.ipcamlibrary.util.HttpUrlUtil.getSeverGetUrl(token);
    }

}
