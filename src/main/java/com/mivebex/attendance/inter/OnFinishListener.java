/*
 * Single query, canFinish, which returns a boolean decision to its caller.
 */
package com.mivebex.attendance.inter;

public interface OnFinishListener {
	boolean canFinish();
}
