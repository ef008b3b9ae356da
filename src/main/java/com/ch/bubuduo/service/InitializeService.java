/*
 * Runs the app's start-up work on the IntentService worker thread. Callers use start, which sends
 * an intent carrying ACTION_INIT. onHandleIntent runs initialize only for that action. If the
 * service cannot be started, start falls back on Oreo and later to
 * InitializeJobService.scheduleRetry, and on older versions it only reports the error.
 */
package com.ch.bubuduo.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import com.ch.bubuduo.wakeup.KeepLiveJobService;
import com.ch.bubuduo.wakeup.LocalJobService;
import com.ch.bubuduo.wakeup.NotificationNewsService;
import com.ch.bubuduo.wakeup.RemoteJobService;
import com.ch.bubuduo.wakeup.ServiceStarter;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class InitializeService extends IntentService {
  /**
   * Only intents with this action trigger initialize, so other intents sent to this service are
   * ignored.
   */
  private static final String ACTION_INIT = "com.ch.bubuduo.service.action.INIT";

  public InitializeService(String name) {
    super(name);
  }

  /**
   * Android creates services by reflection, so this no-argument constructor is the one the system
   * uses.
   */
  public InitializeService() {
    super("InitializeService");
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, InitializeService.class);
    // On Oreo and later, starting a service from the background can throw, so the catch below
    // sends the work to a scheduled job instead.
    try {
      intent.setAction(ACTION_INIT);
      context.startService(intent);
    } catch (Exception e) {
      e.printStackTrace();
      if (ServiceStarter.isOreoOrLater()) {
        InitializeJobService.scheduleRetry(context, e);
      } else
        CrashReport.postCatchedException(e);
    }
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    // The intent is null-checked before its action is read.
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_INIT.equals(action)) {
        initialize();
      }
    }
  }

  /**
   * Same sequence as InitializeJobService.initialize. Under O and later one try wraps all three
   * scheduleJob calls, so an exception in one skips the ones after it. Below Lollipop only the
   * notification service and crash reporting are set up.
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
}
