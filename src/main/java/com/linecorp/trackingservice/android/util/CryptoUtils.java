/*
 * Turns a string into its MD5 hash as 32 lowercase hex digits.
 */
package com.linecorp.trackingservice.android.util;

import java.security.MessageDigest;

public class CryptoUtils {

    public static String md5(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src.getBytes());
            byte[] bytes = md.digest();

            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking gives 0-255, and the padding keeps two digits per byte, so 10 becomes
                // "0a".
                String hex = Integer.toHexString(b & 0xff);
                while (hex.length() < 2) hex = "0" + hex;
                builder.append(hex);
            }
            return builder.toString();
        } catch (Exception ignored) { }

        // Reached for a null input or when no MD5 provider exists.
        return null;
    }

}
