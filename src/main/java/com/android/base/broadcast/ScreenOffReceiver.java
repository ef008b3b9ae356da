/*
 * Stamps the wall-clock time, in milliseconds since the epoch, into a static field on each
 * screen-off broadcast.
 */
package com.android.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Records when the screen was last turned off.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    public static long screenOffTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action leaves the stamp unchanged.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOffTime = System.currentTimeMillis();
        }
    }
}
