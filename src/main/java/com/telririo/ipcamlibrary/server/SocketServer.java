/*
 * Runs as an Android service that keeps one shared connection to a remote server alive and relays
 * its JSON messages to a single registered IDataUpCallBack. onCreate connects at once and starts a
 * handler loop that checks the network every 30 seconds and reconnects or logs in again. Replies
 * arrive through the IHttpConnectServer listener, which handles register and login steps itself
 * and passes the rest up through up(). The connection and callback are static, so the static
 * helpers used by AtSmarthomeInterface reach whichever instance is running.
 */
package com.telririo.ipcamlibrary.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONObject;

/**
 * SocketServer，保持与远程服务器的连接
 */
public class SocketServer extends Service {
    private static final String TAG = SocketServer.class.getSimpleName();
    /**
     * Role sent at registration and login; getRole resets it to "phone" if it was set to null.
     */
    public static String ROLE = "phone";
    static String targetAccount = null;
    static String targetType = null;
    /**
     * Link state reported by connectState: set on connect, cleared on disconnect, on login
     * elsewhere and on destroy.
     */
    boolean isConnection_remote = false;
    static String ip;
    public static String mAPPID, mAPPKEY;
    /**
     * Single receiver for every message passed up; while it is null, messages are dropped.
     */
    static IDataUpCallBack mDataUpCallBack;
    /**
     * Static, so it outlives a service instance; while it is null, the next connect attempt builds
     * a new one.
     */
    static HttpConnectServer mhConnectServer;

    /**
     * Returns "0003" only for the zigbee_coordin target type and null otherwise; it is passed as
     * the pid when a connection is built.
     */
    private String getPid() {
        String type = getTargetType();
        String pid = null;
        if ("zigbee_coordin".equals(type)) {
            pid = "0003";
        }
        return pid;
    }

    private static String getPid(String s) {
        String type = s;
        String pid = null;
        if ("zigbee_coordin".equals(type)) {
            pid = "0003";
        }
        return pid;
    }

    private static String getVid() {

        return "0000";
    }

    private String getTargetType() {
        return targetType;
    }

    private String getAPPID() {
        return mAPPID;
    }

    private String getAPPKEY() {
        return mAPPKEY;
    }

    public static String getRole(Context context) {
        if (ROLE == null) {
            ROLE = "phone";
        }
        return ROLE;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first network check runs 2 s after start; the handler then repeats it every 30 s.
        handlerConnect.sendEmptyMessageDelayed(1, 2000);
        HttpServerConnect();
    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * service.
     */
    Handler handlerConnect = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Message 1 is the periodic check. On Wi-Fi (1) it reconnects only when no connection
            // exists or the connection reports it is not connected. On mobile (2) it calls
            // HttpServerConnect every time, which logs in again even on a live connection. With no
            // usable network (0) it only reschedules.
            if (msg.what == 1) {
                Log.e("SocketServer", "handler-1");
                int type = getNetworkType();

                LogUitl.d(type + " mhConnectServer is null=" + (mhConnectServer == null));
                Log.e("SocketServer", type + " mhConnectServer is null=" + (mhConnectServer == null));
                if (type == 1) {
                    if (((mhConnectServer == null || !mhConnectServer
                            .isConnect()))) {
                        HttpServerConnect();
                    }
                } else if (type == 2) {
                    HttpServerConnect();
                }
                // Reschedules itself, so the check keeps running until onDestroy removes pending
                // messages.
                handlerConnect.sendEmptyMessageDelayed(1, 30000);
            } else if (msg.what == 2) {
                // Message 2, sent by someone_login, only logs.
                Log.e("SocketServer", "handler-2");
            } else if (msg.what == 3) {
                Log.e("SocketServer", "handler-3");
                HttpServerConnect();
            }

        }
    };

    IHttpConnectServer mihttpConnectServer = new IHttpConnectServer() {

        @Override
        public void serverResult(JSONObject jsData) {
            try {
                LogUitl.d("remote get ==" + jsData.toString());
                // A missing result becomes the empty string so the comparisons below never see
                // null; receive timeouts are dropped before cmd is read.
                String result = "";
                if (jsData.has("result"))
                    result = jsData.getString("result");
                if (result.equals("recv_timeout"))
                    return;
                // getString throws when cmd is absent; the catch below logs it, and nothing is
                // passed up.
                String cmd = jsData.getString("cmd");
                LogUitl.d("cmd====" + cmd);
                // A register reply triggers a login, and the reply itself is still passed up
                // below.
                if (cmd.equals("register")) {
                    mhConnectServer.login();
                } else if (cmd.equals("login_nopasswd")) {
                    // For an unknown account it registers with the stored account, password and
                    // role instead of passing the reply up; the server's register reply then leads
                    // to login.
                    if (result.equals("username_not_found")) {
                        LogUitl.d("username_not_found  username_not_found");
                        JSONObject js = new JSONObject();
                        js.put("cmd", "register");
                        js.put("from_username", AtSmarthomeInterface.getAccount());
                        js.put("password", AtSmarthomeInterface.getPassword());
                        js.put("type", getRole(getApplication()));
                        mhConnectServer.send(js);
                        return;
                    } else if (result.equals("success")) {
                        connectState();
                        return;
                    }
                } else if (cmd.equals("get_allfriend")) {
                } else if (cmd.equals("send_msg")) {
                    // Forwards the JSON held as a string in msg instead of the envelope. For
                    // example {"cmd":"send_msg","from_username":"a","msg":"{\"x\":1}"} reaches the
                    // callback as {"x":1}. Without from_username the whole message goes up.
                    if (jsData.has("from_username")) {
                        // 监视返回的监控数据
                        JSONObject jsO = new JSONObject(jsData.getString("msg"));// 真实的数据
                        up(jsO);
                        Log.e("call back", "3");
                        return;
                    }
                } else if (cmd.equals("dev_report")) {
                    // Same unwrapping, from data, for device reports that carry a ctrl_name.
                    if (jsData.has("ctrl_name")) {
                        // 监视返回的监控数据
                        JSONObject jsO = new JSONObject(jsData.getString("data"));// 真实的数据
                        up(jsO);
                        Log.e("call back", "4");
                        return;
                    }
                } else if (cmd.equals("add_friend")) {
                } else if (cmd.equals("get_sip_passwd")) {
                    // 不向上回调
                    return;
                }
                // Everything not returned above, including get_allfriend, add_friend and other
                // login results, goes up unchanged.
                up(jsData);
                Log.e("call back", "5");
            } catch (Exception e) {
                // Any JSON error, including an unparsable msg or data string, is only logged.
                LogUitl.d("remote==error=" + e.getMessage());
            }
        }

        @Override
        public void sendResultBackCall(int result) {
        }

        @Override
        public void connectSuccess() {
            isConnection_remote = true;
            connectState();
        }

        @Override
        public void disconnectError() {
            // Reports false, then closes and clears the connection so the next Wi-Fi or mobile
            // check builds a new one.
            isConnection_remote = false;
            connectState();
            mhConnectServer.close();
            mhConnectServer = null;
            LogUitl.d("disconnectError");
        }

        @Override
        public void someone_login() {
            // Closes and clears the connection before loginOut, so loginOut's own close is
            // skipped, and loginOut also stops the service. The callback then gets login_out with
            // result someone_login, followed by connect_state with remote false.
            handlerConnect.sendEmptyMessage(2);
            isConnection_remote = false;
            mhConnectServer.close();
            mhConnectServer = null;
            loginOut(SocketServer.this);
            someLogin();
            connectState();
        }
    };

    /**
     * Returns 1 for Wi-Fi, and 2 for mobile only when extra info is non-null. It returns 0 for any
     * other type or when there is no active network.
     */
    public int getNetworkType() {

        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = networkInfo.getExtraInfo();
                if (extraInfo != null) {
                    netType = 2;
                }
            }
            LogUitl.d(nType + " netType====" + netType);
        }
        return netType;
    }

    /**
     * Sends set_dev_id with vid "0000". JSONObject.put removes the key for a null value, so pid is
     * left out for any type other than zigbee_coordin. Errors are ignored.
     */
    private static void setVidPid(String s) {
        try {
            JSONObject js = new JSONObject();
            js.put("cmd", "set_dev_id");
            js.put("vid", getVid());
            js.put("pid", getPid(s));
            sendCmdToServer(js);
        } catch (Exception e) {
        }
    }

    /**
     * True only means send returned without throwing; false means there is no connection or send
     * threw.
     */
    public static boolean sendCmdToServer(JSONObject js) {
        if (mhConnectServer != null) {
            try {
                mhConnectServer.send(js);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Clears the target fields and stops the service; the account, password and callback stay set.
     */
    public static void loginOut(Context context) {
        Log.e("stone", "SocketServer loginOut");
        if (mhConnectServer != null) {
            mhConnectServer.close();
        }
        targetAccount = null;
        targetType = null;
        ip = null;
        context.stopService(new Intent(context, SocketServer.class));
    }

    /**
     * True when a connection object exists and was handed the request.
     */
    public static boolean getAllFriend() {
        boolean isAllot = false;
        if (mhConnectServer != null) {
            isAllot = true;
            mhConnectServer.getAllFriend();
        }
        return isAllot;
    }

    public static boolean getUnFriend() {
        boolean isAllot = false;
        if (mhConnectServer != null) {
            isAllot = true;
            mhConnectServer.getUnFriend();
        }
        return isAllot;
    }

    public static void setDataUpCallBack(IDataUpCallBack mmDataUpCallBack) {
        mDataUpCallBack = mmDataUpCallBack;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("SocketServer", "SocketServer onDestroy");
        // Drops the pending check so the loop stops with the service.
        handlerConnect.removeCallbacksAndMessages(null);
        if (mhConnectServer != null) {
            mhConnectServer.close();
        }
        // Cleared after close so a later service instance starts with a new connection.
        mhConnectServer = null;
        isConnection_remote = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUitl.d("onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Passes {"cmd":"connect_state","remote":<flag>} up to the callback.
     */
    private void connectState() {
        try {
            JSONObject js = new JSONObject();
            js.put("cmd", "connect_state");
            js.put("remote", isConnection_remote);
            up(js);
            Log.e("call back", "1");
        } catch (Exception e) {
        }
    }

    /**
     * Passes {"cmd":"login_out","result":"someone_login"} up to the callback.
     */
    private void someLogin() {
        try {
            JSONObject js = new JSONObject();
            js.put("cmd", "login_out");
            js.put("result", "someone_login");
            up(js);
            Log.e("call back", "2");
        } catch (Exception e) {
        }
    }

    private void up(JSONObject jsO) {
        // With no callback set, the message is dropped.
        if (mDataUpCallBack != null)
            mDataUpCallBack.atSmarthomeBackCall(jsO);
    }

    private void HttpServerConnect() {
        String account = AtSmarthomeInterface.getAccount();
        // Without an account no connection is built, but an existing connection still logs in
        // below.
        if (account == null) {
            Log.e(TAG, "HttpServerConnect account null");
        }
        Log.e(TAG, "HttpServerConnect");
        if ((mhConnectServer == null)
                && account != null) {
            mhConnectServer = new HttpConnectServer(SocketServer.this,
                    getVid(), getPid());
            // The listener is attached before init and login, so their replies reach
            // mihttpConnectServer.
            mhConnectServer.setCallListener(mihttpConnectServer);
            mhConnectServer.init(SocketServer.this, account, "third",
                    getRole(getApplication()));
            Log.e(TAG, "init");
        }
        // Runs for new and existing connections alike, so each call sends a login.
        if (mhConnectServer != null) {
            mhConnectServer.login();
            Log.e(TAG, "login");
        }
    }
}
