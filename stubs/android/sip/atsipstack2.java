// Stand-in for the vendor's native SIP and media stack (described below the imports).
package android.sip;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.telririo.ipcamlibrary.aes.AT_Aes;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

import standin.Camera;

/**
 * Stand-in for the vendor's native SIP and media stack (registration, calls to cameras, their
 * video, sound and recordings, all on the device). Plain: calls return at once and no media
 * flows; it keeps the account (a camera's uuid) and password that IpcamCall was last asked to call,
 * and what recordplay (a camera's address), recordseek and recordpause were last asked.
 * DeviceMsgSend hands the message to the camera that the account names, as the camera's UDP path
 * does (AES text, see AT_Aes) at that camera's address (standin.Camera) on the setting camera.port,
 * and reports the camera's answer the way the stack reports messages: a "usrmsg" on its state
 * socket, which CameraService reads.
 */
public class atsipstack2 {

    public static void Init(int type, String userName, String password) {
    }

    public static void ReflashRegister() {
    }

    public static void ChangeUsername(String userName, String password) {
    }

    /** The account and password that IpcamCall was last asked to call. */
    public static volatile String callAccount, callPassword;

    /**
     * Gives the call's index.
     */
    public static int IpcamCall(String server, String account, String password) {
        callAccount = account;
        callPassword = password;
        return 0;
    }

    public static void HangUpAll() {
    }

    public static void DeviceMsgSend(int index, String server, final String account, final String msg) {
        final String camera = Camera.ipOf(account);
        if (camera == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    byte[] data = AT_Aes.setEncode(msg).getBytes();
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(camera),
                            Integer.getInteger("camera.port", 8000)));
                    socket.setSoTimeout(5000);
                    byte[] buffer = new byte[4096];
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    socket.receive(answer);
                    JSONObject usrmsg = new JSONObject();
                    usrmsg.put("cmd", "usrmsg");
                    usrmsg.put("from", account);
                    usrmsg.put("msg", AT_Aes.getDecode(new String(buffer, 0, answer.getLength())));
                    LocalSocket state = new LocalSocket();
                    state.connect(new LocalSocketAddress("com.att.siptalk.state.localsocket2"));
                    state.getOutputStream().write(usrmsg.toString().getBytes());
                    state.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static void RtpAudioSend(int index, byte[] data, int length, int timestamp) {
    }

    public static void openglinit(int index) {
    }

    public static void openglclose(int index) {
    }

    public static void MediaThreadExit() {
    }

    /** What the recordings' calls were last asked: the camera's address, the time sought, paused or playing. */
    public static volatile String recordIp;
    public static volatile int recordSeek;
    public static volatile boolean recordPaused;

    public static void recordplay(String ip) {
        recordIp = ip;
        recordPaused = false;
    }

    public static void recordstop() {
    }

    /** Pauses, or plays on when paused. */
    public static void recordpause() {
        recordPaused = !recordPaused;
    }

    public static void recordselect(int pos) {
    }

    public static void recordseek(int time) {
        recordSeek = time;
    }
}
