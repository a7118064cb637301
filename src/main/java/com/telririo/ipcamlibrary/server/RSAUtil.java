package com.telririo.ipcamlibrary.server;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the cloud server's public key, for the login port (see HttpUtils2.sendRSADataWithPNLogin).
 */
public class RSAUtil {
    /**
     * The server's public key, X.509 (SubjectPublicKeyInfo), Base64.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyrNISh3Tx7fSn+Hi0w6ZcaTkA8xIS4BJ+gLijxzJcle/ibjrkmEckk629w7lwGy1i2PTd+WQ9tsg8kQLsUa+uSVfq1lkJrBPaP1pBf5c7aaPCaOo4vhtQgFIMxbGzxgrhwEQBV0oEM3WLsLl+XA0RYIIoBvwde+t7NXD7aF8bRDxOce9JykE4E4JzUhKnQhe4f0xdmvQKFAZk0YnQwlsL+LRHGHb4siv8yj9IS1kNvymlX+38e9cKw4IetBstwWGSVONXU9iuRvb6/HYJoYQwtOfPD9ssYhlb16ucRYZxVgtoZgESAJgGImM/haXFt3cXEj9lxKniOL4yeVMqOZ7BwIDAQAB";

    /**
     * RSA/ECB/PKCS1Padding. Data longer than one block (the key's size in bytes less 11) is cut
     * into blocks, and their encrypted blocks are joined in order. Gives null on failure.
     */
    public static byte[] encryptData(byte[] data) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int block = key.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            LogUitl.d("encryptData " + e.getMessage());
            return null;
        }
    }
}
