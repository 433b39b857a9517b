/*
 * Hashes text to a lower-case hex MD5 string.
 */
package com.xiaomi.ad.sdk.common.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private HashUtils() {
    }

    /**
     * The MD5 of the UTF-8 text in lower-case hex.
     */
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, so -1 prints as "ff" rather than a
                // sign-extended value; %02x pads 10 to "0a", giving 32 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is an unexpected failure, rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
