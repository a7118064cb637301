/*
 * Exchanges UDP datagrams with cameras. The constructor binds a broadcast-enabled socket on the
 * port from system property camera.local_port, which defaults to 8000. run receives each datagram,
 * decodes it with AT_Aes, parses it as JSON, adds the sender address as socketIp and posts it to
 * the handler under msgType. sendMsg and sendBroadcast send on the same socket. close ends the
 * receive loop and drops the handler, so later datagrams are not delivered.
 */
package com.telririo.ipcamlibrary;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telririo.ipcamlibrary.aes.AT_Aes;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * 一个开启端口的接收线程，回传结果
 *
 */
public class CameraUdpThread extends Thread {

    /**
     * Bound to local port 8000 (setting camera.local_port) at construction. If binding fails, socket is null and run returns
     * at once.
     */
    private DatagramSocket socket;
    private final String BRODCAST_IP = "255.255.255.255";

    private int PORT = 8000;
    /**
     * Used by both send methods only when system property camera.port is unset; that property
     * takes precedence over setTargetPort.
     */
    private int targetPort = 8000;

    /**
     * Checked only between datagrams, so setReceive(false) leaves run blocked in receive until one
     * more datagram arrives; close also closes the socket to end the wait.
     */
    private boolean receive = true;
    private Handler handler;
    private int msgType;

    public CameraUdpThread(Handler handler, int msgType) {
        this.handler = handler;
        this.msgType = msgType;
        init();
    }

    public void init() {
        // A failed bind leaves socket null. sendMsg retries the bind on its next call, but
        // sendBroadcast does not.
        try {
            socket = new DatagramSocket(Integer.getInteger("camera.local_port", PORT));
            socket.setBroadcast(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        if (socket == null) return;
        try {
            // Datagrams are decoded with AT_Aes before being parsed as JSON. A datagram that
            // cannot be decoded or parsed is skipped; other exceptions end the receive loop.
            byte[] data = new byte[4 * 1024];
            // One 4096-byte buffer serves every datagram: longer datagrams are truncated to it,
            // and getLength gives each datagram's size.
            DatagramPacket revPacket = new DatagramPacket(data, data.length);
            while (receive) {
                socket.receive(revPacket);
                if (this.handler != null) {
                    byte[] realData = new byte[revPacket.getLength()];
                    System.arraycopy(data, 0, realData, 0, realData.length);
                    // Bytes become a String in the platform default charset before
                    // AT_Aes.getDecode.
                    String result = new String(realData);
                    try {
                        result = AT_Aes.getDecode(result);
                        Log.e("----", "receive from: "+revPacket.getAddress());
                        Log.e("----", "receive : "+result);
                        JSONObject jsonObject = new JSONObject(result);
                        // Tells the handler which address each datagram came from.
                        jsonObject.put("socketIp",revPacket.getAddress().getHostAddress());
                        Message msg = handler.obtainMessage(msgType,
                                jsonObject);
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SocketServer", "thread run error");
        }

    }

    /**
     * Clears the flag and the handler and closes the socket, which ends a blocking receive.
     */
    public void close() {
        this.receive = false;
        if (socket != null) {
            Log.e("SocketServer", "thread close");
            socket.close();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void sendErrorMsg(String info) {
    }

    public void sendMsg(byte[] msg, String ip) {

        // Rebinds if the socket was never opened or was closed by close, so sending still works
        // after close even though run has ended.
        if (socket == null || socket.isClosed()) {
            Log.e("socket error", "socket is closed======>");
            try {
                socket = null;
                socket = new DatagramSocket(Integer.getInteger("camera.local_port", PORT));
                socket.setBroadcast(true);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        if (socket != null) {
            try {
                // getByName accepts a literal address or a host name; an unknown name raises
                // UnknownHostException, which is printed, and the message is dropped.
                DatagramPacket sendPacket = new DatagramPacket(msg, msg.length,
                        InetAddress.getByName(ip), Integer.getInteger("camera.port", targetPort));
                Log.e("SendThread", "sendPacket = " + sendPacket.toString());
                socket.send(sendPacket);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendBroadcast(byte[] msg) {
        if (socket != null) {
            try {
                DatagramPacket sendPacket = new DatagramPacket(msg,
                        msg.length, InetAddress.getByName(System.getProperty("camera.broadcast_ip", BRODCAST_IP)),
                        Integer.getInteger("camera.port", targetPort));
                socket.send(sendPacket);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    public void setMsgType(int msgType) {
        // Read per datagram, so it applies to messages posted after the change.
        this.msgType = msgType;
    }
}
