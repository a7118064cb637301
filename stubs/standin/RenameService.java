// Stand-in for the vendor's rename service (described below the imports).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's rename service (the vendor's web server, which can't be had), where
 * EditGatewayActivity posts a gateway's new name. It listens on 127.0.0.1 at a free port
 * ({@link #url}: the setting gateway.rename_url). POST, form fields server_mac, device_name and uid:
 * it keeps the name under the MAC and answers {"status":1,"msg":"修改成功"}; a field left empty is
 * answered {"status":0,"msg":"参数错误"}.
 */
public class RenameService {
    private final HttpServer http;
    private final Map<String, String> names = new HashMap<>();

    public RenameService() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/changeDeviceName.php", this::rename);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/changeDeviceName.php";
    }

    /** The name last given to the gateway mac, null if none. */
    public synchronized String name(String mac) {
        return names.get(mac);
    }

    private void rename(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length < 2 ? "" : URLDecoder.decode(pair[1], "UTF-8"));
        }
        JSONObject answer = new JSONObject();
        try {
            String mac = form.getOrDefault("server_mac", ""), name = form.getOrDefault("device_name", ""), uid = form.getOrDefault("uid", "");
            if (mac.isEmpty() || name.isEmpty() || uid.isEmpty()) {
                answer.put("status", 0).put("msg", "参数错误");
            } else {
                synchronized (this) {
                    names.put(mac, name);
                }
                answer.put("status", 1).put("msg", "修改成功");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
