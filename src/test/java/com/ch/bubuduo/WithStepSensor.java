package com.ch.bubuduo;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.StepManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

/** Base of the step tests: the shadow step sensor and the step counter's saved state. */
public abstract class WithStepSensor extends AppTest {
    /**
     * 86,400,000 ms, long so that daysAgo * DAY cannot overflow int.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /** The step manager is a process-wide singleton: drop what an earlier test's app left in it. */
    @Before
    public void freshStepManager() {
        App.setSteps(0);
        StepManager.getInstance().unbindStepService();
        StepManager.getInstance().clearStepListeners();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static Sensor addStepSensor() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    /** The sensor reports its total since boot. */
    static void step(Sensor sensor, float total) {
        // idle(0) runs what the listeners posted to the main looper.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{total}).build());
        idle(0);
    }

    /** The counter's saved state: its day (days ago), that day's count, offset, last sensor total and record. */
    static void seed(int daysAgo, int count, int offset, int lastTotal, String lastRecord) {
        // The step library's own preferences file and keys. %tF writes the day as yyyy-MM-dd, and
        // commit writes before the service starts and reads them.
        app().getSharedPreferences("today_step_counter", Context.MODE_PRIVATE).edit()
                .putString("last_date", String.format("%tF", System.currentTimeMillis() - daysAgo * DAY))
                .putInt("curr_step", count).putInt("offset_step", offset).putInt("last_sensor_step", lastTotal)
                .putString("last_sensor_step_record", lastRecord).commit();
    }
}
