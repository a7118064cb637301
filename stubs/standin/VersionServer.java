// Stand-in for the firmware version server (described below the imports).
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
 * Stand-in for the firmware version server (the maker's server, which can't be had). Plain: it
 * listens on 127.0.0.1 at a free port ({@link #url}, for the setting firmware.version_url) and
 * answers GET ?devicetype=T&amp;devicemodel=V (V: the firmware version that the device runs) from
 * the one release that it holds for each device type: {"result":"success"} with the release's
 * version, versiondesc, filesize, versionurl and md5sum while the device runs another version, else
 * {"result":"failed"} with a reason.
 */
public class VersionServer {
    private final HttpServer http;
    private final Map<String, JSONObject> releases = new HashMap<>();

    public VersionServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/getversion", this::answer);
        http.start();
    }

    /** Where devices ask. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/getversion";
    }

    /** Puts out a release for the device type (version, versiondesc, filesize, versionurl, md5sum). */
    public synchronized void release(String devicetype, JSONObject release) {
        releases.put(devicetype, release);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        JSONObject answer;
        try {
            synchronized (this) {
                JSONObject release = releases.get(query.get("devicetype"));
                if (release == null) {
                    answer = new JSONObject().put("result", "failed").put("reason", "没有该设备的固件");
                } else if (release.optString("version").equals(query.get("devicemodel"))) {
                    answer = new JSONObject().put("result", "failed").put("reason", "已是最新版本");
                } else {
                    answer = new JSONObject(release.toString()).put("result", "success");
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
