/*
 * Queues JSON commands and posts them to the cloud server from one background executor, while a
 * second thread long-polls once a login has produced a token. The two threads share key, token and
 * the closed flag; closed stops both and suppresses further callbacks. Callers need
 * setCallListener and init before login, and the network check made at construction or in login
 * decides whether send accepts anything. After close, the executor is shut down, so the instance
 * cannot send again.
 */
package com.telririo.ipcamlibrary.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.telririo.ipcamlibrary.aes.AT_Aes;
import com.telririo.ipcamlibrary.aes.Base64Utils;
import com.telririo.ipcamlibrary.util.HttpUrlUtil;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session with the cloud server that SocketServer drives. Commands are sent one at a time, in
 * order: the first asks the login port for a dynamic password (RSA, see RSAUtil), which keys the
 * AES of every later message. login_nopasswd also goes to the login port; its success answer
 * carries the token, which then goes into each message, and a long poll fetches what the server
 * holds for this user. Each answer goes to the IHttpConnectServer; one whose result is
 * someone_login ends the session (the account has logged in elsewhere), and a failed exchange ends
 * it with disconnectError.
 */
public class HttpConnectServer {
    private Context mContext;
    private String token;
    String currAccount;
    /**
     * Dynamic password from get_dynamic_passwd; it keys the AES of every non-login message, and
     * close does not clear it, so it is fetched once per instance.
     */
    private String key;
    private String vid, pid;
    private String account, loginType, role;
    private IHttpConnectServer listener;
    /**
     * Volatile because the caller, the send worker and the poll thread all read them; once set,
     * closed is never cleared.
     */
    private volatile boolean connected, closed;
    private Thread pollThread;
    ExecutorService singleSendDataThread = Executors.newSingleThreadExecutor();
    /**
     * The command queue; post itself appends set_dev_id here after a successful login.
     */
    Vector<JSONObject> serverCommands = new Vector<JSONObject>();
    /**
     * Refreshed only at construction and in login; send accepts nothing while it is false.
     */
    private boolean isNetwork = false;
    /**
     * True from when send schedules the worker until the worker exits; send schedules only while
     * it is false.
     */
    private boolean isSending = false;

    public HttpConnectServer(Context mContext, String vid, String pid) {
        super();
        this.mContext = mContext;
        this.vid = vid;
        this.pid = pid;
        getNetworkType();
    }

    public void getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            isNetwork = false;
        } else {
            isNetwork = false;
            int nType = info.getType();
            // Mobile counts as online only when it reports extra info; any type other than mobile
            // or Wi-Fi counts as offline.
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = info.getExtraInfo();
                if (extraInfo != null)
                    isNetwork = true;
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                isNetwork = true;
            }
        }
    }

    Runnable sendThread = new Runnable() {
        @Override
        public void run() {
            while (true) {
                // The empty check and clearing isSending share send's lock, so send cannot add a
                // command between them and then skip starting a worker.
                synchronized (HttpConnectServer.this) {
                    if (serverCommands.size() == 0 || !isNetwork) {
                        isSending = false;
                        return;
                    }
                }
                JSONObject srcJson = null;
                synchronized (serverCommands) {
                    if (serverCommands.size() > 0) {
                        srcJson = serverCommands.get(0);
                    }
                }
                if (srcJson != null) {
                    String answer = post(srcJson.optString("cmd"), srcJson);
                    // Removed after posting, so the entry is dropped whether or not the server
                    // answered.
                    serverCommands.remove(srcJson);
                    // After close no result reaches the listener, even for a command already
                    // posted.
                    if (closed) {
                        break;
                    }
                    // Reports 0 for any non-empty answer and -1 for an empty one, before the
                    // answer is parsed.
                    listener.sendResultBackCall(TextUtils.isEmpty(answer) ? -1 : 0);
                    if (TextUtils.isEmpty(answer)) {
                        disconnect();
                        break;
                    }
                    tell(answer);
                }
            }
            isSending = false;
        }
    };


    public synchronized boolean send(JSONObject jsonO) {
        try {
            if (isNetwork) {
                if (jsonO != null) {
                    // A login for the account already logged in returns true without queueing; a
                    // login for another account clears the token and is queued.
                    if (jsonO.getString("cmd").equals("login_nopasswd") && token != null) {
                        // 已经登录过
                        if (jsonO.getString("from_username").equals(this.currAccount))
                            return true;
                        token = null;
                    }
                    // 如果在线加入等待队列，否则发回未联网
                    serverCommands.add(jsonO);
                }
                LogUitl.d("isSending====" + isSending);
                LogUitl.d("serverCommands.size====" + serverCommands.size());
                // A null jsonO queues nothing but still starts an idle worker, which drains
                // whatever is already queued.
                if (!isSending) {
                    isSending = true;
                    singleSendDataThread.execute(sendThread);
                }
                return true;
            } else
                serverCommands.clear();
        } catch (Exception e) {
            LogUitl.d(e.getMessage());
        }
        // Offline sends clear the whole queue and end here; a JSON error, such as a command
        // without cmd, also returns false.
        return false;
    }

    /**
     * Set this before the first send: the worker and poll threads call the listener without a null
     * check.
     */
    public void setCallListener(IHttpConnectServer listener) {
        this.listener = listener;
    }

    public void init(Context context, String account, String loginType, String role) {
        this.mContext = context;
        this.account = account;
        this.loginType = loginType;
        this.role = role;
    }

    public void login() {
        // Re-reads the network state first, because send refuses everything while isNetwork is
        // false; init must have run, since account, loginType and role come from it.
        getNetworkType();
        try {
            JSONObject js = new JSONObject();
            js.put("cmd", "login_nopasswd");
            js.put("from_username", account);
            js.put("logintype", loginType);
            js.put("role", role);
            js.put("phonetype", "android");
            send(js);
        } catch (JSONException e) {
            LogUitl.d(e.getMessage());
        }
    }

    public boolean isConnect() {
        return connected && !closed;
    }

    public void getAllFriend() {
        sendCmd("get_allfriend");
    }

    public void getUnFriend() {
        sendCmd("get_unhandle_friend");
    }

    /**
     * Leaves key and connected as they are; clearing token stops the poll loop at its next check,
     * and after shutdown no later send reaches the server.
     */
    public void close() {
        closed = true;
        token = null;
        serverCommands.clear();
        singleSendDataThread.shutdown();
    }

    private void sendCmd(String cmd) {
        try {
            send(new JSONObject().put("cmd", cmd));
        } catch (JSONException e) {
            LogUitl.d(e.getMessage());
        }
    }

    /**
     * Sends one command and gives back the server's answer as JSON text, "" on failure.
     */
    private String post(String cmd, JSONObject srcJson) {
        try {
            // The first command of a session, whatever it is, first fetches the key over RSA; if
            // that fails the command returns empty, which makes the worker disconnect.
            if (key == null) {
                JSONObject ask = new JSONObject();
                ask.put("cmd", "get_dynamic_passwd");
                ask.put("time", String.valueOf(System.currentTimeMillis()));
                String answer = sendRSA(ask);
                if (TextUtils.isEmpty(answer)) {
                    return "";
                }
                key = new JSONObject(answer).getString("dynamic_passwd");
                connected = true;
                listener.connectSuccess();
            }
            // Login goes over RSA to the login URL instead of the AES message URL. Trace: the
            // queue holds [login]; on success it becomes [login, set_dev_id], the worker removes
            // login and passes its answer to tell, and set_dev_id is posted next with the new
            // token.
            if ("login_nopasswd".equals(cmd)) {
                String answer = sendRSA(srcJson);
                JSONObject js = TextUtils.isEmpty(answer) ? new JSONObject() : new JSONObject(answer);
                if ("success".equals(js.optString("result"))) {
                    token = js.getString("token");
                    currAccount = srcJson.optString("from_username");
                    JSONObject devId = new JSONObject();
                    devId.put("cmd", "set_dev_id");
                    devId.put("vid", vid);
                    devId.put("pid", pid);
                    serverCommands.add(devId);
                    poll();
                }
                // The raw answer is returned even when result is not success, so a refused login
                // still reaches the listener through serverResult.
                return answer;
            }
            // Every non-login command carries the token once one exists; before login it is sent
            // without one.
            if (token != null) {
                srcJson.put("token", token);
            }
            return HttpUtils2.sendPostDataWithPN(HttpUrlUtil.getSeverPostUrl(),
                    AT_Aes.setEncodeByKey(srcJson.toString(), key), key);
        } catch (Exception e) {
            // Any exception, including a success answer with no token, becomes an empty answer and
            // therefore a disconnect.
            LogUitl.d("post " + cmd + " " + e.getMessage());
            return "";
        }
    }

    /**
     * RSA-encrypts the JSON text, Base64-encodes it and posts it to the login URL; the dynamic key
     * plays no part.
     */
    private String sendRSA(JSONObject js) {
        return HttpUtils2.sendRSADataWithPNLogin(HttpUrlUtil.getSeverPostUrlByLogin(),
                Base64Utils.encode(RSAUtil.encryptData(js.toString().getBytes())));
    }

    /**
     * Long polls while logged in; a poll that the server held without news is asked again.
     */
    private synchronized void poll() {
        // Synchronized with the liveness check, so at most one poll thread runs per instance.
        if (pollThread != null && pollThread.isAlive()) {
            return;
        }
        pollThread = new Thread() {
            @Override
            public void run() {
                while (!closed && token != null) {
                    String answer = HttpUtils2.sendBackCallGetInPN(HttpUrlUtil.getSeverGetUrl(token), key);
                    if (closed) {
                        break;
                    }
                    if (TextUtils.isEmpty(answer)) {
                        disconnect();
                        break;
                    }
                    // Only the exact text timeout is skipped; any other non-empty text goes to
                    // tell, where non-JSON text is logged and dropped.
                    if (!"timeout".equals(answer)) {
                        tell(answer);
                    }
                }
            }
        };
        pollThread.start();
    }

    private void tell(String answer) {
        try {
            JSONObject js = new JSONObject(answer);
            // close runs before the callback, so neither the worker nor the poll loop delivers
            // anything afterwards.
            if ("someone_login".equals(js.optString("result"))) {
                close();
                listener.someone_login();
            } else {
                listener.serverResult(js);
            }
        } catch (JSONException e) {
            LogUitl.d("answer " + e.getMessage());
        }
    }

    private synchronized void disconnect() {
        // Checking closed under this lock makes disconnectError fire at most once when the worker
        // and the poll thread fail together, and not at all after a deliberate close.
        if (!closed) {
            close();
            connected = false;
            listener.disconnectError();
        }
    }
}
