package com.ch.bubuduo.config;

import com.android.base.crypto.hash.HashUtils;

/**
 * Request signing. Signatures are lower-case hex MD5 over the package name followed by the signed values.
 */
public class SecretCodec {
    private static final String KEY = "com.ch.bubuduo";

    /**
     * The "base-key" header: {@code <epoch seconds>.<HashUtils.hash(KEY + epoch seconds)>}.
     */
    public static String buildSignedToken() {
        // Whole seconds since the epoch, e.g. 1234567890123 ms gives "1234567890".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return time + "." + HashUtils.hash(KEY + time);
    }

    /**
     * The "sign" of a version check: {@code HashUtils.hash(KEY + rnd + appVersion)}.
     */
    public static String deriveToken(String rnd, String appVersion) {
        // The parts are joined with no separator, so "1" + "23" and "12" + "3" sign the same.
        return HashUtils.hash(KEY + rnd + appVersion);
    }
}
