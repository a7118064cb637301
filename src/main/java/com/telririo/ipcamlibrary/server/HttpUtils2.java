package com.telririo.ipcamlibrary.server;

import com.telririo.ipcamlibrary.aes.AT_Aes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

/**
 * HTTP to the gateway (LAN) and to the cloud server (PN). A call with a body POSTs it as text; one
 * without GETs the URL. Each gives back the answer's body as plain JSON text, decoded with
 * AT_Aes.getDecodeByKey where the caller gives a key, and "" on failure (no answer, an HTTP status
 * other than 200, a body that doesn't decode). A long poll (sendBackCallGet, sendBackCallGetInPN)
 * gives "timeout" when the server holds it past LONG_POLL_TIMEOUT or answers {"result":"recv_timeout"}.
 */
public class HttpUtils2 {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    private static final int LONG_POLL_TIMEOUT = 60000;

    /** LAN: the gateway's "private" messages; its answer is plain JSON. */
    public static String sendPostData(String url, String json) {
        return send(url, json, null, false);
    }

    /** LAN: the gateway's "dynamic" messages to its getall URL; the answer is AES text by key. */
    public static String sendGetData(String url, String json, String key) {
        return send(url, json, key, false);
    }

    /** LAN: the gateway's long poll. */
    public static String sendBackCallGet(String url, String key) {
        return send(url, null, key, true);
    }

    /** PN: the cloud server's long poll for the token in the URL. */
    public static String sendBackCallGetInPN(String url, String key) {
        return send(url, null, key, true);
    }

    /** PN: Base64 of RSA-encrypted JSON to the login port; the answer is plain JSON. */
    public static String sendRSADataWithPNLogin(String url, String data) {
        return send(url, data, null, false);
    }

    /** PN: AES text by key to the server; the answer is AES text by the same key. */
    public static String sendPostDataWithPN(String url, String data, String key) {
        return send(url, data, key, false);
    }

    private static String send(String url, String body, String key, boolean longPoll) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(longPoll ? LONG_POLL_TIMEOUT : READ_TIMEOUT);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            String text = answer.toString("UTF-8");
            if (key != null) {
                text = AT_Aes.getDecodeByKey(text, key);
            }
            if (longPoll && !text.isEmpty() && "recv_timeout".equals(new JSONObject(text).optString("result"))) {
                return "timeout";
            }
            return text;
        } catch (SocketTimeoutException e) {
            return longPoll ? "timeout" : "";
        } catch (Exception e) {
            LogUitl.d("http " + url + " " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
