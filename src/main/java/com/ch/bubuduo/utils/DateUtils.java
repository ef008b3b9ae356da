package com.ch.bubuduo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the reward alarms. A text that does not parse gives 0, the epoch.
 */
public class DateUtils {

    /**
     * A new SimpleDateFormat on each call, because one instance must not be shared across threads.
     * A pattern with no date part, like "HH:mm", gives that time on the epoch day.
     */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The current time in the given pattern, e.g. "yyyy-MM-dd" or "HH:mm".
     */
    public static String formatDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
