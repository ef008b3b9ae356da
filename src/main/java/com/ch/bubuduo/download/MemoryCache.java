/*
 * Process-wide map singleton, created lazily when getInstance first loads the holder class; clear
 * empties it, and the map has no locking.
 */
package com.ch.bubuduo.download;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {

    public static MemoryCache getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final MemoryCache INSTANCE = new MemoryCache();
    }

    private MemoryCache() {
    }

    private Map<String, Object> entries = new HashMap<>();

    public void clear() {
        entries.clear();
    }
}
