package com.android.base.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.android.base.broadcast.BatteryReceiver;
import com.android.base.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base Application: keeps the running instance, initialises the library and hands the app its hooks.
 */
public abstract class BaseApp extends Application {

    private static BaseApp instance;
    private static boolean released;
    private boolean initializing;
    private final List<ActivityLifecycleCallbacks> initCallbacks = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here as well as in onCreate, so getContext() already answers while content providers
        // start, which happens between attachBaseContext and onCreate.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A new process starts unreleased, so initAgain does nothing until release() has run.
        released = false;
        // The device fields are filled before setupServer and onInit run.
        DeviceInfo.init(this);
        registerReceiver(new BatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        setupServer();
        init();
    }

    private void init() {
        initializing = true;
        onInit();
        initializing = false;
    }

    /**
     * A callback that onInit registers again replaces the one of its class that an earlier onInit
     * registered, so that running onInit again does not double it.
     */
    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (initializing) {
            // Removal goes through the iterator so the loop can drop entries while it walks the
            // list. Classes must match exactly, so a subclass of a tracked callback is not
            // replaced.
            for (Iterator<ActivityLifecycleCallbacks> it = initCallbacks.iterator(); it.hasNext(); ) {
                ActivityLifecycleCallbacks registered = it.next();
                if (registered.getClass() == callback.getClass()) {
                    unregisterActivityLifecycleCallbacks(registered);
                    it.remove();
                }
            }
            initCallbacks.add(callback);
        }
        // Every callback reaches the framework; only those registered while onInit runs are
        // tracked for replacement.
        super.registerActivityLifecycleCallbacks(callback);
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public static BaseApp instance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Lets the app drop what onInit set up.
     */
    public static void release() {
        if (instance != null) {
            instance.onRelease();
            // Set only after onRelease returns, so initAgain reruns onInit only after a finished
            // release.
            released = true;
        }
    }

    /**
     * Runs onInit() again when the app was released, so that an activity created later in the same
     * process finds what onInit sets up.
     */
    public static void initAgain() {
        // Without an earlier release this does nothing, so creating each activity does not rerun
        // onInit.
        if (instance != null && released) {
            released = false;
            instance.init();
        }
    }

    /**
     * True when the user has restricted this app's background work (Android 9 and later).
     */
    public static boolean isBackgroundRestricted() {
        // The query exists only from Android 9, so earlier versions and a missing instance answer
        // false.
        if (instance == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        ActivityManager manager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isBackgroundRestricted();
    }

    /**
     * The WeChat app id the server exchanges login codes against: the app's key.
     */
    public String getWechatId() {
        return appKey();
    }

    protected abstract void setupServer();

    protected abstract void onInit();

    public abstract String appPackage();

    public abstract boolean isDebug();

    public abstract String appKey();

    public abstract String productId();

    protected abstract void onRelease();
}
