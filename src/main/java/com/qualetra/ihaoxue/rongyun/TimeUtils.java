/*
 * Writes and reads the same local-time pattern, so compareDate takes exactly what GetNowDate
 * writes. Days are whole and truncated, so a date 47 hours ago gives 1, and a date in the future
 * gives zero or a negative count.
 */
package com.qualetra.ihaoxue.rongyun;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String GetNowDate() {
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
	}

	/**
	 * Whole days from the date (as GetNowDate writes it) to now; a date that can't be read counts
	 * as long ago.
	 */
	public static long compareDate(String date) {
		try {
			long then = new SimpleDateFormat(FORMAT, Locale.US).parse(date).getTime();
			return (System.currentTimeMillis() - then) / (24L * 60 * 60 * 1000);
		} catch (ParseException e) {
			return Long.MAX_VALUE;
		}
	}
}
