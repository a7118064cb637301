package com.telririo.ipcamlibrary.aes;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the camera's and gateway's messages: text in, text out. A message is encrypted with
 * AES/ECB/PKCS5Padding and carried as Base64 text without line breaks; the AES-128 key is the MD5
 * of the key text's UTF-8 bytes. setEncode, getDecode and setEncodeWithZigBee (the UDP messages
 * and the gateway's "private" messages) use the key this class holds; setEncodeByKey and
 * getDecodeByKey take the key from the caller (the server's dynamic password, a device id). Any
 * failure, a null key included, gives "".
 */
public class AT_Aes {
    private static final String KEY = "AtIpcamUdpAesKey";

    public static String setEncode(String text) {
        return setEncodeByKey(text, KEY);
    }

    public static String getDecode(String text) {
        return getDecodeByKey(text, KEY);
    }

    public static String setEncodeWithZigBee(String text) {
        return setEncodeByKey(text, KEY);
    }

    public static String setEncodeByKey(String text, String key) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDecodeByKey(String text, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text.trim(), Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
        return cipher;
    }
}
