/*
 * Periodic job that mirrors LocalJobService. Each run starts the notification service when its
 * running flag is clear, then schedules LocalJobService, so the two jobs keep registering each
 * other. A failure in either step is reported through CrashReport and does not stop the other
 * step.
 */
package com.ch.bubuduo.wakeup;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ch.bubuduo.application.App;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 远程任务调度JobService
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RemoteJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (!NotificationNewsService.running) {
            try {
                ServiceStarter.startNotificationService(this);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
        try {
            LocalJobService.scheduleJob();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        // false means the run ended within this call and needs no jobFinished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    public static void scheduleJob() {
        JobScheduler scheduler = (JobScheduler) App.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(ServiceStarter.ID_NOTIFICATION_SERVICE,
                new ComponentName(App.getInstance().getPackageName(),
                        RemoteJobService.class.getName()))
                .setPersisted(true)
                .setPeriodic(30 * 1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        if (scheduler != null) {
            scheduler.schedule(jobInfo);
        }
    }
}
