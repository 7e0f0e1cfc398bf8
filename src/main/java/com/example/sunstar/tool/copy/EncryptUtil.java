/*
 * Hashes a device's IMEI with MD5 and writes the digest as hex text, to use as the BLE root key.
 */
package com.example.sunstar.tool.copy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the BLE root key of a device from its IMEI.
 */
public class EncryptUtil {
    /** Returns the MD5 of the IMEI as 32 lower-case hex digits; never null. */
    public static String encryptBLE(String imei) {
        StringBuilder key = new StringBuilder();
        try {
            // String.valueOf turns a null IMEI into the text "null", which is hashed like any
            // other; getBytes uses the platform's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(imei).getBytes());
            for (byte b : digest) {
                // Masking gives 0 to 255, so every byte prints as two digits: 10 gives "0a" and -1
                // gives "ff".
                key.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the builder stays empty and "" is returned.
            e.printStackTrace();
        }
        return key.toString();
    }
}
