// Stand-in for an IP camera, a device (described below the imports).
package standin;

import com.telririo.ipcamlibrary.aes.AT_Aes;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for an IP camera (a device, which can't be had here). Plain: it answers the camera
 * commands that the app sends over UDP (AES text, see AT_Aes) from its own state: its uuid, its
 * password, its friends (the accounts that it is bound to) and how many it takes.
 * <p>
 * The LAN: each camera has its own loopback address, 127.0.0.2, 127.0.0.3, ... (the app sends it
 * its commands there, at the setting camera.port), and answers to the sender from it.
 * 127.0.0.1 at camera.port stands for the LAN's broadcast address (the searches ask there): every
 * camera on the LAN ({@link #onTheLan}) hears what is sent there, and each answers from its own
 * address, so a search finds them all at their own addresses.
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
 * The settings' commands, with its passwd (else password_wrong), answer success from its
 * settings ({@link #setting}) and change them as told: net_state (wired by DHCP at its own address;
 * on a Wi-Fi that it is given, at that address too), eth0_config, wifi_config, get_friends_state,
 * delete_friend (it drops the friend here and on the cloud server, which tells the account
 * del_friend), get_firmware_version (V1.0.0), update_firmware (keeps version_url and md5_sum),
 * get_timer/set_timer, modify_video_passwd (its new password), get_/set_baby_alarm,
 * get_/set_detect_alarm, zigbee_join, zigbee_list, zigbee_modify and zigbee_del (its alarm
 * sensors, by dev_addr; {@link #pair}), get_tf_storage and tf_storage_format (an 8 GB card with
 * 2 GB used; formatting frees it all), get_record_alarm, set_record_on/off, set_pic_direct.
 */
public class Camera implements CloudServer.Device {
    private static final List<Camera> LAN = new CopyOnWriteArrayList<>();
    private static DatagramSocket broadcast;

    public final String uuid;
    /** Whether it is on the LAN, where searches find it; a camera elsewhere is reached through the SIP stack alone. */
    public volatile boolean onTheLan = true;
    /** Its address, 127.0.0.N. */
    public final String ip;
    private final CloudServer cloud;
    private volatile String password;
    private final int limit;
    private final Set<String> friends = Collections.synchronizedSet(new HashSet<String>());
    private final DatagramSocket socket;
    private int pan, tilt;
    private String cruise = "";
    private boolean recording;
    private static final int BLOCKS = 10;
    /** The blocks it has recorded, each {start, end} in seconds since 1970. */
    public final List<int[]> recordings = new CopyOnWriteArrayList<>();
    /** Its settings, under the names that its commands and answers give them (a new one's: settings()). */
    private final JSONObject settings = new JSONObject();
    /** Its alarm sensors by dev_addr, each as zigbee_list gives it. */
    private final Map<String, JSONObject> sensors = new LinkedHashMap<>();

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
        settings();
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
            case "net_state":
            case "eth0_config":
            case "wifi_config":
            case "get_friends_state":
            case "delete_friend":
            case "get_firmware_version":
            case "update_firmware":
            case "get_timer":
            case "set_timer":
            case "modify_video_passwd":
            case "get_baby_alarm":
            case "set_baby_alarm":
            case "get_detect_alarm":
            case "set_detect_alarm":
            case "zigbee_join":
            case "zigbee_list":
            case "zigbee_modify":
            case "zigbee_del":
            case "get_tf_storage":
            case "tf_storage_format":
            case "get_record_alarm":
            case "set_record_on":
            case "set_record_off":
            case "set_pic_direct":
                return password.equals(ask.optString("passwd")) ? setting(ask, reply.put("result", "success")) : reply.put("result", "password_wrong");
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

    /** Steps turned up (less than 0: down) since it started. */
    public synchronized int tilt() {
        return tilt;
    }

    /** Whether it records a message. */
    public synchronized boolean recording() {
        return recording;
    }

    /** A new camera's settings: wired by DHCP at its own address, no Wi-Fi, firmware V1.0.0, an 8 GB card with 2 GB used. */
    private synchronized void settings() {
        try {
            settings.put("eth0_dhcp", "on").put("eth0_ip", ip).put("eth0_netmask", "255.0.0.0").put("eth0_gateway", "127.0.0.1")
                    .put("dns", "127.0.0.1").put("wifi_ssid", "").put("wifi_passwd", "").put("wifi_en", "off")
                    .put("firmware_version", "V1.0.0").put("timer_en", "off").put("timer_start", "22:00").put("timer_end", "7:00")
                    .put("babyalarm", "off").put("alarm_status", "off").put("alarm_start", "8:00").put("alarm_end", "18:00")
                    .put("alarm_area", new JSONArray("[1,1,1,1,1,1,1,1,1]")).put("join", "off").put("record", "on")
                    .put("total_disk", "8589934592").put("available_disk", "6442450944").put("mirror", 0).put("flip", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers a settings command from its settings, and changes them as the command says. */
    private synchronized JSONObject setting(JSONObject ask, JSONObject reply) throws JSONException {
        String monitor = ask.optString("monitor");
        switch (monitor) {
            case "net_state":
                copy(settings, reply, "eth0_dhcp", "eth0_ip", "eth0_netmask", "eth0_gateway", "dns");
                // on the Wi-Fi that it is given, it is at its own address too
                boolean wifi = "on".equals(settings.optString("wifi_en")) && !settings.optString("wifi_ssid").isEmpty();
                return reply.put("wlan0_ssid", settings.optString("wifi_ssid")).put("wlan0_ip", wifi ? ip : "");
            case "eth0_config":
                for (String name : new String[] {"dhcp", "ip", "netmask", "gateway"}) {
                    settings.put("eth0_" + name, ask.optString(name));
                }
                copy(ask, settings, "dns");
                return reply;
            case "wifi_config":
                copy(ask, settings, "wifi_ssid", "wifi_passwd", "wifi_en");
                return reply;
            case "get_friends_state":
                return reply.put("friends", new JSONArray(new ArrayList<>(friends)));
            case "delete_friend":
                if (friends.remove(ask.optString("friend_account"))) {
                    cloud.command(uuid, new JSONObject().put("cmd", "del_friend").put("to_username", ask.optString("friend_account")));
                }
                return reply.put("friend_account", ask.optString("friend_account"));
            case "update_firmware":
                copy(ask, settings, "version_url", "md5_sum");
                return reply;
            case "modify_video_passwd":
                password = ask.optString("new_passwd");
                return reply;
            case "set_record_on":
            case "set_record_off":
                settings.put("record", monitor.substring("set_record_".length()));
                return reply;
            case "tf_storage_format":
                settings.put("available_disk", settings.get("total_disk"));
                return reply;
            case "zigbee_list":
                return reply.put("dev_list", new JSONArray(sensors.values()));
            case "zigbee_modify":
                JSONObject sensor = sensors.get(ask.optString("dev_addr"));
                if (sensor == null) {
                    return reply.put("result", "failed");
                }
                copy(ask, sensor, "dev_name", "disarm", "normalopen");
                return copy(sensor, reply, "dev_type", "dev_addr", "dev_name");
            case "zigbee_del":
                reply.put("result", sensors.remove(ask.optString("dev_addr")) == null ? "failed" : "success");
                return copy(ask, reply, "dev_type", "dev_addr");
            default:
                // get_X gives the settings of X, set_X (and zigbee_join) keeps them
                String[] names = SETTINGS.get(monitor.replaceFirst("^(get|set)_", ""));
                if (monitor.startsWith("get_")) {
                    return copy(settings, reply, names);
                }
                copy(ask, settings, names);
                return reply;
        }
    }

    /** The settings that get_X gives and set_X keeps, by X. */
    private static final Map<String, String[]> SETTINGS = new HashMap<>();
    static {
        SETTINGS.put("firmware_version", new String[] {"firmware_version"});
        SETTINGS.put("timer", new String[] {"timer_en", "timer_start", "timer_end"});
        SETTINGS.put("baby_alarm", new String[] {"babyalarm"});
        SETTINGS.put("detect_alarm", new String[] {"alarm_status", "alarm_start", "alarm_end", "alarm_area"});
        SETTINGS.put("zigbee_join", new String[] {"join"});
        SETTINGS.put("tf_storage", new String[] {"total_disk", "available_disk"});
        SETTINGS.put("record_alarm", new String[] {"record"});
        SETTINGS.put("pic_direct", new String[] {"mirror", "flip"});
    }

    /** Copies the named values that {@code from} holds into {@code to}, and gives {@code to}. */
    private static JSONObject copy(JSONObject from, JSONObject to, String... names) throws JSONException {
        for (String name : names) {
            if (from.has(name)) {
                to.put(name, from.get(name));
            }
        }
        return to;
    }

    /** One of its settings, by the name that its commands give it (e.g. wifi_ssid, timer_start, available_disk). */
    public synchronized String setting(String name) {
        return settings.optString(name);
    }

    /** An alarm sensor joins it (dev_type, e.g. 0xa1 a door sensor; its address; the name it is given, or ""). */
    public synchronized void pair(int type, String address, String name) throws JSONException {
        sensors.put(address, new JSONObject().put("dev_type", type).put("dev_addr", address).put("dev_name", name)
                .put("disarm", "off").put("normalopen", "off"));
    }

    /** The name of its alarm sensor at that address; null if none is. */
    public synchronized String sensorName(String address) {
        return sensors.containsKey(address) ? sensors.get(address).optString("dev_name") : null;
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
                        if (camera != null || each.onTheLan) {
                            each.handle(packet);
                        }
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return socket;
    }
}
