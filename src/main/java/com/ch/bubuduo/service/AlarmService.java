/*
 * A short-lived started service: each start asks RewardScheduler to schedule work for a date
 * string, then stops itself after two seconds.
 */
package com.ch.bubuduo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ch.bubuduo.reward.RewardScheduler;
import com.ch.bubuduo.utils.DateUtils;

public class AlarmService extends Service {
  public AlarmService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The scheduling call runs on the main thread, before the delayed stop is queued.
    RewardScheduler.getInstance().scheduleForTime(AlarmService.this, DateUtils.formatDate(""));
    // The sleep runs on a new thread so the main thread is not blocked. An interrupted sleep skips
    // stopSelf, and the service then stays running.
    new Thread(() -> AlarmService.this.stopAfterDelay()).start();
    // START_STICKY asks the system to recreate the service if it is killed while started.
    return START_STICKY;
  }

  private void stopAfterDelay() {
    try {
      Thread.sleep(2000);
      stopSelf();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
