package com.android.base.helper;

import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar moment (now, or a given time) and time formatting.
 */
public class TimeHelper {

    /**
     * Default time zone and locale, so day and hour are local time.
     */
    private final Calendar calendar = Calendar.getInstance();

    public static TimeHelper now() {
        return new TimeHelper();
    }

    public TimeHelper setTime(long millis) {
        calendar.setTimeInMillis(millis);
        return this;
    }

    public int dayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public int hourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Milliseconds left as "HH:mm:ss".
     */
    public static String formatCountDown(long millis) {
        // Negative input shows "00:00:00". 3725000 ms gives "01:02:05"; hours go past 24 uncapped.
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A number padded to two digits: 5 becomes "05".
     */
    public static String format(int value) {
        return String.format(Locale.CHINA, "%02d", value);
    }
}
