/*
 * Stand-in for the Easemob chat SDK (com.easemob.EMConnectionListener), which can't be had: the
 * listener of the connection to the chat server.
 */
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
