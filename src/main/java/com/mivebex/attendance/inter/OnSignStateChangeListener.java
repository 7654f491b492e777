package com.mivebex.attendance.inter;

/**
 * Reports whether an attendance machine is in range, together with its key.
 */
public interface OnSignStateChangeListener {
	void OnSignStateChangeListener(boolean searched,String machineKey);
}
