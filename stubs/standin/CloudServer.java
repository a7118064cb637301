// Stand-in for the cloud server (described below the imports).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telririo.ipcamlibrary.aes.AT_Aes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud server (a server that commands other machines, which can't be had). It
 * listens on 127.0.0.1 at a free port, sets the setting cloud.server to that host:port, and answers
 * what the app sends from its own state: accounts (name and password), friendships,
 * friend requests not yet answered, and the messages held for each login.
 * <ul>
 * <li>POST /secureport, RSA (RSAUtil's public key; the private key is below):
 * get_dynamic_passwd issues a dynamic password K; login_nopasswd gives a token to a known account
 * (the password is not checked), else username_not_found.</li>
 * <li>POST /postmsg, AES text with one of the issued K (the answer in the same K); a message with a
 * token acts for the token's account: register, set_dev_id, get_allfriend and get_unhandle_friend
 * ({"usr":[{"friend":id}]}), add_friend, del_friend, send_msg (relayed between friends only).</li>
 * <li>GET /getmsg?token=T: holds up to HOLD ms for a message held for T, else recv_timeout.</li>
 * </ul>
 * add_friend from A to B: if B has asked A, they become friends: A is answered state WeAreFriend
 * (to_username B) and B is told WeAreFriend (to_username A); else the request is kept and B is
 * told state SendFriendReq (from_username A), and A is answered WeAreFriend if B befriended A while
 * it was told (an attached device that accepts at once), else result success.
 * <p>
 * Stand-in devices: {@link #attach} puts a device (a camera by uuid, a gateway by MAC) online as an
 * account under its id. What the server sends that id (add_friend requests and answers, del_friend,
 * send_msg relayed from a phone with from_username) is handed to its {@link Device#receive} at once,
 * on the sender's thread and under the server's lock. The device sends with {@link #command} (the
 * same commands and answers as /postmsg, e.g. add_friend to an account that bound it, send_msg with
 * to_username and msg to answer a phone) and {@link #pushToFriends} (e.g. an ipcam_alarm), which
 * sends {"cmd":"send_msg","from_username":id,"msg":message} to each of its friends.
 */
public class CloudServer {
    /** An in-process stand-in device attached under its id. */
    public interface Device {
        void receive(JSONObject message);
    }

    private static final long HOLD = 30000;
    /** The private key matching RSAUtil's public key, PKCS#8, Base64. */
    private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDKs0hKHdPHt9Kf4eLTDplxpOQDzEhLgEn6AuKPHMlyV7+JuOuSYRySTrb3DuXAbLWLY9N35ZD22yDyRAuxRr65JV+rWWQmsE9o/WkF/lztpo8Jo6ji+G1CAUgzFsbPGCuHARAFXSgQzdYuwuX5cDRFggigG/B1763s1cPtoXxtEPE5x70nKQTgTgnNSEqdCF7h/TF2a9AoUBmTRidDCWwv4tEcYdviyK/zKP0hLWQ2/KaVf7fx71wrDgh60Gy3BYZJU41dT2K5G9vr8dgmhhDC0588P2yxiGVvXq5xFhnFWC2hmARIAmAYiYz+FpcW3dxcSP2XEqeI4vjJ5Uyo5nsHAgMBAAECggEAZKd9RKymDv01noYdS//qa1fdkBM/bRqB4Z/QIA/D6r8vEjUc6X3GodJroagop5Jz3glOp7F7+FEc/aCTi87dA3RPGvfTNzEC5dg8cCj8vVghnEBEK50AKDAZyaDMTWcrqij5ayh0rk+ARY0rhN9WXZOyM8tb7zx7CemmlthDQKawVI4OG0lKpKlNOM1VqhMhvlP7q7gOndNCBgPvSvbFHcrHR8guWeR/hWdoBC2Xo9MNhhRIIc2cxri2oA1gSDHcWQxHLJO38GZfpOdKaQfwKGJ0X1ByGxGhjQXbIWuH4iTXi6ZczmnyQauBnNeZP7IR3bLcmH2mqn7uGcWkC0Ns6QKBgQDoAbPjDaWt/j8bcr10sn+Lwy9pRRL8g/6G3+HBI5U4XJvS1mqhWa8BVDVsi0wOUIPDyLOKCc4J8tCFlt4qHNqaKM7YPAl61SfGJCfkDe78iYN0WJ4gt4UrqkLNeJIR0T1p8aBQ6kC2OeGjOhCjn4loTit7gO6Lvb+CtMD9tWMqLwKBgQDfqbRfUHnxi2oTcmSN102Ab92AxKvDbyCH/Q6vK8awVolroqfgF1JtUZ0RCQAHGGwbsVFfFzluWOfS6MKzhRKjczuHVj8HzK6k5kCDaU70WMIYMUzjFwWhwCxop/FkJ3dlx0bEIJnlyIGJ5S2t9td1tHjTqYMXEY7HHNtbXnv+qQKBgQCLE2o4M5gbwwslcxSq/c2DhI/JNQT6pk1PoKl908zBqpImQy5MZqyHyWj1FlOTSSSTmp41o0cFo67oRdYLvJw2STwlV2f/YAOlvUrEZK3caLqKZgz0Y87KrBe7gAlf8OQ1vAh0ONht5CikZkxPKXV/N0zNji5xSl+hBKWj8LXvNQKBgFyoI08xObN1PBaeV0XjofnJXgwQbc/i46kyjrjG++Lllrx+f+l3/+/F1bnO7rIBzheS19D7ABHUxwU65B4WzOflvw2MD0Sd6OPrd2J5Z/oWIyJ+mgmh6fVedYdNu9Tv/Kiva4OotdjZvcBwrwHYtt3OTBfzq5kM7wdRzxYFCH0xAoGBAIlVux9VigHbQW6BxdOeWj2aT2fh5Uk+Xerm8aRKc7dvVjXAdQH3rVcTPkeabNJqThY6TvqfO8iv6NTMdQbkQ9thBuFSap2ipd2IQ4dLVW4qbd30RZm/ZSHMl8W03lJvBmyqIs2nlLjgw+entDWIbI6fQ9RIoYzH/6eMgTOEYm25";

    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloud-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** For each id, those who asked it to be friends and wait for its answer. */
    private final Map<String, Set<String>> requests = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final List<String> keys = new ArrayList<>();
    private final Map<String, String> tokenUser = new HashMap<>();
    private final Map<String, String> tokenKey = new HashMap<>();
    private final Map<String, LinkedList<JSONObject>> held = new HashMap<>();
    /** Messages for an account that has no login yet; its next login gets them. */
    private final Map<String, LinkedList<JSONObject>> waiting = new HashMap<>();
    private final Set<String> asking = new HashSet<>();
    private boolean closed;

    public CloudServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/secureport", this::secure);
        http.createContext("/postmsg", this::postmsg);
        http.createContext("/getmsg", this::getmsg);
        http.setExecutor(threads);
        http.start();
        System.setProperty("cloud.server", "127.0.0.1:" + http.getAddress().getPort());
    }

    public void stop() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        http.stop(0);
        threads.shutdownNow();
    }

    public synchronized void addAccount(String username, String password) {
        accounts.put(username, password);
    }

    /** The account's password, null if there is no such account. */
    public synchronized String password(String username) {
        return accounts.get(username);
    }

    public synchronized void befriend(String a, String b) {
        set(friends, a).add(b);
        set(friends, b).add(a);
    }

    public synchronized boolean areFriends(String a, String b) {
        return set(friends, a).contains(b);
    }

    public synchronized void attach(String id, Device device) {
        if (!accounts.containsKey(id)) {
            accounts.put(id, "");
        }
        devices.put(id, device);
    }

    public synchronized void pushToFriends(String from, JSONObject message) {
        for (String friend : new ArrayList<>(set(friends, from))) {
            tell(friend, json("cmd", "send_msg", "from_username", from, "to_username", friend, "msg", message));
        }
    }

    /** Runs a command sent by the account from (null: not logged in) and gives the answer. */
    public synchronized JSONObject command(String from, JSONObject js) {
        String cmd = js.optString("cmd");
        String to = js.optString("to_username");
        JSONObject answer = json("cmd", cmd, "result", "success");
        if ("register".equals(cmd)) {
            String username = js.optString("from_username");
            if (accounts.containsKey(username)) {
                return json("cmd", cmd, "result", "username_exist");
            }
            accounts.put(username, js.optString("password"));
        } else if (from == null || !accounts.containsKey(from)) {
            return json("cmd", cmd, "result", "not_login");
        } else if ("get_allfriend".equals(cmd) || "get_unhandle_friend".equals(cmd)) {
            JSONArray usr = new JSONArray();
            for (String id : set("get_allfriend".equals(cmd) ? friends : requests, from)) {
                usr.put(json("friend", id));
            }
            put(answer, "usr", usr);
        } else if ("add_friend".equals(cmd)) {
            put(answer, "to_username", to);
            if (!areFriends(from, to) && set(requests, from).remove(to)) {
                befriend(from, to);
                if (!asking.contains(to)) {
                    tell(to, json("cmd", cmd, "state", "WeAreFriend", "from_username", from, "to_username", from));
                }
            } else if (!areFriends(from, to) && accounts.containsKey(to)) {
                set(requests, to).add(from);
                asking.add(from);
                try {
                    tell(to, json("cmd", cmd, "state", "SendFriendReq", "from_username", from, "to_username", to,
                            "friend_name", js.optString("friend_name", from)));
                } finally {
                    asking.remove(from);
                }
            } else if (!accounts.containsKey(to)) {
                put(answer, "result", "username_not_found");
            }
            if (areFriends(from, to)) {
                put(answer, "state", "WeAreFriend");
            }
        } else if ("del_friend".equals(cmd)) {
            set(friends, from).remove(to);
            set(friends, to).remove(from);
            tell(to, json("cmd", cmd, "from_username", from, "to_username", to));
        } else if ("send_msg".equals(cmd)) {
            if (!areFriends(from, to)) {
                return json("cmd", cmd, "result", "not_friend");
            }
            JSONObject message = json("cmd", cmd, "from_username", from, "to_username", to, "msg", js.opt("msg"));
            put(message, "subject", js.opt("subject"));
            tell(to, message);
        } else if (!"set_dev_id".equals(cmd)) {
            put(answer, "result", "unknown_cmd");
        }
        return answer;
    }

    private void secure(HttpExchange exchange) throws IOException {
        try {
            RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = Base64.getMimeDecoder().decode(read(exchange));
            int block = key.getModulus().bitLength() / 8;
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                plain.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            JSONObject js = new JSONObject(plain.toString("UTF-8"));
            String cmd = js.optString("cmd");
            JSONObject answer;
            synchronized (this) {
                if ("get_dynamic_passwd".equals(cmd)) {
                    String dynamic = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    keys.add(dynamic);
                    answer = json("cmd", cmd, "result", "success", "dynamic_passwd", dynamic);
                } else if (!"login_nopasswd".equals(cmd)) {
                    answer = json("cmd", cmd, "result", "unknown_cmd");
                } else if (!accounts.containsKey(js.optString("from_username"))) {
                    answer = json("cmd", cmd, "result", "username_not_found");
                } else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    String username = js.optString("from_username");
                    tokenUser.put(token, username);
                    // until a message with the token shows its key, the key issued last
                    tokenKey.put(token, keys.isEmpty() ? null : keys.get(keys.size() - 1));
                    LinkedList<JSONObject> messages = waiting.remove(username);
                    held.put(token, messages == null ? new LinkedList<JSONObject>() : messages);
                    answer = json("cmd", cmd, "result", "success", "token", token);
                }
            }
            reply(exchange, 200, answer.toString());
        } catch (Exception e) {
            reply(exchange, 400, "");
        }
    }

    private void postmsg(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        String key = null;
        String from = null;
        JSONObject js = null;
        synchronized (this) {
            for (int i = keys.size() - 1; i >= 0 && js == null; i--) {
                try {
                    js = new JSONObject(AT_Aes.getDecodeByKey(body, keys.get(i)));
                    key = keys.get(i);
                } catch (JSONException e) {
                    js = null;
                }
            }
            if (js != null && tokenUser.containsKey(js.optString("token"))) {
                tokenKey.put(js.optString("token"), key);
                from = tokenUser.get(js.optString("token"));
            }
        }
        if (js == null) {
            reply(exchange, 400, "");
            return;
        }
        JSONObject answer = command(from, js);
        reply(exchange, 200, AT_Aes.setEncodeByKey(answer.toString(), key));
    }

    private void getmsg(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String token = query == null ? "" : query.replaceFirst("^token=", "");
        JSONObject message;
        String key;
        synchronized (this) {
            LinkedList<JSONObject> messages = held.get(token);
            if (messages == null) {
                reply(exchange, 403, "");
                return;
            }
            long end = System.currentTimeMillis() + HOLD;
            try {
                for (long left; messages.isEmpty() && !closed && (left = end - System.currentTimeMillis()) > 0; ) {
                    wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            message = messages.isEmpty() ? json("cmd", "getmsg", "result", "recv_timeout") : messages.removeFirst();
            key = tokenKey.get(token);
        }
        reply(exchange, 200, AT_Aes.setEncodeByKey(message.toString(), key));
    }

    /** Hands a message to the device attached as id, else holds it for each login of id. */
    private void tell(String id, JSONObject message) {
        Device device = devices.get(id);
        if (device != null) {
            device.receive(message);
            return;
        }
        boolean loggedIn = false;
        for (Map.Entry<String, String> login : tokenUser.entrySet()) {
            if (login.getValue().equals(id)) {
                held.get(login.getKey()).add(message);
                loggedIn = true;
            }
        }
        if (!loggedIn) {
            waiting.computeIfAbsent(id, k -> new LinkedList<JSONObject>()).add(message);
        }
        notifyAll();
    }

    private static Set<String> set(Map<String, Set<String>> map, String id) {
        return map.computeIfAbsent(id, k -> new HashSet<String>());
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject js = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(js, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return js;
    }

    static void put(JSONObject js, String name, Object value) {
        try {
            js.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
