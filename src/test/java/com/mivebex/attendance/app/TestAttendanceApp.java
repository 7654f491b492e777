/*
 * Clears static state before the real AttendanceApp.onCreate runs, in three steps: it nulls app
 * and helper statics by reflection through reset, shuts down library singletons through their own
 * calls, and empties the chat SDK's private listener lists and init flag by reflection.
 */
package com.mivebex.attendance.app;

import java.lang.reflect.Field;
import java.util.List;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The application under test. Robolectric builds a new Application for every test but keeps the
 * classes loaded, so the singletons a real process starts with (session, settings, push,
 * location, request queue, chat helper) are forgotten here first, as in a freshly started app.
 */
public class TestAttendanceApp extends AttendanceApp {

	@Override
	public void onCreate() {
		com.mivebex.attendance.utils.StaticVariable.clear();
		reset("com.mivebex.attendance.app.AttendanceApp", "mUser", "mWifiScan", "mListener", "mTimeListener",
				"mConversationListener");
		reset("com.mivebex.attendance.utils.Variable", "mVariable");
		reset("com.mivebex.attendance.model.PushModel", "single");
		reset("com.mivebex.attendance.gps.GPSTracker", "mInstance");
		reset("com.mivebex.attendance.receiver.WifiScanReceiver", "mWifiScanList");
		reset("com.mivebex.attendance.utils.ShowTime", "listener");
		reset("com.sydedex.controller.HXSDKHelper", "me");
		reset("com.sydedex.db.DbOpenHelper", "instance");
		reset("com.sydedex.utils.ImageCache", "imageCache");
		// Destroying an initialised ImageLoader lets super.onCreate initialise it again for this
		// Application, rather than keeping the previous test's configuration.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		PushManager.getInstance().stopService(this);
		EMChatManager.getInstance().logout(null);
		// These are private fields of the chat SDK; if one is missing or inaccessible, the failure
		// is rethrown as IllegalStateException, so every test fails at startup.
		try {
			Field listeners = EMChatManager.class.getDeclaredField("messageListeners");
			listeners.setAccessible(true);
			((List<?>) listeners.get(EMChatManager.getInstance())).clear();
			listeners = EMChatManager.class.getDeclaredField("connectionListeners");
			listeners.setAccessible(true);
			((List<?>) listeners.get(EMChatManager.getInstance())).clear();
			Field contactListener = EMContactManager.class.getDeclaredField("contactListener");
			contactListener.setAccessible(true);
			contactListener.set(EMContactManager.getInstance(), null);
			Field appInited = EMChat.class.getDeclaredField("appInited");
			appInited.setAccessible(true);
			appInited.set(EMChat.getInstance(), false);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Called only after every reset, so the singletons that super.onCreate creates are new
		// ones and are not wiped afterwards.
		super.onCreate();
	}

	private static void reset(String className, String... fields) {
		try {
			for (String name : fields) {
				Field field = Class.forName(className).getDeclaredField(name);
				field.setAccessible(true);
				// set(null, null) works only on static, non-final reference fields; a missing
				// class or field, or a final one, throws at that name and stops the loop.
				field.set(null, null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
