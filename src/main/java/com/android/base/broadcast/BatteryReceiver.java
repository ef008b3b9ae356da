/*
 * Turns each battery broadcast into a whole percentage held in a static field, which keeps its
 * last value between broadcasts.
 */
package com.android.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the last battery level (percent) from ACTION_BATTERY_CHANGED.
 */
public class BatteryReceiver extends BroadcastReceiver {

    public static int batteryLevel;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            // Level 45 of scale 50 gives 90; a missing level (-1) or a zero scale leaves the
            // previous value.
            batteryLevel = level * 100 / scale;
        }
    }
}
