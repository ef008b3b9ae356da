/*
 * Job counterpart of NotificationNewsService: while a job runs, it sets the shared
 * NotificationNewsService.running flag and keeps a single-thread executor polling the screen state
 * every 15 minutes. On FuntouchOS it also listens for screen changes. Screen-off arms a 30-minute
 * wake-up alarm and sets "is_screen_off_died"; screen-on or the alarm broadcast clears that flag.
 * onStartJob moves the polling setup onto a TaskExecutor thread. onStopJob tears it down, clears
 * the flag and schedules a fresh one-shot job.
 */
package com.ch.bubuduo.wakeup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;

import com.android.base.app.BaseApp;
import com.android.base.helper.Pref;
import com.android.base.helper.TaskExecutor;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.utils.RomUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationNewsJobService extends JobService {

    /**
     * Kept so that the background runnable can report completion for the job it was started for.
     */
    private JobParameters jobParams;
    /**
     * Handle to the current polling task, cancelled before a new one replaces it.
     */
    ScheduledFuture<?> scheduledTask;
    ScheduledExecutorService executor;
    private NewsJobScreenReceiver screenReceiver;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command only sets the shared flag and readies the executor; it cancels any
        // earlier polling task without interrupting it.
        NotificationNewsService.running = true;
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
        } else if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        return Service.START_STICKY;
    }

    private void registerScreenReceiver() {
        // Registers only on FuntouchOS and only while the "is_screen_off_died" flag is clear.
        if (RomUtils.getRomType() != RomUtils.RomType.FuntouchOS || Pref.getBoolean("is_screen_off_died", false)) {
            return;
        }
        if (screenReceiver == null) {
            screenReceiver = new NewsJobScreenReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("ACTION_ALARM_RUNNING");
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        if (RomUtils.getRomType() != RomUtils.RomType.FuntouchOS) {
            return;
        }
        if (screenReceiver == null) {
            return;
        }
        // Nulling the field lets a later registration build a new receiver.
        unregisterReceiver(screenReceiver);
        screenReceiver = null;
    }

    private void scheduleAlarm() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action, so a
        // later screen-off re-arms the same alarm instead of adding another.
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_ALARM_RUNNING"), PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerTime = System.currentTimeMillis() + 30*60*1000;
        // setExactAndAllowWhileIdle (API 23+) fires even in Doze. setExact (API 19+) keeps exact
        // timing where plain set may be deferred. Older releases use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        }
        // While this flag is set, registerScreenReceiver in a new instance skips registration;
        // screen-on or the alarm broadcast clears it.
        Pref.edit().putBoolean("is_screen_off_died", true).apply();
    }

    private void cancelAlarm() {
        // The flag is cleared even when there is no alarm to cancel.
        Pref.edit().putBoolean("is_screen_off_died", false).apply();
        if (alarmManager==null || alarmIntent==null) {
            return;
        }
        alarmManager.cancel(alarmIntent);
    }

    /**
     * Synchronized with onStopJob and onDestroy, so the executor is not shut down and nulled while
     * a task is being scheduled on it.
     */
    private synchronized void startPolling() {
        NotificationNewsService.running = true;
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
        } else if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        // The first run is immediate (delay 0), then one every 15 minutes, measured from the end
        // of each run.
        scheduledTask = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    return;
                }
                // isInteractive exists only from API 20 (KITKAT_WATCH), so older devices use
                // isScreenOn.
                boolean isScreenOn = Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isScreenOn() : powerManager.isInteractive();
                if (!isScreenOn) {
                    return;
                }
            }
        }, 0, 15, TimeUnit.MINUTES);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParams = params;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                startPolling();
                // true asks JobScheduler to reschedule this one-shot job under its backoff policy
                // once polling is set up.
                jobFinished(jobParams, true);
            }
        });
        // true tells JobScheduler that the work continues on another thread until jobFinished is
        // called.
        return true;
    }

    @Override
    public synchronized boolean onStopJob(JobParameters params) {
        unregisterScreenReceiver();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        NotificationNewsService.running = false;
        // When the system stops the job, a new one-shot job is scheduled before reporting that no
        // retry is needed.
        scheduleJob();
        return false;
    }

    @Override
    public synchronized void onDestroy() {
        // A finished job gets no onStopJob, so the receiver and the polling thread go here.
        unregisterScreenReceiver();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        super.onDestroy();
    }

    public static void scheduleJob() {
        // No job is scheduled while BaseApp reports background restrictions.
        if (BaseApp.isBackgroundRestricted()) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) App.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(ServiceStarter.ID_LOCAL_SERVICE,
                new ComponentName(App.getInstance().getPackageName(),
                        NotificationNewsJobService.class.getName()))
                .setMinimumLatency(20 * 1000)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        if (scheduler != null) {
            scheduler.schedule(jobInfo);
        }
    }

    private class NewsJobScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered only for these three actions, so one branch matches each
            // broadcast.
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
