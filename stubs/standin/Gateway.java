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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a ZigBee gateway (a device, which can't be had). On 127.0.0.1 it answers the app's
 * UDP search on its own UDP port ({@link #searchPort}: the setting gateway.search_port) and the
 * app's LAN HTTP calls on its own HTTP port ({@link #httpPort}: gateway.http_port), and it is
 * attached to the cloud server under its MAC. It answers from its own state: its management
 * password (the app sends its MD5), the Wi-Fi that it was given, the accounts that passed its
 * password check, its friends and its LAN logins.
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
 * /lua/getall). Anything else: result fail, reason unknown_command.
 * <p>
 * Cloud: a friend request (add_friend, state SendFriendReq) from an account that passed the
 * password check is accepted at once by add_friend back, which makes them friends (WeAreFriend).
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
            default:
                return fail(answer, "unknown_command");
        }
        return answer;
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
