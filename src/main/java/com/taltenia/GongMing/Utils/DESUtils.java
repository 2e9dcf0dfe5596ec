/*
 * Wraps javax.crypto DES in ECB mode with PKCS5 padding. Both directions build the key from the
 * UTF-8 bytes of key. encrypt returns Base64 without line breaks and decrypt expects the same.
 * Either one returns null on null input, or logs and returns null on any failure.
 */
package com.taltenia.GongMing.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密：密文为 Base64 文本。密钥取 key 的前 8 个字节（key 至少 8 个字节）。
 */
public class DESUtils {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private static SecretKey secretKey(String key) throws Exception {
        // DESKeySpec throws when fewer than 8 bytes are given, which the callers' catch blocks
        // turn into null.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        return SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
    }

    /**
     * 加密失败或 data 为 null 时返回 null
     */
    public static String encrypt(String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
            // PKCS5 padding always adds 1 to 8 bytes, so 5 bytes of text give one 8-byte block and
            // exactly 8 bytes give two.
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("DESUtils", "encrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * data 不是用同一密钥加密的 Base64 文本时返回 null
     */
    public static String decrypt(String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // turns that into null too.
            byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e("DESUtils", "decrypt failed: " + e.getMessage());
            return null;
        }
    }
}
