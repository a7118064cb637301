/*
 * Gives static entry points over SocketServer. It holds the account and password the service uses
 * to connect and register, and it forwards friend queries and raw JSON commands to the shared
 * connection. It also sets or clears the single callback that receives server messages. Set the
 * account before the service starts or before its next periodic check, because no connection is
 * built while the account is null.
 */
package com.telririo.ipcamlibrary.server;

import android.util.Log;

import org.json.JSONObject;

/**
 * SocketServer的工具类
 */
public class AtSmarthomeInterface {
    private static String account;
    private static String password;

    /**
     * Returns SocketServer's result, which is true only when a connection object existed to take
     * the request, not when a reply arrived.
     */
    public static boolean getAllFriend() {
        return SocketServer.getAllFriend();
    }

    public static boolean getUnFriend() {
        return SocketServer.getUnFriend();
    }

    // {"cmd":"add_friend", "to_username":"dddd","friend_name":"from",
    // "addtype":"ipcam","type":"phone","msg":""}
    public static void addFriend(String num, String name) {
        JSONObject js = new JSONObject();
        // With a null number or name the object stays empty and is still passed on.
        if (num != null && name != null) {
            try {
                js.put("cmd", "add_friend");
                js.put("to_username", num);
                js.put("friend_name", name);
                js.put("type", "phone");
                js.put("msg", "");
                js.put("addtype", "ipcam");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("stone", "add friend js = " + js);
        // The boolean returned by SocketServer's send is discarded here.
        sendCmdToServer(js);
    }

    public static void sendCmdToServer(JSONObject js) {
        SocketServer.sendCmdToServer(js);
    }

    public static void setDataUpCallBack(IDataUpCallBack mmDataUpCallBack) {
        SocketServer.setDataUpCallBack(mmDataUpCallBack);
    }

    /**
     * Clears the listener only while it is still the given one, so a screen that closes leaves the
     * listener of the screen below it, set again as that screen came back, in place.
     */
    public static void removeDataUpCallBack(IDataUpCallBack mmDataUpCallBack) {
        // Reference comparison, so only the very same instance clears it.
        if (SocketServer.mDataUpCallBack == mmDataUpCallBack) {
            SocketServer.setDataUpCallBack(null);
        }
    }

    public static String getAccount() {
        return account;
    }

    /**
     * Read by SocketServer when it builds a connection and when it registers an unknown account.
     */
    public static void setAccount(String name) {
        account = name;
        Log.e("AtSmazrthome", String.format("account:%s", account));
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String pw) {
        password = pw;
    }

    /**
     * Sets both at once; only the account is logged.
     */
    public static void setAccoutPassword(String name, String pw) {
        account = name;
        password = pw;
        Log.e("AtSmazrthome", String.format("account:%s", account));
    }
}
