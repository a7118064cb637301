/*
 * Acts as a process-wide controller for an IP camera, turning high-level actions into JSON command
 * strings built by CameraCmdJson and choosing a transport for each. Commands go to the camera over
 * encrypted UDP when a camera IP is known. Otherwise they go as device messages through the SIP
 * stack. A single queue feeds UDP sends, drained by one background SendThread. Replies from
 * CameraUdpThread arrive as Handler messages, may update the cached CamConfig and IP, and are then
 * fanned out to registered DataCallbackListeners. Video is played either as RTSP through LibVLC or
 * through SIP calls and record playback, and controlType records which mode was last chosen.
 */
package com.telririo.ipcamlibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.onvif.onvif;
import android.os.Handler;
import android.os.Message;
import android.sip.atsipstack2;
import android.util.Log;

import com.telririo.ipcamlibrary.aes.AT_Aes;
import com.telririo.ipcamlibrary.bean.CamConfig;
import com.telririo.ipcamlibrary.bean.CamSensorDevice;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;
import com.telririo.ipcamlibrary.listener.OnvifSearchCallback;
import com.telririo.ipcamlibrary.service.CameraService;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Util;

public class ATCameraSDK {

    /**
     * SharedPreferences file name used by loadPassword and savePassword; each entry maps a camera
     * id or account to its stored password.
     */
    public static final String SP_NAME_CAMERA = "camera";
    /**
     * Message "what" code shared with CameraUdpThread; MyHandler only reacts to messages carrying
     * this code.
     */
    private static final int UDP_COMMUNICATION = 0x1000;
    public static final int CONTROL_NONE = -1;
    public static final int CONTROL_REMOTE = 0;
    public static final int CONTROL_LOCAL = 1;
    public static final int CONTROL_LOCAL_HD = 2;
    public static final int CONTROL_REVIEW = 3;
    /**
     * Stays CONTROL_NONE until a playback method picks a mode; it is not reset on destory, because
     * a later getInstance builds a fresh object instead.
     */
    private int controlType = CONTROL_NONE;
    private CameraUdpThread cameraUdpThread;
    private String ipAddress;
    private String password;
    private String account;
    private ScheduledExecutorService scheduledExecutorService;
    private Handler handler;
    private CamConfig camConfig;
    /**
     * Unbounded FIFO of plain-text commands waiting for SendThread, which encrypts them and sends
     * them over UDP; adding never blocks.
     */
    private BlockingQueue<String> sharedQueue = new LinkedBlockingQueue<>();
    private SendThread sendThread;
    /**
     * Loop flag for SendThread; it is checked only between items, so stopping also needs the
     * interrupt in destory to break a blocked take.
     */
    private boolean isRunning;
    /**
     * HashSet, so registering the same listener twice has no effect; it is iterated on the
     * handler's thread without locking.
     */
    private Set<DataCallbackListener> dataCallbackListeners = new HashSet<>();
    private Gson gson = new Gson();
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built object;
     * destory sets it back to null.
     */
    private static volatile ATCameraSDK instance = null;

    public static ATCameraSDK getInstance() {
        if (instance == null) {
            synchronized (ATCameraSDK.class) {
                if (instance == null) {
                    instance = new ATCameraSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Construction starts the UDP thread and the send thread right away, so the first getInstance
     * call has those side effects.
     */
    private ATCameraSDK() {
        init();
    }

    public void startService(Context context, String userName, String password) {
        // Registration is refreshed before the service starts; the credentials reach CameraService
        // only as the intent extras "userName" and "password".
        atsipstack2.ReflashRegister();

        Intent intent = new Intent(context, CameraService.class);
        intent.putExtra("userName", userName);
        intent.putExtra("password", password);
        context.startService(intent);
    }

    public void stopService(Context context) {
        Intent intent = new Intent(context, CameraService.class);
        context.stopService(intent);
    }

    /**
     * Account and password are later built into every command JSON and the RTSP URLs; until they
     * are set, those places use null.
     */
    public void initAccountPassword(String accout, String password) {
        this.account = accout;
        this.password = password;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    private void init() {
        // The no-argument Handler binds to the Looper of the thread that runs this constructor, so
        // the first getInstance must come from a thread with a Looper, such as the main thread.
        handler = new MyHandler();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The UDP thread gets the handler and UDP_COMMUNICATION so that received replies come back
        // through MyHandler.handleMessage.
        cameraUdpThread = new CameraUdpThread(handler, UDP_COMMUNICATION);
        cameraUdpThread.start();
        // isRunning is set before start() so the loop in SendThread.run sees true on its first
        // check.
        sendThread = new SendThread();
        isRunning = true;
        sendThread.start();
    }

    /**
     * Does nothing when no camera IP is known; otherwise it picks the stream, records the mode in
     * controlType and starts playback off the caller's thread.
     */
    public void playRtspStreamByVlc(boolean isHighDefenition) {
        if (!checkIpConfig()) {
            return;
        }
        try {
            // A LibVlcException from getting the instance is caught below and only printed, so the
            // call returns without playing or changing controlType.
            final LibVLC mLibVLC = Util.getLibVlcInstance();
            String ip = this.ipAddress;
            if (mLibVLC != null) {
                final String s;
                if (isHighDefenition) {
                    s = String.format("rtsp://admin:%s@%s:554/Profile_1", password, ip);
                    controlType = CONTROL_LOCAL_HD;
                } else {
                    s = String.format("rtsp://admin:%s@%s:553/Profile_2", password, ip);
                    controlType = CONTROL_LOCAL;
                }
                // playMyMRL runs on the single-thread scheduler, so playback requests run one at a
                // time in call order, behind any pending UDP searches.
                scheduledExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        mLibVLC.playMyMRL(s);
                    }
                });
            }
        } catch (LibVlcException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same URLs as playRtspStreamByVlc but skips the IP check and leaves controlType
     * unchanged; a null password or IP is written into the URL as the text "null".
     */
    public String getRTSP(boolean isHighDefenition) {
        String s;
        if (isHighDefenition) {
            s = String.format("rtsp://admin:%s@%s:554/Profile_1", password, ipAddress);
        } else {
            s = String.format("rtsp://admin:%s@%s:553/Profile_2", password, ipAddress);
        }
        return s;
    }

    /**
     * Marks the mode as remote before placing the call, so getControlType reports CONTROL_REMOTE
     * even if the call later fails.
     */
    public void remoteMonitor(CameraRemotePlayer cameraSipUtil) {
        controlType = CONTROL_REMOTE;
        cameraSipUtil.call(account, password);
    }

    /**
     * Record playback needs a known IP; controlType changes to CONTROL_REVIEW only after
     * recordplay has been asked to start.
     */
    public void recordplay() {
        if (!checkIpConfig()) {
            return;
        }
        atsipstack2.recordplay(ipAddress);
        controlType = CONTROL_REVIEW;
    }

    public void recordstop() {
        atsipstack2.recordstop();
    }

    public void recordpause() {
        atsipstack2.recordpause();
    }

    public void recordselect(int pos) {
        atsipstack2.recordselect(pos);
    }

    public void recordseek(int time) {
        atsipstack2.recordseek(time);
    }


    /**
     * These actions and the settings methods below go through sendCommand, so the transport
     * depends on whether an IP is known at call time.
     */
    public void startLeaveMessage() {
        String record_start = CameraCmdJson.getRecordStart(this.password).toString();
        sendCommand(record_start);
    }

    public void endLeaveMessage() {
        String record_end = CameraCmdJson.getRecordEnd(this.password).toString();
        sendCommand(record_end);
    }

    public void hangupRemote() {
        atsipstack2.HangUpAll();
    }

    /**
     * Pan/tilt commands use sendCommand2 and so always travel over the SIP message path, even when
     * a UDP address is known.
     */
    public void turnLeft() {
        Log.e("stone", "turnLeft start!");
        String json = CameraCmdJson.getPtzLeftJson(account, password).toString();
        Log.e("stone", "turnLeft doing!" + json);
        sendCommand2(json);
        Log.e("stone", "turnLeft end!");
    }

    public void turnRight() {
        Log.e("stone", "turnRight start!");
        String json = CameraCmdJson.getPtzRightJson(account, password).toString();
        Log.e("stone", "turnRight doing!" + json);
        sendCommand2(json);
        Log.e("stone", "turnRight end!");
    }

    public void turnUp() {
        Log.e("stone", "turnUp start!");
        String json = CameraCmdJson.getPtzUPJson(account, password).toString();
        Log.e("stone", "turnUp doing!" + json);
        sendCommand2(json);
        Log.e("stone", "turnUp end!");
    }

    public void turnDown() {
        Log.e("stone", "turnDown start!");
        String json = CameraCmdJson.getPtzDownJson(account, password).toString();
        Log.e("stone", "turnDown doing!" + json);
        sendCommand2(json);
        Log.e("stone", "turnDown end!");
    }

    public void moveUpDown() {
        String json = CameraCmdJson.getMoveUpDownJson(account, password).toString();
        sendCommand2(json);
    }

    public void moveStop() {
        String json = CameraCmdJson.getMoveStopJson(account, password).toString();
        sendCommand2(json);
    }

    public void moveLeftRight() {
        String json = CameraCmdJson.getMoveLeftRightJson(account, password).toString();
        sendCommand2(json);
    }

    /**
     * Friend-list requests always use the remote path directly.
     */
    public void getFriends() {
        String json = CameraCmdJson.getFriends(account, password).toString();
        sendRemoteCommand(json);
    }

    public void deleteUser(String account_sd) {
        String json = CameraCmdJson.deleteFriend(account, password, account_sd).toString();
        sendRemoteCommand(json);
    }

    public void getDetectAlarm() {
        String cmd = CameraCmdJson.getDetectAlarm(password).toString();
        sendCommand(cmd);
    }

    public void getBabyAlarm() {
        String cmd = CameraCmdJson.getBabyAlarm(password).toString();
        sendCommand(cmd);
    }

    public void setBabyAlarm(String on_off) {
        String cmd = CameraCmdJson.setBabyAlarm(password, on_off).toString();
        sendCommand(cmd);
    }

    public void setNetworkEnable(String on_off) {
        String cmd = CameraCmdJson.enableNetwork(password, on_off).toString();
        sendCommand(cmd);
    }

    public void getZigbeeList() {
        String cmd = CameraCmdJson.getZigbeeList(password).toString();
        sendCommand(cmd);
    }

    public void getTfStorageStatus() {
        String json = CameraCmdJson.getTfStorage(account, password).toString();
        sendCommand(json);
    }

    public void formatTfStorage() {
        String json = CameraCmdJson.getFormatStorage(account, password).toString();
        sendCommand(json);
    }

    public void getRecordStatus() {
        String json = CameraCmdJson.getRecordStatus(account, password).toString();
        sendCommand(json);
    }

    public void enableRecord(boolean flag) {
        String json = CameraCmdJson.getEnableRecord(account, password, flag).toString();
        sendCommand(json);
    }

    public void getNetworkStatus() {
        String json = CameraCmdJson.getNetworkStatus(password).toString();
        sendCommand(json);
    }

    public void setDetectAlarm(String showTimeStart, String showTimeEnd, String flag, JSONArray actionArray) {
        String md_action_en = CameraCmdJson.setDetectAlarm(password, showTimeStart, showTimeEnd, flag, actionArray).toString();
        sendCommand(md_action_en);
    }

    public void configureEthernet(String use_dhcp, String ip_addr, String netmask, String dns, String gateway) {
        String json = CameraCmdJson.getEthernetConfig(password, use_dhcp, ip_addr, netmask, dns, gateway).toString();
        sendCommand(json);
    }

    public void enableWifi(String use_wifi) {
        String json = CameraCmdJson.getEnableWifi(password, use_wifi).toString();
        sendCommand(json);
    }

    public void configureWifi(String wifi_ssid, String wifi_password) {
        String json = CameraCmdJson.getWifiConfig(password, wifi_ssid, wifi_password).toString();
        sendCommand(json);
    }

    public void getFirmwareVersion() {
        String json = CameraCmdJson.getFirmwareVersion(password).toString();
        Log.e("update","command = "+json);
        sendCommand(json);
    }

    public void updateFirmware(String file_name, String md5sum) {
        String json = CameraCmdJson.getUpdateFirmware(password, file_name, md5sum).toString();
        sendCommand(json);
    }

    /**
     * These two requests go straight onto the UDP queue without the IP check, so if no IP is known
     * when SendThread takes them they are dropped without being sent.
     */
    public void getRecordSum() {
        String json = CameraCmdJson.getRecordSum(account, password).toString();
        sharedQueue.add(json);
    }

    public void getRecordStartTime(int sn) {
        String json = CameraCmdJson.getRecordStartTime(account, password, sn).toString();
        sharedQueue.add(json);
    }

    public void modifyPassword(String old_password, String new_password) {
        String json = CameraCmdJson.getModifyPassword(account, old_password, new_password).toString();
        sendCommand(json);
    }

    public void getSleepTime() {
        String json = CameraCmdJson.getSleepTime(password).toString();
        sendCommand(json);
    }

    public void setSleepTime(String timer_en, String hour, String minute) {
        String json = CameraCmdJson.setSleepTime(password, timer_en, hour, minute).toString();
        sendCommand(json);
    }

    public void setPicDirect(int mirror, int flip) {
        String json = CameraCmdJson.setPicDirect(password, mirror, flip).toString();
        sendCommand(json);
    }

    public void addSensorDevice(CamSensorDevice camSensorDevice) {
        String json = CameraCmdJson.getZigbeeAdd(password, camSensorDevice).toString();
        sendCommand(json);
    }

    public void modifySensorDevice(CamSensorDevice camSensorDevice) {
        String json = CameraCmdJson.getZigbeeModify(password, camSensorDevice).toString();
        sendCommand(json);
    }

    public void deleteSensorDevice(CamSensorDevice camSensorDevice) {
        String json = CameraCmdJson.getZigbeeDel(password, camSensorDevice).toString();
        sendCommand(json);
    }


    /**
     * Runs on the executor so the caller does not wait; the request is broadcast three times, one
     * second apart, and an interrupt during a sleep stops the remaining sends.
     */
    public void searchCameraByUDP(final String pass) {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    String json = CameraCmdJson.getCamConfigJson(ATCameraSDK.this.account, pass).toString();
                    Log.e("----", "send msg: " + json);
                    // Each broadcast encrypts the JSON again with AT_Aes and sends the bytes of
                    // the resulting string.
                    cameraUdpThread.sendBroadcast(AT_Aes.setEncode(json).getBytes());
                    try {
                        Thread.sleep(1000);
                        cameraUdpThread.sendBroadcast(AT_Aes.setEncode(json).getBytes());
                        Thread.sleep(1000);
                        cameraUdpThread.sendBroadcast(AT_Aes.setEncode(json).getBytes());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Unlike the UDP search this blocks the calling thread for the whole ONVIF search, and the
     * callback runs on that same thread.
     */
    public void searchCameraByOnvif(OnvifSearchCallback onvifSearchCallback) {
        byte[] buffer = new byte[65535];
        // The buffer holds up to 65535 bytes, and r is the number of bytes filled, which becomes
        // the length of the string passed to the callback.
        int r = onvif.search(buffer);
        String device_service_list = new String(buffer, 0, r);
        if (onvifSearchCallback != null) {
            onvifSearchCallback.onSearchCallback(device_service_list);
        }
    }

    /**
     * This null check on ipAddress is the only test that chooses UDP over the remote path; the IP
     * is set by setIpAddress, setCamConfig or a getconfig reply in processDataCallback.
     */
    public boolean checkIpConfig() {

        Log.e("stone","at camera sdk ip address = "+ipAddress);
        boolean result = false;
        if (ipAddress != null) {
            Log.e("stone","check ip config = true");
            result = true;
        }
        return result;
    }

    /**
     * Sends through the SIP stack to the current account; if initAccountPassword or setAccount has
     * not been called, the account passed is null.
     */
    public void sendRemoteCommand(String cmd) {
        Log.e("stone","account = "+account);
        atsipstack2.DeviceMsgSend(0, "public", account, cmd);
    }

    /**
     * Queues the command without checking the IP; SendThread drops it if no IP is known when it is
     * taken.
     */
    public void sendUdpCommand(String cmd) {
        sharedQueue.add(cmd);
    }

    /**
     * Returns "12345678" when nothing is stored under cameraId.
     */
    public static String loadPassword(Context context, String cameraId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CAMERA, Context.MODE_PRIVATE);
        String password = sp.getString(cameraId, "12345678");
        return password;
    }

    public static void savePassword(Context context, String account, String newPassword) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_CAMERA, Context.MODE_PRIVATE);
        // commit() writes to disk on the calling thread before returning.
        sp.edit().putString(account, newPassword).commit();
    }

    public int getControlType() {
        return controlType;
    }

    public CamConfig getCamConfig() {
        return camConfig;
    }


    /**
     * Requests the camera config; the reply is handled in processDataCallback, which caches it and
     * refreshes the IP.
     */
    public void getCamConfigFromRemote() {
        String json = CameraCmdJson.getCamConfigJson(account, password).toString();
        sendCommand(json);
    }

    /**
     * Passing null clears both the config and the IP, so later sendCommand calls fall back to the
     * remote path.
     */
    public void setCamConfig(CamConfig config) {
        Log.e("stone","setCamConfig");
        this.camConfig = config;
        this.ipAddress = config != null ? config.getSocketIp() : null;
        Log.e("stone","at sdk setCamConfig ip address = "+ipAddress);
    }

    /**
     * Shutdown order: stop the executor, close the socket, drop queued commands, and interrupt the
     * send thread so a blocking take exits.
     */
    public void destory() {
        scheduledExecutorService.shutdown();
        cameraUdpThread.close();
        sharedQueue.clear();
        sendThread.interrupt();
        isRunning = false;

        this.camConfig = null;
        this.ipAddress = null;
        // Queued reply messages are discarded so none reach listeners after teardown.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // The singleton is cleared only if it is still this object, so the next getInstance builds
        // a new one with fresh threads.
        synchronized (ATCameraSDK.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Reads msg_type, result and monitor, with "" when a key is missing; only a getconfig monitor
     * reply updates the cached config and IP before listeners see it.
     */
    private void processDataCallback(JSONObject json) {
        try {
            Log.e("stone","processDataCallback"+json.toString());
            String msg_type = "";
            if (json.has("msg_type")) {
                msg_type = json.getString("msg_type");
            }
            String result = "";
            if (json.has("result")) {
                result = json.getString("result");
            }
            String monitor = "";
            if (json.has("monitor")) {
                monitor = json.getString("monitor");
            }
            // Example: {"msg_type":"ipcam_monitor","monitor":"getconfig",...} takes this branch,
            // and any other message is forwarded unchanged.
            if ("ipcam_monitor".equals(msg_type) && "getconfig".equals(monitor)) {
                // The uuid is read at top level or else inside ipcam_config; if neither exists a
                // JSONException is thrown and caught below, so that reply is neither cached nor
                // dispatched.
                String uuid = "";
                if (json.has("uuid")) {
                    uuid = json.getString("uuid");
                } else {
                    uuid = json.getJSONObject("ipcam_config").getString("uuid");
                }
                if (uuid != null) {
                    // Gson maps the whole reply into CamConfig, and its socket IP becomes the UDP
                    // target, so commands sent after this reply go over UDP.
                    camConfig = gson.fromJson(json.toString(), CamConfig.class);
                    ipAddress = camConfig.getSocketIp();
                    Log.e("----", "camConfig uuid: " + uuid);
                    dispatchMessage(json.toString());
                }
                Log.e("----===》", "camConfig uuid: " + uuid);
            } else {
                dispatchMessage(json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes by IP availability at call time: known IP queues for UDP, unknown IP sends over SIP.
     */
    public void sendCommand(String cmd) {
        if (checkIpConfig()) {
            sharedQueue.add(cmd);
        } else {
            sendRemoteCommand(cmd);
        }
    }

    /**
     * Always uses the remote path, whatever the IP state.
     */
    public void sendCommand2(String cmd) {
        Log.e("sendCommand2","sendCommand2 = "+cmd);
        sendRemoteCommand(cmd);
    }

    /**
     * Listeners are called one after another on the handler's thread; an exception in one stops
     * delivery to those after it.
     */
    public void dispatchMessage(String msg) {
        for (DataCallbackListener dataCallbackListener : dataCallbackListeners) {
            dataCallbackListener.onReceivedData(msg);
        }
    }

    /**
     * Listeners are held strongly until removed, so each one must be unregistered to let it be
     * garbage collected.
     */
    public void addDataCallbackListener(DataCallbackListener dataCallbackListener) {
        dataCallbackListeners.add(dataCallbackListener);
    }

    public void removeDataCallbackListener(DataCallbackListener dataCallbackListener) {
        dataCallbackListeners.remove(dataCallbackListener);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Inner class, so it reaches the SDK's fields and processDataCallback; messages with any other
     * "what" code are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UDP_COMMUNICATION:
                    // The UDP thread must put a JSONObject in obj for this code, or the cast
                    // fails.
                    JSONObject json = (JSONObject) msg.obj;
                    processDataCallback(json);
                    Log.e("----==>", json.toString());
                    break;
            }
        }
    }

    /**
     * Single consumer of sharedQueue, so UDP commands go out in the order they were queued.
     */
    class SendThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isRunning) {
                try {
                    // Blocks until a command arrives; the interrupt from destory throws here and
                    // ends the loop.
                    String cmd = sharedQueue.take();
                    Log.e("SendThread","cmd = "+cmd);
                    Log.e("SendThread","ipAddress = "+ipAddress);
                    // The IP is read when the command is taken, not when it was queued, so a
                    // command queued while an IP was known is dropped if the IP has since been
                    // cleared.
                    if (ipAddress != null) {
                        String encrypt = AT_Aes.setEncode(cmd);
                        Log.e("SendThread","encrypt = "+encrypt);
                        cameraUdpThread.sendMsg(encrypt.getBytes(), ipAddress);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
