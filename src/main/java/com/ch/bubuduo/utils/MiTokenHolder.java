package com.ch.bubuduo.utils;

/**
 * The Xiaomi token sent with third-party ad requests, when one is known.
 */
public class MiTokenHolder {
    /**
     * Null until some caller sets it; read and written without synchronization.
     */
    public static String token;
}
