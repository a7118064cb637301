/*
 * Binds one UDP socket with broadcast enabled and uses it both to send datagrams and, while the
 * thread runs, to receive replies. Each received datagram is read as text, passed through
 * AT_Aes.getDecode, parsed as a JSON object, tagged with the sender's address under socketIp, and
 * posted to the Handler with the what code given at construction. The constructor binds the
 * socket, start() begins receiving, sendMsg and sendBroadcast can be called at any time, and
 * close() ends the loop, closes the socket and detaches the Handler.
 */
package com.telririo.ipcam.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telririo.ipcamlibrary.aes.AT_Aes;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class GatewayUdpThread extends Thread {
    private boolean mReceive = true;
    /**
     * Default for both the locally bound port and the remote search port; the system properties
     * gateway.local_port and gateway.search_port override each one separately.
     */
    private final int PORT = 9200;
    /**
     * Default broadcast target; the gateway.broadcast_ip system property overrides it, read again
     * on every broadcast.
     */
    private final String BROAD_CAST_IP = "255.255.255.255";
    private int mMsgType;
    private Handler mHandler;
    private DatagramSocket mSocket;

    public GatewayUdpThread(Handler handler, int msgType) {
        mHandler = handler;
        mMsgType = msgType;
        init();
    }

    public void init() {
        try {
            Log.e("Socket", "init");
            // A bind failure leaves mSocket null, which turns run, sendMsg and sendBroadcast into
            // no-ops.
            mSocket = new DatagramSocket(Integer.getInteger("gateway.local_port", PORT));
            mSocket.setBroadcast(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        if (mSocket != null) {
            try {
                // One 4096-byte buffer serves every packet; a longer datagram is cut to the buffer
                // size by the socket.
                byte[] data = new byte[4096];
                DatagramPacket revPacket = new DatagramPacket(data, data.length);
                while (mReceive) {
                    mSocket.receive(revPacket);
                    Handler handler = mHandler;
                    if (handler != null) {
                        try {
                            // Copies only the bytes of this packet, so leftovers from an earlier,
                            // longer packet are not parsed.
                            byte[] realData = new byte[revPacket.getLength()];
                            System.arraycopy(data, 0, realData, 0, realData.length);
                            String result = new String(realData);
                            result = AT_Aes.getDecode(result);
                            Log.e("Socket", "mReceive from: " + revPacket.getAddress() + "; mReceive : " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            jsonObject.put("socketIp", revPacket.getAddress().getHostAddress());
                            Message msg = handler.obtainMessage(mMsgType, jsonObject);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Reached when receive throws, which includes close() closing the socket; a
                // Handler still attached then gets an empty message with what 0 rather than
                // mMsgType.
                e.printStackTrace();
                Log.e("Socket", "thread run error");
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    public void close() {
        // Clearing the flag alone would leave the thread blocked in receive; closing the socket is
        // what makes receive throw and the thread end.
        mReceive = false;
        if (mSocket != null) {
            Log.e("Socket", "thread close");
            mSocket.close();
        }
        if (mHandler != null) {
            // Drops messages already queued for this Handler, then nulls it so later packets are
            // not posted.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void sendMsg(byte[] msg, String ip) {
        if (mSocket == null) {
            return;
        }
        try {
            // Reopens the socket after close() or a failure closed it, so sending still works; a
            // receive loop that already ended does not restart on the new socket.
            if (mSocket.isClosed()) {
                Log.e("Socket", "socket is closed======>");
                //重新加载Socket，否则会出现无法发送
                mSocket = null;
                mSocket = new DatagramSocket(Integer.getInteger("gateway.local_port", PORT));
                mSocket.setBroadcast(true);
            }
            // Sends on the caller's thread to the given host at gateway.search_port (default
            // 9200); send and lookup failures are only logged.
            DatagramPacket sendPacket = new DatagramPacket(msg, msg.length, InetAddress.getByName(ip), Integer.getInteger("gateway.search_port", PORT));
            Log.e("Socket", "sendPacket = "+ sendPacket.toString());
            mSocket.send(sendPacket);
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public void sendBroadcast(final byte[] msg) {
        if (mSocket != null) {
            // Sends on a new thread per call, so it may be called from the Android main thread;
            // failures are only logged and never reach the Handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DatagramPacket sendPacket = new DatagramPacket(msg, msg.length, InetAddress.getByName(System.getProperty("gateway.broadcast_ip", BROAD_CAST_IP)), Integer.getInteger("gateway.search_port", PORT));
                        mSocket.send(sendPacket);
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
