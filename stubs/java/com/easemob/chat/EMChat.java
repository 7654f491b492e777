/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.EMChat), which can't be had: the app tells
 * the SDK that its listeners are in place, and the waiting contact events start to come.
 */
package com.easemob.chat;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private volatile boolean appInited;

	public static EMChat getInstance() {
		return instance;
	}

	public void setAppInited() {
		appInited = true;
		EMContactManager.getInstance().deliverEvents();
	}

	boolean isAppInited() {
		return appInited;
	}
}
