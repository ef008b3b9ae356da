/*
 * Converts between epoch milliseconds and pattern-based date strings, using one SimpleDateFormat
 * per thread whose pattern is replaced on every call.
 */
package com.meltezo.stepcounter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class DateUtils {
	private static ThreadLocal<SimpleDateFormat> formatCache = new ThreadLocal<SimpleDateFormat>();

	/**
	 * Creates the calling thread's formatter on first use; each thread keeps its own because
	 * SimpleDateFormat holds mutable state.
	 */
	public static SimpleDateFormat getFormat() {
		SimpleDateFormat format = formatCache.get();
		if (format == null) {
			format = new SimpleDateFormat();
			formatCache.set(format);
		}
		return format;
	}

	/**
	 * Returns 0 when the string does not fit the pattern, after printing the stack trace.
	 */
	public static long parseTime(String dateString, String pattern) {
		getFormat().applyPattern(pattern);
		long time = 0;
		try {
			time = getFormat().parse(dateString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String formatTime(long millis, String pattern) {
		getFormat().applyPattern(pattern);
		Date date = new Date(millis);
		return getFormat().format(date);
	}


}
