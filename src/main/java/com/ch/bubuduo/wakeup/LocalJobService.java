/*
 * Periodic job that starts the notification service when its static running flag is clear, then
 * schedules RemoteJobService. Runs of RemoteJobService schedule this job again, so each of the
 * pair keeps the other registered. The two steps are guarded separately, so a failure to start the
 * service does not stop the rescheduling.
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
 * 本地任务调度JobService
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LocalJobService extends JobService {

    public LocalJobService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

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
            RemoteJobService.scheduleJob();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        // Returning false marks the work as finished within this call, so the job is not held
        // open.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    public static void scheduleJob() {
        JobScheduler scheduler = (JobScheduler) App.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling with an id already in use replaces the pending job instead of adding a second
        // one; on newer Android the 20 s period is raised to the platform minimum.
        JobInfo jobInfo = new JobInfo.Builder(ServiceStarter.ID_REMOTE_SERVICE,
                new ComponentName(App.getInstance().getPackageName(),
                        LocalJobService.class.getName()))
                .setPersisted(true)
                .setPeriodic(20 * 1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        if (scheduler != null) {
            scheduler.schedule(jobInfo);
        }
    }
}
