/*
 * Starts the step service with a boot extra whenever this receiver gets a broadcast. A failed
 * start is only printed, and the log line still runs afterwards.
 */
package com.meltezo.stepcounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TodayStepBootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent service = new Intent(context, TodayStepService.class);
            service.putExtra("intent_name_boot", true);
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.logError("TodayStepBootCompleteReceiver", "TodayStepBootCompleteReceiver");
    }
}
