/*
 * Turns a string into a storage key: the lowercase hex MD5 of the string's default-charset bytes,
 * or its decimal hashCode if MD5 is unavailable.
 */
package com.cynefen.slideshow.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    /**
     * 一个存储的Key
     *
     * @param string
     * @return the key
     */
    public static String hashKeyForExternal(String string) {
        String cacheKey;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(string.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(string.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes from being sign-extended, so each value is 0
            // to 255.
            String temp = Integer.toHexString(0xFF & b);
            // Single digits are zero-padded so that byte 0x0A becomes "0a", which keeps every MD5
            // key at 32 characters.
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            sb.append(temp);
        }
        return sb.toString();
    }
}
