// Stand-in for the vendor's native camera search (described below the imports).
package android.onvif;

import com.telririo.ipcamlibrary.CameraCmdJson;
import com.telririo.ipcamlibrary.aes.AT_Aes;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's native camera search. search asks with the cameras' own UDP question,
 * getconfig (AES text, as ATCameraSDK sends it), at the address the setting onvif.search_ip names
 * (default the broadcast 255.255.255.255) on the setting camera.port (default 8000), gathers the
 * answers for SEARCH_TIME ms, and writes {"device":[{"uuid","ipaddr"}]} (ipaddr: the address an
 * answer came from) into the buffer. Gives the number of bytes written.
 */
public class onvif {
    private static final int SEARCH_TIME = 2000;

    public static void init() {
    }

    public static int search(byte[] buffer) {
        JSONArray devices = new JSONArray();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] ask = AT_Aes.setEncode(CameraCmdJson.getCamConfigJson(null, null).toString()).getBytes();
            socket.send(new DatagramPacket(ask, ask.length,
                    InetAddress.getByName(System.getProperty("onvif.search_ip", "255.255.255.255")),
                    Integer.getInteger("camera.port", 8000)));
            byte[] data = new byte[4096];
            DatagramPacket answer = new DatagramPacket(data, data.length);
            long end = System.currentTimeMillis() + SEARCH_TIME;
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                socket.setSoTimeout((int) left);
                socket.receive(answer);
                try {
                    JSONObject config = new JSONObject(AT_Aes.getDecode(new String(data, 0, answer.getLength())));
                    JSONObject ipcamConfig = config.optJSONObject("ipcam_config");
                    JSONObject device = new JSONObject();
                    device.put("uuid", ipcamConfig != null ? ipcamConfig.getString("uuid") : config.getString("uuid"));
                    device.put("ipaddr", answer.getAddress().getHostAddress());
                    devices.put(device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (SocketTimeoutException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] result = ("{\"device\":" + devices + "}").getBytes();
        int length = Math.min(result.length, buffer.length);
        System.arraycopy(result, 0, buffer, 0, length);
        return length;
    }
}
