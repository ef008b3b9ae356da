package com.ch.bubuduo.config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing. Signatures are lower-case hex MD5 over the package name followed by the signed values.
 */
public class SecretCodec {
    private static final String KEY = "com.ch.bubuduo";

    /**
     * The "base-key" header: {@code <epoch seconds>.<md5(KEY + epoch seconds)>}.
     */
    public static String buildSignedToken() {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return time + "." + md5(KEY + time);
    }

    /**
     * The "sign" of a version check: {@code md5(KEY + rnd + appVersion)}.
     */
    public static String deriveToken(String rnd, String appVersion) {
        return md5(KEY + rnd + appVersion);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
