/*
 * Makes the lowercase hex MD5 used to sign requests. Failures are rethrown unchecked, so a null
 * text throws a RuntimeException.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import java.security.MessageDigest;

/**
 * 签名工具
 */
public class EncryptUtils {

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, so the 16-byte digest always gives 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
