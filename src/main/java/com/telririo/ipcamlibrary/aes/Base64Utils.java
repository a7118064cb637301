package com.telririo.ipcamlibrary.aes;

import android.util.Base64;

/**
 * Base64 text without line breaks, as the server reads it in a request body.
 */
public class Base64Utils {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
