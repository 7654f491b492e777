/*
 * Part of the stand-in for the Easemob chat SDK, which can't be had: the hook through which the
 * signed-in account hears of the messages that reach it.
 */
package com.easemob.chat;

import java.util.List;

public interface EMMessageListener {

	/** The messages have just been added to their conversations. */
	void onMessageReceived(List<EMMessage> messages);
}
