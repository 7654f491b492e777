package com.mivebex.attendance.inter;

public interface OnTimeChangeListener {
	/**
	 * The date (yyyy-MM-dd), the time (HH:mm:ss) and the time as HH:mm, all as strings.
	 */
	void onTimeChangListener(String date, String time, String hhmm);
}
