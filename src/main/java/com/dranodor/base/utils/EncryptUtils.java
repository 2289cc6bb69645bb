/*
 * Hashes the string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 hexadecimal
 * characters, treating null like an empty string.
 */
package com.dranodor.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class EncryptUtils {

    /**
     * MD5 摘要，返回大写十六进制串（调用方再转小写）；null 当作空串
     */
    public static String encryptMD5ToString(String data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // "%02X" on b & 0xff keeps the leading zero and avoids sign extension, so byte 0x0A
            // becomes "0A", not "A".
            for (byte b : md5) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
