/*
 * Keeps keep-alive data in the "keepalive" preferences file: a status JSON string and a last-time
 * long, each written asynchronously with apply.
 */
package com.ch.bubuduo.config;

import android.content.SharedPreferences;

import com.android.base.helper.Pref;

public class KeepAliveHelper {

    public static class KeepAlivePrefs {
        static SharedPreferences getPrefs() {
            return Pref.file("keepalive");
        }

        public static void saveStatus(String json) {
            getPrefs().edit().putString("status", json).apply();
        }

        public static void saveLastTime(long time) {
            getPrefs().edit().putLong("last_time", time).apply();
        }

        /**
         * Returns -1 when no time has been saved yet.
         */
        public static long getLastTime() {
            return getPrefs().getLong("last_time", -1L);
        }

    }

}
