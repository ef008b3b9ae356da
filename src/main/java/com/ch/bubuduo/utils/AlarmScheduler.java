/*
 * Sets one-shot or repeating alarms that start AlarmService at a wall-clock time. Each alarm id
 * becomes the PendingIntent request code. Distinct ids give separate alarms, and reusing an id
 * replaces the earlier alarm for that id.
 */
package com.ch.bubuduo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ch.bubuduo.service.AlarmService;

public class AlarmScheduler {
  /**
   * dateTime is parsed with the pattern "yyyy-MM-dd HH:mm", so it must include both the date and
   * the time of day.
   */
  public static void setAlarm(int alarmId, String dateTime, Context context) {
    Intent intent = new Intent(context, AlarmService.class);
    // With flags 0 and the same id and intent, the existing PendingIntent is returned, and
    // AlarmManager replaces any alarm already set with it.
    PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, intent, 0);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    long beginTime = DateUtils.parseTime(dateTime, "yyyy-MM-dd HH:mm");
    // From M on, the exact alarm also fires in Doze. KitKat to L uses a plain exact alarm. Older
    // versions get a repeating alarm every day at that time.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, beginTime, pendingIntent);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, beginTime, pendingIntent);
    } else {
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, beginTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
  }

  public static void setDailyAlarms(Context context) {
    // Ids 1 to 5 give five distinct PendingIntents, so these calls do not cancel one another.
    setAlarm(1, DateUtils.formatDate("yyyy-MM-dd") + "", context);
    setAlarm(2, DateUtils.formatDate("yyyy-MM-dd") + "", context);
    setAlarm(3, DateUtils.formatDate("yyyy-MM-dd") + "", context);
    setAlarm(4, DateUtils.formatDate("yyyy-MM-dd") + "", context);
    setAlarm(5, DateUtils.formatDate("yyyy-MM-dd") + "", context);
  }

  /**
   * The date and timeOfDay are joined with nothing between them, so timeOfDay must supply the
   * space, e.g. " 08:30", to match "yyyy-MM-dd HH:mm".
   */
  public static void setAlarmForDate(Context context, int alarmId, String timeOfDay){
    setAlarm(alarmId, DateUtils.formatDate("yyyy-MM-dd") + "" + timeOfDay, context);
  }
}
