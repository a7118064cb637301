/*
 * Fetches a URL with a plain GET and reads a whole response stream as UTF-8 text. read is shared
 * with HttpRequest.post, and get turns any IO error into an empty string.
 */
package com.telririo.ipcam.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkUtils {

    /**
     * HTTP GET，返回应答正文；连不上或出错时返回""
     */
    public static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts of 5 s for connecting and for reading, half of what HttpRequest uses.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            return read(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 读完应答正文（UTF-8）并关闭输入流
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 only at the end of the stream. Each chunk of up to 1024 bytes is
        // appended in order.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        // Decoding the whole buffer at once means a multi-byte UTF-8 character that was split
        // across two 1024-byte reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
