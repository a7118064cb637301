package com.telririo.ipcam.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telririo.ipcamlibrary.server.LogUitl;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpConnectServer {
    private Context mContext;
    private String token;
    String currAccount;
    ExecutorService singleSendDataThread = Executors.newSingleThreadExecutor();
    Vector<JSONObject> serverCommands = new Vector<JSONObject>();
    private boolean isNetwork = false;
    private boolean isSending = false;

    public HttpConnectServer(Context mContext) {
        super();
        this.mContext = mContext;
        getNetworkType();
    }

    public void getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            isNetwork = false;
        } else {
            int nType = info.getType();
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
            while (serverCommands.size() > 0 && isNetwork) {
                JSONObject srcJson = null;
                synchronized (serverCommands) {
                    if (serverCommands.size() > 0) {
                        srcJson = serverCommands.get(0);
                    }
                }
                if (srcJson != null) {
                    srcJson.optString("cmd");
                }
            }
            isSending = false;
        }
    };


    public synchronized boolean send(JSONObject jsonO) {
        try {
            if (isNetwork) {
                if (jsonO != null) {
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
        return false;
    }
}
