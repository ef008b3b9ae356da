/*
 * Static device checks that each query the system through the BaseApp application context, with
 * nothing cached. They cover the notification setting, installed packages, the step counter
 * sensor, a preference flag and the current thread. The class also loads bitmaps from assets.
 */
package com.android.base.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;

import com.android.base.app.BaseApp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Checks on the device and the installed apps, and asset loading.
 */
public class LoginHelper {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(BaseApp.getContext()).areNotificationsEnabled();
    }

    public static boolean isInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for an absent package, which becomes false.
        try {
            BaseApp.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWechatInstalled() {
        return isInstalled(WECHAT_PACKAGE);
    }

    public static boolean isQqInstalled() {
        return isInstalled(QQ_PACKAGE);
    }

    public static boolean isStepSensorAvailable() {
        SensorManager manager = (SensorManager) BaseApp.getContext().getSystemService(Context.SENSOR_SERVICE);
        // Both a missing sensor service and the lack of a step counter sensor give false.
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
    }

    /**
     * True when the preference flag of this key is set.
     */
    public static boolean isSet(String key) {
        return Pref.getBoolean(key, false);
    }

    public static boolean isMainThread() {
        // A thread without a Looper has a null myLooper(), so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Decodes a bitmap from the app's assets, or null when the asset is missing.
     */
    public static Bitmap loadBitmap(String assetPath) {
        // try-with-resources closes the asset stream; besides a missing asset, decodeStream also
        // yields null when the data cannot be decoded.
        try (InputStream in = BaseApp.getContext().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
