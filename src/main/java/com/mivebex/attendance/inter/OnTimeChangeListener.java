package com.mivebex.attendance.inter;

public interface OnTimeChangeListener {
	/**
	 * Year, month and day arrive as strings, not as numbers.
	 */
	void onTimeChangListener(String year, String month, String day);
}
