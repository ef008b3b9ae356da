package com.ch.bubuduo.config;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Battery-optimisation state of this app.
 */
public class BatteryHelper {

    /**
     * True when the system exempts this app from battery optimisation (always false before
     * Android 6, where the setting does not exist).
     */
    public static boolean isIgnoringOptimizations(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // getSystemService can return null, hence the check below. The exemption is asked for this
        // app's own package.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
