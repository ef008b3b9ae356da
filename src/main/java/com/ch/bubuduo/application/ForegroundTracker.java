/*
 * Measures foreground time by counting started activities. The first start from zero records a
 * start time. When the count falls back to zero, start, end and length go to EventTracker; a start
 * at 10,000 ms and a stop at 70,000 ms report 60,000. A session ending on TTDelegateActivity is
 * not reported, but foreground is still cleared, so the next start opens a new session.
 */
package com.ch.bubuduo.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.activity.TTDelegateActivity;
import com.ch.bubuduo.config.stats.EventTracker;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private long startTime;
    private int startedCount;
    private boolean foreground;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount > 0 && !foreground) {
            foreground = true;
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount <= 0) {
            foreground = false;
            long endTime = System.currentTimeMillis();

            String cName = activity.getClass().getSimpleName();

            if (cName.equals(TTDelegateActivity.class.getSimpleName())) {
                return;
            }

            EventTracker.trackSession(startTime, endTime, endTime - startTime);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
