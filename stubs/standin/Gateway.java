package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telririo.ipcam.utils.MD5Util;
import com.telririo.ipcamlibrary.aes.AT_Aes;

import java.io.IOException;
import java.io.OutputStream;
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
 * their state and TV favourites, scenes), the scenes started and the security mode.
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
 * device with "studied":false, dev_not_found for none); device_state_info query (by dev_mac_addr
 * and dev_key: its dev_state); tv_channel_collect query, add and delete (a device's "channels"; an
 * empty list is answered as [{}]); security_mode_change modify. Anything else: result fail,
 * reason unknown_command.
 * <p>
 * Cloud: a friend request (add_friend, state SendFriendReq) from an account that passed the
 * password check is accepted at once by add_friend back, which makes them friends (WeAreFriend).
 * A command relayed by send_msg is answered the same way, by send_msg back to its sender.
 */
public class Gateway implements CloudServer.Device {
    private static final long HOLD = 30000;

    public final String mac;
    private final CloudServer cloud;
    private final DatagramSocket udp;
    private final HttpServer http;
    private final String password;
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
            case "device_manager:query":
                put(answer, "devices", devices);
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
                break;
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
        if (device == null || !device.optBoolean("studied", true)) {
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
                for (int i = channels.length() - 1; i >= 0; i--) {
                    if (channels.opt(i) == channel) {
                        channels.remove(i);
                    }
                }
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

    private static JSONObject json(Object... keysAndValues) {
        JSONObject js = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(js, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return js;
    }

    private static void put(JSONObject js, String name, Object value) {
        try {
            js.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
