/*
 * Sends a form-encoded POST and returns the response body as text, leaving the reading of the body
 * to NetWorkUtils.read. Every failure is logged and turned into an empty string.
 */
package com.telririo.ipcam.network;

import android.util.Log;

import com.telririo.ipcam.utils.NetWorkUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds, so each phase gives
     * up after about 10 s.
     */
    private static final int TIMEOUT = 10000;

    /**
     * 以表单(application/x-www-form-urlencoded)POST参数
     *
     * @param url    地址
     * @param params 参数
     * @return 应答的内容，失败时为""
     */
    public static String post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // Builds the key=value pairs joined by '&', with each side URL-encoded as UTF-8. For
            // example, {a:"x y", b:null} gives a=x+y&b=, and the pair order follows the map's
            // iteration order.
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                form.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // setDoOutput must come before getOutputStream, which otherwise throws instead of
            // opening a body stream.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for 4xx and 5xx statuses, so error responses also end in the
            // catch and give "".
            return NetWorkUtils.read(conn.getInputStream());
        } catch (Exception e) {
            Log.e("HttpRequest", "post " + url + " " + e);
            return "";
        } finally {
            if (conn != null) {
                // Runs on both the success path and the failure path, so the connection is
                // released either way.
                conn.disconnect();
            }
        }
    }
}
