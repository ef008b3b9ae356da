/*
 * Started service that sets the static running flag the job services check. On each start command
 * it asks RewardScheduler to schedule for the current "HH:mm" time of day. On FuntouchOS it uses
 * the same screen logic as its job counterpart. Screen-off arms a 30-minute wake-up alarm and sets
 * "is_screen_off_died"; screen-on or the alarm broadcast clears that flag. When destroyed, it
 * clears the flag, releases its receiver and executor, and starts itself again through
 * ServiceStarter.
 */
package com.ch.bubuduo.wakeup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.base.app.BaseApp;
import com.android.base.helper.Pref;
import com.ch.bubuduo.reward.RewardScheduler;
import com.ch.bubuduo.utils.DateUtils;
import com.ch.bubuduo.utils.RomUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * 通知栏有关的守护任务
 */

public class NotificationNewsService extends Service {

    /**
     * Written here and by NotificationNewsJobService, and read by LocalService and the job
     * services to decide whether to start this service.
     */
    public static boolean running = false;
    ScheduledExecutorService executor;
    ScheduledFuture<?> scheduledTask;
    private NewsServiceScreenReceiver screenReceiver;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    public NotificationNewsService() {

    }

    /**
     * Entry point that skips starting while BaseApp reports background restrictions and reports a
     * failed startService instead of throwing.
     */
    public static void start(Context context) {
        if (BaseApp.isBackgroundRestricted()) {
            return;
        }
        try {
            context.startService(new Intent(context, NotificationNewsService.class));
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command keeps the same executor and cancels the previous task without
        // interrupting it.
        running = true;
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
        } else if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        // The current time as hours and minutes, e.g. "08:30", is what RewardScheduler receives.
        String timeOfDay = DateUtils.formatDate("HH:mm");
        RewardScheduler.getInstance().scheduleForTime(this, timeOfDay);
        // START_STICKY has the system recreate the service after a kill, with a null intent, which
        // this method never reads.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        // Cleared first; the restarted instance sets it again in onStartCommand.
        running = false;
        //销毁时重新拉起服务
        try {
            // ServiceStarter performs the restart; a failure is only reported.
            ServiceStarter.startNotificationService(this);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    private void registerScreenReceiver() {
        // Skipped on other ROMs, and while "is_screen_off_died" is still set from an earlier
        // screen-off.
        if (RomUtils.getRomType() != RomUtils.RomType.FuntouchOS || Pref.getBoolean("is_screen_off_died", false)) {
            return;
        }
        if (screenReceiver == null) {
            screenReceiver = new NewsServiceScreenReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("ACTION_ALARM_RUNNING");
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        // Only on FuntouchOS, whatever the "is_screen_off_died" flag now says: screen-off sets it
        // after registration.
        if (RomUtils.getRomType() != RomUtils.RomType.FuntouchOS) {
            return;
        }
        if (screenReceiver == null) {
            return;
        }
        unregisterReceiver(screenReceiver);
    }

    private void scheduleAlarm() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action, so
        // repeated screen-offs push the same alarm later.
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_ALARM_RUNNING"), PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerTime = System.currentTimeMillis() + 30 * 60 * 1000;
        // Exact and Doze-proof from API 23, exact from API 19, and plain set before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        }
        // Set after the alarm is armed; screen-on, the alarm broadcast or cancelAlarm clear it.
        Pref.edit().putBoolean("is_screen_off_died", true).apply();
    }

    private void cancelAlarm() {
        // The flag is cleared first, even when no alarm was armed in this instance.
        Pref.edit().putBoolean("is_screen_off_died", false).apply();
        if (alarmManager==null || alarmIntent==null) {
            return;
        }
        alarmManager.cancel(alarmIntent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // null means the service cannot be bound, only started.
        return null;
    }

    private class NewsServiceScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                scheduleAlarm();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                cancelAlarm();
            } else if (action.equals("ACTION_ALARM_RUNNING")) {
                Pref.edit().putBoolean("is_screen_off_died", false).apply();
            }
        }
    }
}
