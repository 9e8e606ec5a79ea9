/*
 * digest encodes the text in the given charset before hashing; an unknown charset throws.
 */
package com.briteria.wink.util;

import java.security.MessageDigest;

/**
 * MD5 digests of text, written as lower-case hex.
 */
public class HashUtils {

    public static byte[] digest(String text, String charset) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift keeps a negative byte correct: -1 (0xff) gives the two
            // digits "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
