/*
 * Ignores every other action; for the alarm it forwards the separate flag, false when the alarm
 * omitted it, in a startService intent and then logs the event.
 */
package com.meltezo.stepcounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the midnight alarm StepAlertManager sets and has TodayStepService split the day.
 */
public class TodayStepAlertReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Putting the literal first means a broadcast with a null action is ignored rather than
        // throwing.
        if (!"action_step_alert".equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent(context, TodayStepService.class);
        service.putExtra("intent_name_0_separate", intent.getBooleanExtra("intent_name_0_separate", false));
        context.startService(service);
        LogUtils.logError("TodayStepAlertReceive", "action_step_alert");
    }
}
