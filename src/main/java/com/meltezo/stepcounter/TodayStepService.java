package com.meltezo.stepcounter;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * Counts today's steps with TodayStepCounter listening to the TYPE_STEP_COUNTER sensor, and relays
 * every update to the StepCounterListener set through StepBinder. Runs in the app's main process,
 * since StepBinder is a local binder.
 * <p>
 * Started with "intent_name_boot" after a reboot and with "intent_name_0_separate" by the midnight
 * alarm, which splits the day. On a device without the sensor no counter runs and a bind gets a
 * plain Binder instead of a StepBinder.
 */
public class TodayStepService extends Service implements StepUpdateListener {

    private final StepBinder binder = new StepBinder();
    private SensorManager sensorManager;
    private TodayStepCounter stepCounter;
    private StepCounterListener stepListener;

    public class StepBinder extends Binder {
        public TodayStepService getService() {
            return TodayStepService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this START_STICKY service. In that case both
        // flags are false.
        boolean separate = intent != null && intent.getBooleanExtra("intent_name_0_separate", false);
        boolean boot = intent != null && intent.getBooleanExtra("intent_name_boot", false);
        // The boot flag matters only when the counter is created. A later start with it has no
        // effect.
        if (stepCounter == null) {
            startStepCounter(separate, boot);
        } else if (separate) {
            stepCounter.setTodayStep(0);
        }
        // The next alarm is set on every start, so each midnight alarm schedules the one after it.
        StepAlertManager.scheduleNextAlert(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind alone also starts the counter, so a client that binds before any start still gets
        // counts.
        if (stepCounter == null) {
            startStepCounter(false, false);
        }
        // Clients must check for StepBinder. A plain Binder means there is no sensor and no
        // counter.
        return stepCounter != null ? binder : new Binder();
    }

    private void startStepCounter(boolean separate, boolean boot) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // With no sensor, stepCounter stays null, so every later start or bind tries again.
        if (sensor == null) {
            LogUtils.logError("TodayStepService", "no TYPE_STEP_COUNTER sensor");
            return;
        }
        stepCounter = new TodayStepCounter(getApplicationContext(), this, separate, boot);
        sensorManager.registerListener(stepCounter, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public int getTodayStep() {
        // With no counter running, this is the last count saved to StepPrefs.
        return stepCounter != null ? stepCounter.getCurrStep() : StepPrefs.getCurrStep(this);
    }

    public void setTodayStep(int step) {
        if (stepCounter != null) {
            stepCounter.setTodayStep(step);
        }
    }

    public void setStepListener(StepCounterListener listener) {
        this.stepListener = listener;
    }

    @Override
    public void onStepUpdated(int step) {
        if (stepListener != null) {
            stepListener.onStepChanged(step);
        }
    }

    @Override
    public void onStepCleared() {
        // A cleared count reaches the listener as step 0.
        onStepUpdated(0);
    }

    @Override
    public void onDestroy() {
        // Without a counter, no listener or receiver was registered, so there is nothing to undo.
        if (stepCounter != null) {
            sensorManager.unregisterListener(stepCounter);
            stepCounter.unregisterTimeReceiver();
        }
        super.onDestroy();
    }
}
