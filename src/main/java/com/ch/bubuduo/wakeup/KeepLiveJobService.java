/*
 * On each run, starts the local and remote services and records a keep-alive status based on how
 * long it has been since the previous run. scheduleJob registers the job as persisted and periodic
 * and requires any network. Every run stores the current time, which the next run compares
 * against.
 */
package com.ch.bubuduo.wakeup;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.KeepAliveHelper.KeepAlivePrefs;
import com.tencent.bugly.crashreport.CrashReport;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveJobService extends JobService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            ServiceStarter.startLocalService(this);
            ServiceStarter.startRemoteService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Within 3 seconds of App.startTime the status is "true", downgraded to "false" if the
        // previous run was over 30 minutes ago. Later runs write "false" for a gap over 30 minutes
        // and "unknown" otherwise. A lastTime of -1 means no earlier run and never yields "false".
        // Example: the process started 1 s ago and the last run was 40 minutes ago, so the status
        // is "false".
        if (System.currentTimeMillis() - App.startTime < 3 * 1000) {
            KeepAlivePrefs.saveStatus("true");
            long lastTime = KeepAlivePrefs.getLastTime();
            if (lastTime!=-1 && System.currentTimeMillis()-lastTime > 30*60*1000) {
                KeepAlivePrefs.saveStatus("false");
            }
        } else {
            long lastTime = KeepAlivePrefs.getLastTime();
            if (lastTime!=-1 && System.currentTimeMillis()-lastTime > 30*60*1000) {
                KeepAlivePrefs.saveStatus("false");
            } else {
                KeepAlivePrefs.saveStatus("unknown");
            }
        }
        KeepAlivePrefs.saveLastTime(System.currentTimeMillis());
        return false;//false是同步、true是异步
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        try {
            ServiceStarter.startLocalService(this);
            ServiceStarter.startRemoteService(this);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        // Returning false tells JobScheduler not to retry this interrupted run.
        return false;
    }

    public static void scheduleJob() {
        JobScheduler scheduler = (JobScheduler) App.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(ServiceStarter.FLAG_NOTIFICATION,
                new ComponentName(App.getInstance().getPackageName(), KeepLiveJobService.class.getName()))
                .setPeriodic(10 * 1000)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)//需要任意网络连接
                .build();
        if (scheduler!=null) {
            scheduler.schedule(jobInfo);
        }
    }
}
