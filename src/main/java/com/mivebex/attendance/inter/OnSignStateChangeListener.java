package com.mivebex.attendance.inter;

/**
 * Reports a boolean state together with the related bcode string.
 */
public interface OnSignStateChangeListener {
	void OnSignStateChangeListener(boolean b,String bcode);
}
