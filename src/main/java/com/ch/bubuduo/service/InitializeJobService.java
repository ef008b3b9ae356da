/*
 * A JobService form of the start-up work in InitializeService, for when a plain service start
 * fails. scheduleRetry registers a persisted periodic job aimed at this class. onStartJob then
 * runs initialize on TaskExecutor, so the job thread is never blocked. When that work ends it
 * calls jobFinished. The params field links the two steps.
 */
package com.ch.bubuduo.service;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.android.base.helper.TaskExecutor;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.wakeup.KeepLiveJobService;
import com.ch.bubuduo.wakeup.LocalJobService;
import com.ch.bubuduo.wakeup.NotificationNewsService;
import com.ch.bubuduo.wakeup.RemoteJobService;
import com.ch.bubuduo.wakeup.ServiceStarter;
import com.tencent.bugly.crashreport.CrashReport;

@SuppressLint("NewApi")
public class InitializeJobService extends JobService {

  /**
   * Saved in onStartJob so the worker runnable can hand the same parameters to jobFinished.
   */
  private JobParameters params;

  /**
   * Starts the notification service unless its running flag is set, then sets up crash reporting,
   * then schedules keep-alive jobs by SDK level. On Android O and later one try covers all three
   * jobs, so if KeepLiveJobService throws, the other two are skipped. Below Lollipop no job is
   * scheduled.
   */
  private void initialize() {
    if (!NotificationNewsService.running) {
      ServiceStarter.startNotificationService(getApplication());
    }
    CrashReport.initCrashReport(getApplicationContext());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        KeepLiveJobService.scheduleJob();
        LocalJobService.scheduleJob();
        RemoteJobService.scheduleJob();
      } catch (Exception e) {
        e.printStackTrace();
        CrashReport.postCatchedException(e);
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        KeepLiveJobService.scheduleJob();
      } catch (Exception e) {
        e.printStackTrace();
        CrashReport.postCatchedException(e);
      }
    }

  }

  @Override
  public boolean onStartJob(JobParameters params) {
    this.params = params;
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        initialize();
        // Passing true asks JobScheduler to reschedule this job under its backoff policy.
        jobFinished(InitializeJobService.this.params, true);
      }
    });
    // Returning true tells the system the work goes on off the job thread until jobFinished is
    // called.
    return true;
  }

  /**
   * Builds a job with the shared ServiceStarter id that is persisted across reboots, periodic and
   * needs any network. Scheduling a job with the same id replaces the earlier one.
   */
  public static void scheduleRetry(Context context, Exception e) {
    JobScheduler scheduler = (JobScheduler) App.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    JobInfo jobInfo = new JobInfo.Builder(ServiceStarter.ID_JOB_SERVICE, new ComponentName(App.getInstance().getPackageName(),
      InitializeJobService.class.getName()))
      .setPeriodic(30 * 1000L)
      .setPersisted(true)
      .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
      .build();
    // The exception is reported only when scheduling fails. If the scheduler service is null,
    // nothing is scheduled or reported.
    if (scheduler != null && scheduler.schedule(jobInfo) == JobScheduler.RESULT_FAILURE) {
      CrashReport.postCatchedException(e);
    }
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    // Returning false means a job stopped early by the system is not rescheduled.
    return false;
  }

}
