package standin;

import com.telririo.ipcamlibrary.aes.AT_Aes;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for an IP camera (a device, which can't be had here). Plain: it answers the camera
 * commands that the app sends over UDP (AES text, see AT_Aes; PROTOCOLS.md) from its own state: its
 * uuid, its password, its friends (the accounts that it is bound to) and how many it takes.
 * <p>
 * The LAN: each camera has its own loopback address, 127.0.0.2, 127.0.0.3, ... (the app sends it
 * its commands there, at the setting camera.port), and answers to the sender from it.
 * 127.0.0.1 at camera.port stands for the LAN's broadcast address (the searches ask there): every
 * camera hears what is sent there, and each answers from its own address, so a search finds them
 * all at their own addresses.
 * <p>
 * Commands, by their "monitor" name ({@link #answer}): getconfig (its uuid, whatever the password;
 * one whose account names another camera's uuid is for that camera, and it stays silent);
 * add_friend with account and passwd: password_wrong, friend_full when its friends are at its
 * limit, else success, and the camera asks the account to be its friend through the cloud server
 * (add_friend to the account), to which it is attached under its uuid; the server's WeAreFriend
 * makes the account its friend. The live view's commands, with its passwd (else password_wrong),
 * answer success and change its state: record_start and record_end (whether it records a
 * message), ptz_left, ptz_right, ptz_up and ptz_down (a step of pan or tilt), move_horizontal and
 * move_vertical (the way it cruises) and move_stop.
 * <p>
 * Its recordings ({@link #recordings}, blocks of {start, end} in seconds since 1970, that a test
 * sets): get_record_sum (sum: how many) and get_record_blocktime (blocktime: start, end, start, ...
 * of up to BLOCKS blocks from startpos), with its passwd. {@link #alarm} raises an alarm, which the
 * cloud server pushes to its friends (an ipcam_alarm).
 */
public class Camera implements CloudServer.Device {
    private static final List<Camera> LAN = new CopyOnWriteArrayList<>();
    private static DatagramSocket broadcast;

    public final String uuid;
    /** Its address, 127.0.0.N. */
    public final String ip;
    private final CloudServer cloud;
    private final String password;
    private final int limit;
    private final Set<String> friends = Collections.synchronizedSet(new HashSet<String>());
    private final DatagramSocket socket;
    private int pan, tilt;
    private String cruise = "";
    private boolean recording;
    private static final int BLOCKS = 10;
    /** The blocks it has recorded, each {start, end} in seconds since 1970. */
    public final List<int[]> recordings = new CopyOnWriteArrayList<>();

    /** Puts the camera on the LAN at the next loopback address and online on the cloud server. */
    public Camera(CloudServer cloud, String uuid, String password, int limit) throws IOException {
        int port = Integer.getInteger("camera.port", 8000);
        synchronized (LAN) {
            if (broadcast == null) {
                broadcast = listen(new DatagramSocket(new InetSocketAddress("127.0.0.1", port)), null);
            }
            ip = "127.0.0." + (LAN.size() + 2);
            socket = listen(new DatagramSocket(new InetSocketAddress(ip, port)), this);
            LAN.add(this);
        }
        this.cloud = cloud;
        this.uuid = uuid;
        this.password = password;
        this.limit = limit;
        cloud.attach(uuid, this);
    }

    /** The address of the camera with this uuid on the LAN; null if none is. */
    public static String ipOf(String uuid) {
        for (Camera camera : LAN) {
            if (camera.uuid.equals(uuid)) {
                return camera.ip;
            }
        }
        return null;
    }

    /** The account becomes its friend, here and on the cloud server (a camera bound before). */
    public void befriend(String account) {
        friends.add(account);
        cloud.befriend(uuid, account);
    }

    /** What the cloud server hands it. */
    @Override
    public void receive(JSONObject message) {
        if ("add_friend".equals(message.optString("cmd")) && "WeAreFriend".equals(message.optString("state"))) {
            friends.add(message.optString("from_username"));
        }
    }

    /** Answers one command, by its "monitor" name; null: no answer. */
    protected JSONObject answer(JSONObject ask) throws JSONException {
        JSONObject reply = new JSONObject().put("msg_type", ask.optString("msg_type")).put("monitor", ask.optString("monitor"));
        switch (ask.optString("monitor")) {
            case "getconfig":
                if (!ask.optString("account").isEmpty() && !uuid.equals(ask.optString("account"))) {
                    return null;
                }
                return reply.put("result", "success").put("ipcam_config", new JSONObject().put("uuid", uuid));
            case "add_friend":
                return reply.put("result", addFriend(ask.optString("account"), ask.optString("passwd")));
            case "record_start":
            case "record_end":
            case "ptz_left":
            case "ptz_right":
            case "ptz_up":
            case "ptz_down":
            case "move_horizontal":
            case "move_vertical":
            case "move_stop":
                return reply.put("result", password.equals(ask.optString("passwd")) ? control(ask.optString("monitor")) : "password_wrong");
            case "get_record_sum":
            case "get_record_blocktime":
                return password.equals(ask.optString("passwd")) ? records(reply, ask.optInt("startpos")) : reply.put("result", "password_wrong");
            default:
                return null;
        }
    }

    /** How many blocks it holds, or up to BLOCKS of them from startpos. */
    private JSONObject records(JSONObject reply, int startpos) throws JSONException {
        reply.put("result", "success");
        if ("get_record_sum".equals(reply.optString("monitor"))) {
            return reply.put("sum", recordings.size());
        }
        JSONArray times = new JSONArray();
        for (int i = startpos; i < recordings.size() && i < startpos + BLOCKS; i++) {
            times.put(recordings.get(i)[0]).put(recordings.get(i)[1]);
        }
        return reply.put("blocktime", times);
    }

    /** Raises an alarm (time in seconds since 1970): the cloud server pushes it to the camera's friends. */
    public void alarm(int time, int alarmType, int devType, String devName, String devAddr) throws JSONException {
        cloud.pushToFriends(uuid, new JSONObject().put("msg_type", "ipcam_alarm").put("time", time).put("alarm_type", alarmType)
                .put("dev_type", devType).put("dev_name", devName).put("dev_addr", devAddr));
    }

    /** Records a message or stops, turns a step, cruises or keeps still. */
    private synchronized String control(String monitor) {
        switch (monitor) {
            case "record_start":
                recording = true;
                break;
            case "record_end":
                recording = false;
                break;
            case "ptz_left":
                pan--;
                break;
            case "ptz_right":
                pan++;
                break;
            case "ptz_up":
                tilt++;
                break;
            case "ptz_down":
                tilt--;
                break;
            case "move_stop":
                cruise = "";
                break;
            default:
                cruise = monitor.substring("move_".length());
        }
        return "success";
    }

    /** Steps turned right (less than 0: left) and up (less than 0: down) since it started. */
    public synchronized int pan() {
        return pan;
    }

    public synchronized int tilt() {
        return tilt;
    }

    /** The way it cruises, "horizontal" or "vertical"; "" when it keeps still. */
    public synchronized String cruise() {
        return cruise;
    }

    /** Whether it records a message. */
    public synchronized boolean recording() {
        return recording;
    }

    private String addFriend(String account, String passwd) throws JSONException {
        if (!password.equals(passwd)) {
            return "password_wrong";
        }
        if (!friends.contains(account) && friends.size() >= limit) {
            return "friend_full";
        }
        cloud.command(uuid, new JSONObject().put("cmd", "add_friend").put("to_username", account));
        return "success";
    }

    private void handle(DatagramPacket packet) {
        try {
            JSONObject reply = answer(new JSONObject(AT_Aes.getDecode(new String(packet.getData(), 0, packet.getLength()))));
            if (reply != null) {
                byte[] data = AT_Aes.setEncode(reply.toString()).getBytes();
                socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /** Hands each datagram to the camera (null: to every camera on the LAN). */
    private static DatagramSocket listen(final DatagramSocket socket, final Camera camera) {
        Thread thread = new Thread("camera " + socket.getLocalSocketAddress()) {
            @Override
            public void run() {
                byte[] data = new byte[8192];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(data, data.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    for (Camera each : camera == null ? LAN : Collections.singletonList(camera)) {
                        each.handle(packet);
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return socket;
    }
}
