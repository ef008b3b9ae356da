package com.meltezo.stepcounter;

import android.app.Application;
import android.content.Intent;

/**
 * Entry point of the step counter: starts TodayStepService, which counts from then on.
 */
public class StepCounter {

    public static void init(Application application) {
        // The service is started, not bound, so it keeps running with no client bound.
        application.startService(new Intent(application, TodayStepService.class));
    }
}
