/*
 * Drives the step counter service under Robolectric: each test seeds the counter's saved
 * preferences, adds a shadow step sensor, starts the service or the app, feeds sensor totals and
 * checks today's count. Robolectric records service starts without running them, so the intent the
 * app issued is found by its boolean extra and replayed into a service built by hand. Broadcasts
 * and a fired alarm take the part of boot, the minute tick, a date change and midnight. Each is
 * followed by idle(0) so receivers run before the next sensor total arrives.
 */
package com.ch.bubuduo;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;

import com.ch.bubuduo.application.App;
import com.meltezo.stepcounter.TodayStepService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The step counter library: sensor totals in through the shadow sensor, today's count out. */
public class StepCounterTest extends WithStepSensor {

    /** Starts the step service as Android would, with this intent (null: a plain start). */
    private static ServiceController<TodayStepService> startService(Intent intent) {
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with start id 1, so
        // the service is running before the test sends any total; a null intent carries no extras.
        return Robolectric.buildService(TodayStepService.class, intent).create().startCommand(0, 1);
    }

    /** The step service start that carries this flag. */
    private static Intent started(String flag) {
        // get() throws if no recorded start has this extra set to true, so the test fails at once
        // when the app never issued that start.
        return shadowOf(app()).getAllStartedServices().stream().filter(i -> i.getBooleanExtra(flag, false)).findFirst().get();
    }

    @Test
    public void sensorTotalsReachTheAppThroughStepManager() {
        // All zero with no record, so the first sensor total becomes the count unchanged.
        seed(0, 0, 0, 0, "");
        Sensor sensor = addStepSensor();
        launch();
        int[] heard = {0};
        // heard is a one-element array so the lambda can write to it; it keeps the latest step
        // value the listener was given.
        App.addStepListener(step -> heard[0] = step);
        step(sensor, 1000);
        // The first total reaches App only after the app has bound the step service, so this waits
        // instead of asserting.
        waitUntil("the sensor's count", () -> App.getSteps() == 1000);
        App.setSteps(2000);
        step(sensor, 1010);
        assertEquals(2010, App.getSteps());
        // After the count is set to 2000, the rise from 1000 to 1010 adds 10, so App and the
        // listener both see 2010 and not the raw 1010.
        assertEquals(2010, heard[0]);
    }

    @Test
    public void bootAndSensorDropKeepTodaysCount() {
        // Today's count is 4000, with offset 1000 and a last sensor total of 5000.
        seed(0, 4000, 1000, 5000, "");
        Sensor sensor = addStepSensor();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        // Replays the boot-flagged start the receiver issued, so the service sees the same intent
        // Android would hand it.
        ServiceController<TodayStepService> booted = startService(started("intent_name_boot"));
        step(sensor, 6000); // counted from zero again since boot
        assertEquals(4000, booted.get().getTodayStep());
        step(sensor, 6050);
        // 6000 after boot becomes the new base and adds nothing, so the count stays 4000; 6050
        // adds 50, giving 4050.
        assertEquals(4050, booted.get().getTodayStep());
        booted.destroy();

        TodayStepService again = startService(null).get();
        step(sensor, 10); // below the last total: a reboot nobody reported
        step(sensor, 20);
        // 4050 carries over and the step from 10 to 20 adds 10, giving 4060; the drop to 10 adds
        // nothing.
        assertEquals(4060, again.getTodayStep());
    }

    @Test
    public void newDayLeavesYesterdaysStepsBehind() {
        // The saved day is yesterday, and the record pairs total 5000 with a time one day back.
        seed(1, 4000, 1000, 5000, "5000," + (System.currentTimeMillis() - DAY));
        Sensor sensor = addStepSensor();
        TodayStepService service = startService(null).get();
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // a minute passes before the sensor's first total
        idle(0);
        step(sensor, 6200);
        int today = service.getTodayStep();
        // Only a range is checked: today's count must start at zero or more and below yesterday's
        // 4000.
        assertTrue("today " + today, today >= 0 && today < 4000);
        step(sensor, 6250);
        // Once the new day has begun, later totals add one for one: 6250 minus 6200 is 50.
        assertEquals(today + 50, service.getTodayStep());
    }

    @Test
    public void dateChangeClearsYesterdaysCount() {
        seed(1, 4000, 1000, 5000, "");
        addStepSensor();
        TodayStepService service = startService(null).get();
        // The yesterday seed still reads 4000 until the date-change broadcast is handled.
        assertEquals(4000, service.getTodayStep());
        app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle(0);
        assertEquals(0, service.getTodayStep());
    }

    @Test
    public void midnightAlarmStartsTheNewDayAtZero() {
        seed(0, 4000, 1000, 5000, "");
        Sensor sensor = addStepSensor();
        ServiceController<TodayStepService> service = startService(null);
        step(sensor, 5100);
        // 5100 minus the last total 5000 adds 100 to the seeded 4000.
        assertEquals(4100, service.get().getTodayStep());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm midnight = alarms.getScheduledAlarms().stream()
                .filter(a -> "action_step_alert".equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // %tF gives the date and %<tT reuses the same argument for the time, so the alarm must be
        // set for 00:00:00 on tomorrow's date in the default time zone.
        assertEquals(String.format("%tF 00:00:00", tomorrow), String.format("%tF %<tT", midnight.getTriggerAtMs()));

        alarms.fireAlarm(midnight);
        idle(0);
        // The fired alarm makes the app record a start flagged intent_name_0_separate, which is
        // replayed into the same service as start id 2.
        service.withIntent(started("intent_name_0_separate")).startCommand(0, 2);
        assertEquals(0, service.get().getTodayStep());
        step(sensor, 5130);
        // At midnight the base becomes 5100, so 5130 counts as 30 for the new day.
        assertEquals(30, service.get().getTodayStep());
    }
}
