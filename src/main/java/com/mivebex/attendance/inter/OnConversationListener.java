/*
 * Callback with one no-argument method that has the same name as the interface.
 */
package com.mivebex.attendance.inter;

public interface OnConversationListener {
	void OnConversationListener();
}
