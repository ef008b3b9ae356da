/*
 * Wraps the step counter's preferences file with one getter and setter per key. Each call looks
 * the file up by name on the given context. Each setter writes with apply, so later reads in the
 * process see the value at once, while the disk write happens in the background. A key that was
 * never written reads as 0, false, 0L or "".
 */
package com.meltezo.stepcounter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The step counter's saved state, kept in its own SharedPreferences file.
 */
class StepPrefs {
    /**
     * Stored steps, dates and sensor records live under this file name, so renaming it leaves the
     * old values behind.
     */
    private static final String NAME = "today_step_counter";

    private static final String CURR_STEP = "curr_step";
    private static final String LAST_DATE = "last_date";
    private static final String OFFSET_STEP = "offset_step";
    private static final String SHUTDOWN = "shutdown";
    private static final String ELAPSED_REALTIME = "elapsed_realtime";
    private static final String LAST_SENSOR_STEP = "last_sensor_step";
    private static final String LAST_SENSOR_STEP_RECORD = "last_sensor_step_record";

    /**
     * Within a process, getSharedPreferences returns the same instance for a name, so every method
     * here sees the same in-memory state.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getCurrStep(Context context) {
        return prefs(context).getInt(CURR_STEP, 0);
    }

    public static void setCurrStep(Context context, int step) {
        // Each setter opens its own edit, so two setters called in a row make two separate apply
        // writes.
        prefs(context).edit().putInt(CURR_STEP, step).apply();
    }

    public static String getLastDate(Context context) {
        return prefs(context).getString(LAST_DATE, "");
    }

    public static void setLastDate(Context context, String date) {
        prefs(context).edit().putString(LAST_DATE, date).apply();
    }

    public static int getOffsetStep(Context context) {
        return prefs(context).getInt(OFFSET_STEP, 0);
    }

    public static void setOffsetStep(Context context, int offset) {
        prefs(context).edit().putInt(OFFSET_STEP, offset).apply();
    }

    public static boolean getShutdown(Context context) {
        return prefs(context).getBoolean(SHUTDOWN, false);
    }

    public static void setShutdown(Context context, boolean shutdown) {
        prefs(context).edit().putBoolean(SHUTDOWN, shutdown).apply();
    }

    public static long getElapsedRealtime(Context context) {
        return prefs(context).getLong(ELAPSED_REALTIME, 0L);
    }

    public static void setElapsedRealtime(Context context, long elapsedRealtime) {
        prefs(context).edit().putLong(ELAPSED_REALTIME, elapsedRealtime).apply();
    }

    public static int getLastSensorStep(Context context) {
        return prefs(context).getInt(LAST_SENSOR_STEP, 0);
    }

    public static void setLastSensorStep(Context context, int sensorStep) {
        prefs(context).edit().putInt(LAST_SENSOR_STEP, sensorStep).apply();
    }

    /**
     * "sensorTotal,epochMillis" of the last sensor event, or "" before the first one.
     */
    public static String getLastSensorStepRecord(Context context) {
        return prefs(context).getString(LAST_SENSOR_STEP_RECORD, "");
    }

    public static void setLastSensorStepRecord(Context context, String record) {
        // The record is stored as given, with no check that it follows the format the getter
        // describes.
        prefs(context).edit().putString(LAST_SENSOR_STEP_RECORD, record).apply();
    }
}
