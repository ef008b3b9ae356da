package com.meltezo.pushsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push library entry: remembers which receiver the app's messages go to and which user this device
 * is bound to.
 */
public class PushManager {

    private static final String PREFS = "meltezo_push";

    /**
     * Remembers the app's HPushMessageReceiver subclass, by package and class name.
     */
    public static void initPush(Context context, String packageName, String receiverClassName) {
        // apply writes to disk in the background. A later read of the same file in this process
        // sees the new values at once.
        prefs(context).edit()
                .putString("package_name", packageName)
                .putString("receiver_class", receiverClassName)
                .apply();
    }

    /**
     * Binds this device to userId for the given app version.
     */
    public static void bindAll(Context context, String userId, String appVersion) {
        // A later call replaces both values, so only the last user and version are kept.
        prefs(context).edit()
                .putString("user_id", userId)
                .putString("app_version", appVersion)
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
