/*
 * Hands out per-thread SimpleDateFormat instances, because one SimpleDateFormat must not be shared
 * across threads. Each getter creates its pattern on a thread's first call and returns that same
 * object on every later call from that thread.
 */
package com.mivebex.attendance.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtil {
	private static ThreadLocal<SimpleDateFormat> GMT8Local = new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> TimeLocal = new ThreadLocal<SimpleDateFormat>();

	/**
	 * 获取+8时区格式
	 * 
	 * @return SimpleDateFormat
	 */
	public static SimpleDateFormat getGMT8Format() {
		if (GMT8Local.get() == null) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			TimeZone tz = TimeZone.getTimeZone("GMT+8");
			// Only this formatter pins its time zone; the date and time formatters below use the
			// device's default zone.
			sf.setTimeZone(tz);
			GMT8Local.set(sf);
		}
		return GMT8Local.get();
	}

	/**
	 * 获取默认的日期格式（yyyy-MM-dd）
	 * 
	 * @return SimpleDateFormat
	 */
	public static SimpleDateFormat getDateFormat() {
		if (DateLocal.get() == null) {
			DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
		}
		return DateLocal.get();
	}
	/**
	 * 获取默认的时间格式（HH:mm）
	 * @return SimpleDateFormat
	 */
	public static SimpleDateFormat getTimeFormat() {
		if (TimeLocal.get() == null) {
			TimeLocal.set(new SimpleDateFormat("HH:mm", Locale.CHINA));
		}
		return TimeLocal.get();
	}
}
