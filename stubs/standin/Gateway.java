// Stand-in for a ZigBee gateway, a device (described below the imports).
package standin;

import static standin.CloudServer.json;
import static standin.CloudServer.put;
import static standin.CloudServer.read;
import static standin.CloudServer.reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telririo.ipcam.utils.MD5Util;
import com.telririo.ipcamlibrary.aes.AT_Aes;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a ZigBee gateway (a device, which can't be had). On 127.0.0.1 it answers the app's
 * UDP search on its own UDP port ({@link #searchPort}: the setting gateway.search_port) and the
 * app's LAN HTTP calls on its own HTTP port ({@link #httpPort}: gateway.http_port), and it is
 * attached to the cloud server under its MAC. It answers from its own state: its management
 * password (the app sends its MD5), the Wi-Fi that it was given, the accounts that passed its
 * password check, its friends, its LAN logins and its home ({@link #setHome}: rooms, devices with
 * their state, TV favourites and learned infrared codes, scenes; linkages), the scenes started,
 * the security mode, whether new devices may join, its clock and its version.
 * <ul>
 * <li>UDP: a search (AT_Aes text with the class key, msg_type "search") is answered to its sender
 * with msg_type "search", server_ip 127.0.0.1, server_mac, device_type, dev_uptype and server_port
 * (its HTTP port).</li>
 * <li>POST /lua, {"encrypt":"private","msg":AT_Aes text with the class key}: a command; the answer
 * is plain JSON.</li>
 * <li>POST /lua/getall?tok=T&amp;id=.., {"encrypt":"dynamic","token":T,"msg":AES text with the
 * dynamic key of T's login}: a command; the answer is AES text with that key. GET /lua/getall?tok=T
 * (the long poll): holds up to HOLD ms for a {@link #report} held for T, else recv_timeout.</li>
 * </ul>
 * Commands, dispatched on "msg_type:command" in {@link #answer}: system_password_manager request
 * (success when the password matches, else reason password_error), wireless_manager (keeps the
 * ssid and password), gateway_manager login (a friend gets a token and a dynamic_key for
 * /lua/getall); room_manager, device_manager and combination_control_manager query (its rooms,
 * devices and scenes: "rooms", "devices", "combs"); combination_control_manager start (records the
 * scene and runs its "singles" as device_control); device_control control (by device_name and
 * room_name: on/off/open/stop/close set dev_state.power, temperature, temperature+ and
 * temperature- set_temperature (16 to 32), mode_* mode, wind_speed_* wind_speed, wind_direction_*
 * wind_direction; the device's time becomes now; result "faild" with reason dev_not_studied for a
 * device with "studied":false or, once it has learned codes ("study_state"), for a function not
 * among them, dev_not_found for none); device_state_info query (by dev_mac_addr and dev_key: its
 * dev_state); tv_channel_collect query, add and delete (a device's "channels"; an empty list is
 * answered as [{}]); security_mode_change modify. Its settings: system_password_manager modify,
 * module_state_info query (pan_id, channel, allow_network, localtime in seconds, version),
 * device_allow_network modify, gateway_manager synctime, device_up_again request, friend_manager
 * query and delete (also ends the friendship on the cloud server); room_manager, device_manager,
 * combination_control_manager add/modify/delete, infrared_code_control query/study/delete (see
 * {@link #codes}), the four linkage kinds' query. Anything else: result fail, reason
 * unknown_command.
 * <p>
 * Cloud: a friend request (add_friend, state SendFriendReq) from an account that passed the
 * password check is accepted at once by add_friend back, which makes them friends (WeAreFriend).
 * A command relayed by send_msg is answered the same way, by send_msg back to its sender.
 */
public class Gateway implements CloudServer.Device {
    private static final long HOLD = 30000;
    /** What its ZigBee module reports of itself; the codes that it can learn, at most. */
    private static final String PAN_ID = "0x1A2B", CHANNEL = "11", VERSION = "1.0.3";
    private static final int CODES = 64;

    public final String mac;
    private final CloudServer cloud;
    private final DatagramSocket udp;
    private final HttpServer http;
    private String password;
    private final List<JSONObject> wifi = new ArrayList<>();
    private final Set<String> checked = new HashSet<>();
    private final Set<String> friends = new HashSet<>();
    private final Map<String, String> tokenKey = new HashMap<>();
    private final Map<String, LinkedList<JSONObject>> held = new HashMap<>();
    private JSONArray rooms = new JSONArray();
    private JSONArray devices = new JSONArray();
    private JSONArray scenes = new JSONArray();
    private final List<String> started = new ArrayList<>();
    private String securityMode = "disarm";
    private String allowNetwork = "disable";
    private long clockOffset;
    private int studyCodes;
    private final Map<String, JSONArray> linkages = new HashMap<>();

    public Gateway(CloudServer cloud, String mac, String password) throws IOException {
        this.cloud = cloud;
        this.mac = mac;
        this.password = MD5Util.MD5(password);
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/lua", this::lua);
        http.createContext("/lua/getall", this::getall);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "gateway-http")));
        http.start();
        daemon(this::search, "gateway-search").start();
        cloud.attach(mac, this);
    }

    public int searchPort() {
        return udp.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** The Wi-Fi settings that it was given ({"ssid","password"}), the current one last. */
    public synchronized List<JSONObject> wifi() {
        return new ArrayList<>(wifi);
    }

    /** Makes account its friend, here and on the cloud server (as binding does). */
    public void befriend(String account) {
        cloud.befriend(account, mac);
        synchronized (this) {
            friends.add(account);
        }
    }

    /**
     * Its home: rooms {"room_name","room_class_type"}, devices as device_manager lists them (with
     * dev_state, "channels" for a TV's favourites, "studied":false for a code never learned) and
     * scenes {"control_name","scene_image","duration","singles"}.
     */
    public synchronized void setHome(JSONArray rooms, JSONArray devices, JSONArray scenes) throws JSONException {
        this.rooms = new JSONArray(rooms.toString());
        this.devices = new JSONArray(devices.toString());
        this.scenes = new JSONArray(scenes.toString());
    }

    /** The device named name as it stands now (a copy), null if there is none. */
    public synchronized JSONObject device(String name) throws JSONException {
        JSONObject device = find(devices, "device_name", name, null, null);
        return device == null ? null : new JSONObject(device.toString());
    }

    /** The room or the scene named name as it stands now (a copy), null if there is none. */
    public synchronized JSONObject room(String name) throws JSONException {
        JSONObject room = find(rooms, "room_name", name, null, null);
        return room == null ? null : new JSONObject(room.toString());
    }

    public synchronized JSONObject scene(String name) throws JSONException {
        JSONObject scene = find(scenes, "control_name", name, null, null);
        return scene == null ? null : new JSONObject(scene.toString());
    }

    /** Its linkages of a kind (security_, environment_, timer_ or more_control_manager): {"control_name",...}. */
    public synchronized void setLinkages(String type, JSONArray controls) throws JSONException {
        linkages.put(type, new JSONArray(controls.toString()));
    }

    /** The names of the scenes started, in order. */
    public synchronized List<String> started() {
        return new ArrayList<>(started);
    }

    /** A report (a device's state, an alarm) for each LAN login's long poll. */
    public synchronized void report(JSONObject message) {
        for (LinkedList<JSONObject> messages : held.values()) {
            messages.add(message);
        }
        notifyAll();
    }

    @Override
    public synchronized void receive(JSONObject message) {
        String from = message.optString("from_username");
        if ("add_friend".equals(message.optString("cmd")) && "SendFriendReq".equals(message.optString("state"))
                && checked.contains(from)) {
            friends.add(from);
            cloud.command(mac, json("cmd", "add_friend", "to_username", from));
        } else if ("send_msg".equals(message.optString("cmd"))) {
            try {
                cloud.command(mac, json("cmd", "send_msg", "to_username", from, "msg", answer(new JSONObject(message.optString("msg")))));
            } catch (JSONException e) {
                // not a command
            }
        }
    }

    /** Runs a command from the LAN and gives the answer. */
    private synchronized JSONObject answer(JSONObject js) {
        String account = js.optString("from_account");
        JSONObject answer = json("msg_type", js.optString("msg_type"), "command", js.optString("command"), "result", "success");
        switch (js.optString("msg_type") + ":" + js.optString("command")) {
            case "system_password_manager:request":
                if (!password.equals(js.optString("password"))) {
                    return fail(answer, "password_error");
                }
                checked.add(account);
                break;
            case "system_password_manager:modify":
                if (!password.equals(js.optString("password"))) {
                    return fail(answer, "password_error");
                }
                password = js.optString("new_password");
                break;
            case "module_state_info:query":
                put(answer, "dev_state", json("pan_id", PAN_ID, "channel", CHANNEL, "allow_network", allowNetwork,
                        "localtime", String.valueOf((System.currentTimeMillis() + clockOffset) / 1000), "version", VERSION));
                break;
            case "device_allow_network:modify":
                allowNetwork = js.optString("allow_network");
                put(answer, "allow_network", allowNetwork);
                break;
            case "gateway_manager:synctime":
                try {
                    clockOffset = Long.parseLong(js.optString("localtime")) - System.currentTimeMillis();
                } catch (NumberFormatException e) {
                    return fail(answer, "bad_time");
                }
                put(answer, "localtime", js.optString("localtime"));
                break;
            case "device_up_again:request":
                // the app reads this answer as a message passed on: {"cmd":"send_msg","msg":{...}}
                return json("cmd", "send_msg", "msg", answer);
            case "friend_manager:query":
                JSONArray list = new JSONArray();
                for (String friend : friends) {
                    list.put(json("account", friend));
                }
                put(answer, "list", list);
                break;
            case "friend_manager:delete":
                String friend = js.optString("account");
                if (!friends.remove(friend)) {
                    return fail(answer, "not_friend");
                }
                put(answer, "account", friend);
                // on the cloud server too, once this answer has gone (a relayed one holds the server's lock till then)
                daemon(() -> cloud.command(mac, json("cmd", "del_friend", "to_username", friend)), "gateway-unfriend").start();
                break;
            case "wireless_manager:":
                wifi.add(json("ssid", js.optString("ssid"), "password", js.optString("password")));
                break;
            case "gateway_manager:login":
                if (!friends.contains(account)) {
                    return fail(answer, "not_friend");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                tokenKey.put(token, key);
                held.put(token, new LinkedList<JSONObject>());
                put(answer, "token", token);
                put(answer, "dynamic_key", key);
                break;
            case "room_manager:query":
                put(answer, "rooms", rooms);
                break;
            case "room_manager:add":
            case "room_manager:modify":
            case "room_manager:delete":
                return rooms(js, answer);
            case "device_manager:query":
                put(answer, "devices", devices);
                break;
            case "device_manager:modify":
            case "device_manager:delete":
            case "device_new_manager:delete":
                return devices(js, answer);
            case "infrared_code_control:query":
            case "infrared_code_control:study":
            case "infrared_code_control:delete":
                return codes(js, answer);
            case "security_control_manager:query":
            case "environment_control_manager:query":
            case "timer_control_manager:query":
            case "more_control_manager:query":
                JSONArray controls = linkages.get(js.optString("msg_type"));
                put(answer, js.optString("msg_type").startsWith("timer") ? "data" : "controls", controls == null ? new JSONArray() : controls);
                break;
            case "combination_control_manager:query":
                JSONArray combs = new JSONArray();
                for (int i = 0; i < scenes.length(); i++) {
                    String name = scenes.optJSONObject(i).optString("control_name");
                    if (js.optString("control_name").isEmpty() || js.optString("control_name").equals(name)) {
                        combs.put(scenes.optJSONObject(i));
                    }
                }
                put(answer, "combs", combs);
                if (combs.length() == 1 && !js.optString("control_name").isEmpty()) {
                    put(answer, "singles", combs.optJSONObject(0).optJSONArray("singles"));
                }
                break;
            case "combination_control_manager:add":
            case "combination_control_manager:modify":
            case "combination_control_manager:delete":
                return scenes(js, answer);
            case "combination_control_manager:start":
                JSONObject scene = find(scenes, "control_name", js.optString("control_name"), null, null);
                if (scene == null) {
                    return fail(answer, "scene_not_found");
                }
                started.add(scene.optString("control_name"));
                put(answer, "control_name", scene.optString("control_name"));
                JSONArray singles = scene.optJSONArray("singles");
                for (int i = 0; singles != null && i < singles.length(); i++) {
                    control(singles.optJSONObject(i), new JSONObject());
                }
                break;
            case "device_control:control":
                return control(js, answer);
            case "device_state_info:query":
                JSONObject device = find(devices, "dev_mac_addr", js.optString("dev_mac_addr"), "dev_key", js.optString("dev_key"));
                if (device == null) {
                    return fail(answer, "dev_not_found");
                }
                put(answer, "dev_mac_addr", device.optString("dev_mac_addr"));
                put(answer, "dev_state", device.optJSONObject("dev_state"));
                break;
            case "tv_channel_collect:query":
            case "tv_channel_collect:add":
            case "tv_channel_collect:delete":
                return channels(js, answer);
            case "security_mode_change:modify":
                securityMode = js.optString("security_mode");
                put(answer, "security_mode", securityMode);
                break;
            default:
                return fail(answer, "unknown_command");
        }
        return answer;
    }

    /** device_control: sets the device's state from func_command and func_value. */
    private JSONObject control(JSONObject js, JSONObject answer) {
        String command = js.optString("func_command");
        for (String name : new String[] {"device_name", "room_name", "func_command", "func_value"}) {
            put(answer, name, js.opt(name));
        }
        JSONObject device = find(devices, "device_name", js.optString("device_name"), "room_name", js.optString("room_name"));
        JSONArray codes = device == null ? null : device.optJSONArray("study_state");
        if (device == null || (codes == null ? !device.optBoolean("studied", true) : find(codes, "func_command", command, null, null) == null)) {
            put(answer, "dev_class_type", device == null ? "" : device.optString("dev_class_type"));
            put(answer, "result", "faild");
            put(answer, "reason", device == null ? "dev_not_found" : "dev_not_studied");
            return answer;
        }
        put(answer, "dev_class_type", device.optString("dev_class_type"));
        JSONObject state = device.optJSONObject("dev_state");
        int temperature = state.optInt("set_temperature", 26);
        if (command.matches("on|off|open|stop|close")) {
            put(state, "power", command);
        } else if (command.startsWith("temperature")) {
            temperature = "temperature".equals(command) ? js.optJSONObject("func_value").optInt("temperature", temperature)
                    : temperature + ("temperature+".equals(command) ? 1 : -1);
            put(state, "set_temperature", Math.max(16, Math.min(32, temperature)));
        } else if (command.matches("(mode|wind_speed|wind_direction)_.*")) {
            put(state, command.substring(0, command.lastIndexOf('_')), command);
        }
        put(device, "time", String.valueOf(System.currentTimeMillis()));
        return answer;
    }

    /** room_manager add, modify (old_room_name) and delete; the devices of a room go with it, or to no room. */
    private JSONObject rooms(JSONObject js, JSONObject answer) {
        String name = js.optString("room_name");
        JSONObject room = find(rooms, "room_name", "add".equals(js.optString("command")) ? name : js.optString("old_room_name", name), null, null);
        if ("add".equals(js.optString("command"))) {
            if (room != null) {
                return fail(answer, "same");
            }
            rooms.put(json("room_name", name, "room_class_type", js.optString("room_class_type")));
            put(answer, "room_name", name);
            return answer;
        } else if (room == null) {
            return fail(answer, "room_not_found");
        }
        boolean delete = "delete".equals(js.optString("command"));
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device.optString("room_name").equals(room.optString("room_name"))) {
                put(device, "room_name", delete ? "" : name);
                put(device, "room_class_type", delete ? "" : js.optString("room_class_type"));
            }
        }
        if (delete) {
            remove(rooms, room);
        } else {
            put(room, "room_name", name);
            put(room, "room_class_type", js.optString("room_class_type"));
        }
        put(answer, "room_name", name);
        return answer;
    }

    /**
     * device_manager modify (by dev_mac_addr and dev_key: its room, name, kind; a name that
     * another device has: reason same) and delete. An infrared repeater given an appliance's kind
     * gets that appliance under a key of its own, its codes not learned yet.
     */
    private JSONObject devices(JSONObject js, JSONObject answer) {
        JSONObject device = find(devices, "dev_mac_addr", js.optString("dev_mac_addr"), "dev_key", js.optString("dev_key"));
        if (device == null) {
            return fail(answer, "dev_not_found");
        }
        if ("delete".equals(js.optString("command"))) {
            remove(devices, device);
            return answer;
        }
        JSONObject same = find(devices, "device_name", js.optString("device_name"), null, null);
        if (same != null && same != device) {
            return fail(answer, "same");
        }
        if ("repeater".equals(device.optString("dev_class_type")) && !"repeater".equals(js.optString("dev_class_type"))) {
            int key = 0;
            for (int i = 0; i < devices.length(); i++) {
                if (device.optString("dev_mac_addr").equals(devices.optJSONObject(i).optString("dev_mac_addr"))) {
                    key = Math.max(key, devices.optJSONObject(i).optInt("dev_key"));
                }
            }
            devices.put(device = json("dev_mac_addr", device.optString("dev_mac_addr"), "dev_net_addr", device.optString("dev_net_addr"),
                    "dev_uptype", device.optInt("dev_uptype"), "dev_key", key + 1, "time", "", "dev_state", json("power", ""),
                    "study_state", new JSONArray()));
        }
        for (String name : new String[] {"room_name", "room_class_type", "device_name", "dev_class_type", "dev_lock"}) {
            put(device, name, js.opt(name));
        }
        put(answer, "dev_class_type", device.optString("dev_class_type"));
        put(answer, "dev_key", device.optInt("dev_key"));
        return answer;
    }

    /**
     * infrared_code_control: the codes learned for the devices at a dev_mac_addr ("study_state",
     * one for each function: func_command, func_value, study_code); study learns one and is
     * answered as infrared_code_study (result faild: study_timeout when no such device answers,
     * code_overflow when it holds CODES); delete forgets the study_code.
     */
    private JSONObject codes(JSONObject js, JSONObject answer) {
        if ("query".equals(js.optString("command"))) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.optJSONObject(i);
                if (device.optString("dev_mac_addr").equals(js.optString("dev_mac_addr"))) {
                    JSONArray codes = device.optJSONArray("study_state");
                    list.put(json("dev_key", device.optInt("dev_key"), "study_state", codes == null ? new JSONArray() : codes));
                }
            }
            put(answer, "devices", list);
            return answer;
        }
        JSONObject device = find(devices, "dev_mac_addr", js.optString("dev_mac_addr"), "dev_key", js.optString("dev_key"));
        if ("study".equals(js.optString("command"))) {
            put(answer, "msg_type", "infrared_code_study");
            put(answer, "func_command", js.optString("func_command"));
            int learned = 0;
            for (int i = 0; i < devices.length(); i++) {
                JSONArray codes = devices.optJSONObject(i).optJSONArray("study_state");
                learned += codes == null ? 0 : codes.length();
            }
            if (device == null || learned >= CODES) {
                put(answer, "result", "faild");
                put(answer, "reason", device == null ? "study_timeout" : "code_overflow");
                return answer;
            }
            if (device.optJSONArray("study_state") == null) {
                put(device, "study_state", new JSONArray());
            }
            device.optJSONArray("study_state").put(json("func_command", js.optString("func_command"),
                    "func_value", js.optJSONObject("func_value"), "study_code", ++studyCodes));
            put(answer, "study_code", studyCodes);
            return answer;
        }
        JSONArray codes = device == null ? null : device.optJSONArray("study_state");
        JSONObject code = codes == null ? null : find(codes, "study_code", js.optString("study_code"), null, null);
        if (code == null) {
            return fail(answer, "code_not_found");
        }
        remove(codes, code);
        return answer;
    }

    /** combination_control_manager add, modify (control_name_old) and delete: a scene as it is given. */
    private JSONObject scenes(JSONObject js, JSONObject answer) {
        String name = js.optString("control_name");
        JSONObject scene = find(scenes, "control_name", js.optString("control_name_old", name), null, null);
        if ("add".equals(js.optString("command"))) {
            if (scene != null) {
                return fail(answer, "same");
            }
            scenes.put(scene = json("create_time", String.valueOf(System.currentTimeMillis())));
        } else if (scene == null) {
            return fail(answer, "scene_not_found");
        } else if ("delete".equals(js.optString("command"))) {
            remove(scenes, scene);
            return answer;
        }
        for (String key : new String[] {"control_name", "scene_image", "duration", "singles"}) {
            put(scene, key, js.opt(key));
        }
        put(answer, "control_name", name);
        return answer;
    }

    /** tv_channel_collect: a device's favourite channels. */
    private JSONObject channels(JSONObject js, JSONObject answer) {
        JSONObject device = find(devices, "device_name", js.optString("device_name"), "room_name", js.optString("room_name"));
        if (device == null) {
            return fail(answer, "dev_not_found");
        }
        if (device.optJSONArray("channels") == null) {
            put(device, "channels", new JSONArray());
        }
        JSONArray channels = device.optJSONArray("channels");
        JSONObject channel = find(channels, "channel_num", js.optString("channel_num"), null, null);
        switch (js.optString("command")) {
            case "query":
                put(answer, "channels", channels.length() == 0 ? new JSONArray().put(new JSONObject()) : channels);
                return answer;
            case "add":
                channel = json("channel_name", js.optString("channel_name"), "channel_num", js.optInt("channel_num"),
                        "channel_image", js.optString("channel_image"));
                channels.put(channel);
                break;
            default:
                if (channel == null) {
                    return fail(answer, "channel_not_found");
                }
                remove(channels, channel);
        }
        for (String name : new String[] {"channel_name", "channel_num", "channel_image"}) {
            put(answer, name, channel.opt(name));
        }
        return answer;
    }

    /** The first object in array whose key equals value (and key2 value2, unless key2 is null). */
    private static JSONObject find(JSONArray array, String key, String value, String key2, String value2) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject js = array.optJSONObject(i);
            if (js != null && value.equals(js.optString(key)) && (key2 == null || value2.equals(js.optString(key2)))) {
                return js;
            }
        }
        return null;
    }

    private static void remove(JSONArray array, Object item) {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.opt(i) == item) {
                array.remove(i);
            }
        }
    }

    private static JSONObject fail(JSONObject answer, String reason) {
        put(answer, "result", "fail");
        put(answer, "reason", reason);
        return answer;
    }

    private void search() {
        byte[] data = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(data, data.length);
                udp.receive(packet);
                JSONObject js = new JSONObject(AT_Aes.getDecode(new String(data, 0, packet.getLength(), "UTF-8")));
                if ("search".equals(js.optString("msg_type"))) {
                    byte[] answer = AT_Aes.setEncode(json("msg_type", "search", "result", "success", "server_ip", "127.0.0.1",
                            "server_mac", mac, "device_type", "zigbee_coordin", "dev_uptype", 0,
                            "server_port", httpPort()).toString()).getBytes("UTF-8");
                    udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (JSONException e) {
                // not a message for a gateway
            } catch (IOException e) {
                return;
            }
        }
    }

    private void lua(HttpExchange exchange) throws IOException {
        try {
            JSONObject js = new JSONObject(AT_Aes.getDecode(new JSONObject(read(exchange)).optString("msg")));
            reply(exchange, 200, answer(js).toString());
        } catch (JSONException e) {
            reply(exchange, 400, "");
        }
    }

    private void getall(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String token = query == null ? "" : query.replaceFirst("^tok=([^&]*).*$", "$1");
        String key;
        synchronized (this) {
            key = tokenKey.get(token);
        }
        String body = read(exchange);
        try {
            JSONObject answer = key == null ? null : body.isEmpty() ? poll(token)
                    : answer(new JSONObject(AT_Aes.getDecodeByKey(new JSONObject(body).optString("msg"), key)));
            reply(exchange, answer == null ? 403 : 200, answer == null ? "" : AT_Aes.setEncodeByKey(answer.toString(), key));
        } catch (JSONException e) {
            reply(exchange, 400, "");
        }
    }

    private synchronized JSONObject poll(String token) {
        LinkedList<JSONObject> messages = held.get(token);
        long end = System.currentTimeMillis() + HOLD;
        try {
            for (long left; messages.isEmpty() && (left = end - System.currentTimeMillis()) > 0; ) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return messages.isEmpty() ? json("result", "recv_timeout") : messages.removeFirst();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
