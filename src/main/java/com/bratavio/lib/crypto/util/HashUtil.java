package com.bratavio.lib.crypto.util;

import java.security.MessageDigest;

/**
 * Message digests of text.
 */
public class HashUtil {

    /**
     * The digest of the text's bytes in the given charset, as lower-case hex. Returns null when
     * the charset or the algorithm is not available.
     */
    public static String digestString(String text, String charsetName, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(text.getBytes(charsetName));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
