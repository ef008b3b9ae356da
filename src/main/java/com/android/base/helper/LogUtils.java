/*
 * Thin Logcat wrapper: debug, info and log write only when a BaseApp instance exists and reports a
 * debug build, while error always writes.
 */
package com.android.base.helper;

import android.text.TextUtils;
import android.util.Log;

import com.android.base.app.BaseApp;

/**
 * Logcat output; everything but errors is written only when the app is a debug build.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    private static boolean enabled() {
        BaseApp app = BaseApp.getInstance();
        return app != null && app.isDebug();
    }

    public static void debug(Object... messages) {
        if (enabled()) {
            // Message parts are joined with single spaces, so debug("a", 1) logs "a 1".
            Log.d(TAG, TextUtils.join(" ", messages));
        }
    }

    public static void info(String message) {
        if (enabled()) {
            Log.i(TAG, message);
        }
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        if (enabled()) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
