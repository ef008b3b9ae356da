package com.android.base.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed. A runtime exception from close still propagates.
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do once closing has failed
        }
    }
}
