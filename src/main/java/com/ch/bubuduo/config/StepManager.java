/*
 * Keeps one process-wide connection to TodayStepService and the latest step count. bindStepService
 * binds through the application context; once connected, the service's step callback updates
 * currentStep and passes it on to the registered listeners. getCurrentStep and setTodayStep go
 * through the service when it is bound; otherwise they use the cached count, start a bind and
 * report the case to the crash reporter. A disconnect clears the service and binds again.
 */
package com.ch.bubuduo.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.base.helper.ToastUtils;
import com.android.base.util.CollectionUtils;
import com.ch.bubuduo.application.App;
import com.meltezo.stepcounter.StepCounterListener;
import com.meltezo.stepcounter.TodayStepService;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class StepManager {

    /**
     * Null until onServiceConnected, and null again after an unbind or a disconnect, so every use
     * checks it first.
     */
    private TodayStepService stepService;
    private int currentStep;
    private StepServiceConnection connection = new StepServiceConnection();
    private List<StepCounterListener> stepListeners;

    /**
     * Receives updates from the service, caches the count, then forwards it to each non-null
     * listener in the order they were added.
     */
    private StepCounterListener stepListener = new StepCounterListener() {
        @Override
        public void onStepChanged(int newStep) {
            currentStep = newStep;
            if (CollectionUtils.isNotEmpty(stepListeners)) {
                for (StepCounterListener listener : stepListeners) {
                    if (listener != null) {
                        listener.onStepChanged(currentStep);
                    }
                }
            }
        }
    };

    private StepManager() {
    }

    /**
     * The holder class creates the instance lazily and thread-safely on the first call, under the
     * JVM's class-initialization rules.
     */
    public static StepManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void bindStepService() {
        if (connection == null) {
            connection = new StepServiceConnection();
            CrashReport.postCatchedException(new Exception("walkEarnConn is null, getCurrentStep " + currentStep));
        }
        // Skips binding when the service is already connected; BIND_AUTO_CREATE starts the service
        // if it is not running.
        if (stepService == null) {
            App.getInstance().bindService(new Intent(App.getInstance(), TodayStepService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindStepService() {
        if (connection != null) {
            App.getInstance().unbindService(connection);
            stepService = null;
        }
    }

    public int getCurrentStep() {
        if (stepService != null) {
            // Pulls a fresh count when bound; when unbound, returns the last cached value, which
            // is 0 before any update.
            currentStep = stepService.getTodayStep();
        } else {
            bindStepService();
            CrashReport.postCatchedException(new Exception("todayStepService is null, getCurrentStep " + currentStep));
        }
        return currentStep;
    }

    public void setTodayStep(int step) {
        // The value is cached first, so it is kept locally while the service is unbound, though
        // onServiceConnected later replaces it with the service's own count.
        this.currentStep = step;
        if (stepService != null) {
            stepService.setTodayStep(currentStep);
        } else {
            bindStepService();
            CrashReport.postCatchedException(new Exception("todayStepService is null, setTodayStep " + currentStep));
        }
    }

    public StepManager addStepListener(StepCounterListener listener) {
        if (listener == null) {
            return this;
        }
        if (stepListeners == null) {
            stepListeners = new ArrayList<>();
        }
        // Null listeners and duplicates are ignored, and the list is created on the first add.
        if (!stepListeners.contains(listener)) {
            stepListeners.add(listener);
        }
        return this;
    }

    public void removeStepListener(StepCounterListener listener) {
        if (stepListeners != null) {
            stepListeners.remove(listener);
        }
    }

    public void clearStepListeners() {
        if (stepListeners != null) {
            stepListeners.clear();
            stepListeners = null;
        }
    }

    private static class InstanceHolder {
        public static final StepManager INSTANCE = new StepManager();
    }

    private class StepServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Any failure here, such as the binder not being a StepBinder, leaves stepService
                // null and only shows a toast.
                stepService = ((TodayStepService.StepBinder) service).getService();
                stepService.setStepListener(stepListener);
                currentStep = stepService.getTodayStep();
            } catch (Exception e) {
                ToastUtils.show("当前设备不支持此功能");
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stepService = null;
            bindStepService();
        }
    }

}
