/*
 * Stand-in for the Easemob chat SDK (com.easemob.util.DateUtils), which can't be had: whether two
 * message times are close enough to share one time label.
 */
package com.easemob.util;

public class DateUtils {

	private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
	}
}
