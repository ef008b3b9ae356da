/*
 * Schedules a wake-up broadcast to the step alert receiver at the next local midnight, using the
 * most exact alarm call the running Android version offers.
 */
package com.meltezo.stepcounter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

class StepAlertManager {
	public static void scheduleNextAlert(Context context) {
		Calendar nextCalendar = Calendar.getInstance();
		nextCalendar.setTimeInMillis(System.currentTimeMillis());
		// Moves one day ahead, keeps only the date part and appends a zero time, so parsing yields
		// the start of tomorrow in the default time zone.
		nextCalendar.add(Calendar.DAY_OF_YEAR, 1);
		String tempDayTime = DateUtils.formatTime(nextCalendar.getTimeInMillis(), "yyyy-MM-dd");
		tempDayTime = tempDayTime + " 00:00:00";
		long nextDayTime = DateUtils.parseTime(tempDayTime, "yyyy-MM-dd HH:mm:ss");

		LogUtils.logError("StepAlertManagerUtils",
				DateUtils.formatTime(nextDayTime, "yyyy-MM-dd HH:mm:ss"));

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent arIntent = new Intent(context, TodayStepAlertReceive.class);

		arIntent.putExtra("intent_name_0_separate", true);
		arIntent.setAction("action_step_alert");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending broadcast, so a repeated
		// call replaces the earlier alarm instead of adding one.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, arIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// From API 23 the alarm can fire during Doze idle; on API 19 to 22, setExact avoids the
		// batching that plain set allows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextDayTime, pintent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, nextDayTime, pintent);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, nextDayTime, pintent);
		}
	}

}
