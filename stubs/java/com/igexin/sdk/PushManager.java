/*
 * Stand-in for the push service SDK (com.igexin.sdk.PushManager), which can't be had: it gives the
 * device a client id and hands it to the app's push receiver as the SDK's broadcast does
 * ("action" 10002 with "clientid").
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
	/** The broadcast the push receiver listens to. */
	private static final String ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";
	private static final PushManager INSTANCE = new PushManager();
	private String clientId;
	private boolean started;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (started) {
			return;
		}
		started = true;
		if (clientId == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			clientId = UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString().replace("-", "");
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** The client id once the service has started, else null. */
	public synchronized String getClientid(Context context) {
		return started ? clientId : null;
	}

	public synchronized void stopService(Context context) {
		started = false;
	}
}
