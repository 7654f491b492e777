package com.mivebex.attendance.utils;

import java.util.Date;

/**
 * 日期比较
 */
public class DateUtils {

	/**
	 * True only when date1 is strictly earlier than date2.
	 */
	public static boolean dateCompare(Date date1, Date date2) {
		return date1.getTime() < date2.getTime();
	}

	/**
	 * date1 - date2 in milliseconds; negative when date1 is earlier.
	 */
	public static long dateMinus(Date date1, Date date2) {
		return date1.getTime() - date2.getTime();
	}
}
