/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.EMChat), which can't be had: the SDK gets the
 * app's context (to see whether the device has a network to reach the chat server), and the app
 * tells it that its listeners are in place, and the waiting contact events start to come.
 */
package com.easemob.chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private volatile boolean appInited;
	private volatile Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Whether the device has a network; true before init. */
	boolean isNetworkAvailable() {
		if (appContext == null) {
			return true;
		}
		NetworkInfo info = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void setAppInited() {
		appInited = true;
		EMContactManager.getInstance().deliverEvents();
	}

	boolean isAppInited() {
		return appInited;
	}
}
