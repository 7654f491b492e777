/*
 * Drives the app's background paths: WifiService reminders checked against a fixed clock, punches
 * resent on a connectivity broadcast, push broadcasts that register a client id and post a
 * notification, the version dialog on the login and main screens, and the start screen with a
 * stored session. Each test logs in through the helpers, which wait for the punch tab's caches,
 * before it touches a service or broadcast. Shared static state, ShowTime.now and the server's
 * offered version, is set inside try and put back in finally so later tests see the real clock and
 * version 1.0.0.
 */
package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import attendance.server.AttendanceServer;

import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.StartActivity;
import com.mivebex.attendance.app.SubActivityWeb;
import com.mivebex.attendance.db.SharedPreferenceData;
import com.mivebex.attendance.service.WifiService;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.ShowTime;
import com.mivebex.attendance.utils.Variable;

/** B1, B4-B7: reminders, re-sent punches, push, the automatic update check and the start. */
public class BackgroundTest extends AppTestCase {

	@Test
	public void remindersAtTheChosenOffsetsOnceADay() {
		// Login comes first so the cached clock times exist before any service instance runs.
		loginAndWaitForPunchTab("zhangwei");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// S1's choice: sign-in reminder 15 minutes ahead of 09:00; the clock is a day with no punch
		try {
			SharedPreferenceData.writeIntSp(app, R.string.key_remind_signin_time, 2);
			// 08:46 is 14 minutes before 09:00, inside the 15-minute window, so a sign-in reminder
			// is due.
			ShowTime.now = AppUtils.getStringToDate("2030-06-03 08:46:00");
			// Each new service runs its checks in create, so building another instance re-runs
			// them at the current ShowTime.now.
			Robolectric.buildService(WifiService.class).create();
			Notification in = shadowOf(notifications).getNotification(1);
			assertEquals("快迟到了，别忘了签到哦！", shadowOf(in).getContentText());
			assertEquals(MainActivity.class.getName(),
					shadowOf(in.contentIntent).getSavedIntent().getComponent().getClassName());
			// With the notifications cleared, a second create at the same moment posting nothing
			// shows the reminder fires once a day.
			notifications.cancelAll();
			Robolectric.buildService(WifiService.class).create();
			assertNull(shadowOf(notifications).getNotification(1));

			// sign-out: the default 10 minutes after 18:00
			ShowTime.now = AppUtils.getStringToDate("2030-06-03 18:09:00");
			Robolectric.buildService(WifiService.class).create();
			// 18:09 is only 9 minutes past 18:00, short of the default 10, so nothing is posted
			// yet.
			assertNull(shadowOf(notifications).getNotification(2));
			ShowTime.now = AppUtils.getStringToDate("2030-06-03 18:11:00");
			// At 18:11 the 10 minutes have passed and the sign-out reminder appears.
			Robolectric.buildService(WifiService.class).create();
			assertEquals("下班了，别忘了签退哦！", shadowOf(shadowOf(notifications).getNotification(2)).getContentText());
		} finally {
			ShowTime.now = System.currentTimeMillis();
		}
	}

	@Test
	public void punchesKeptOfflineAreResentWhenTheNetworkComesBack() {
		final MainActivity main = loginAndWaitForPunchTab("zhangwei");
		// the punch tab stores the times today's punches show: let those replies land first
		waitFor("today's punches", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(main, R.id.tv_pm_signoutTime).length() > 0;
			}
		});
		// Replies that show nothing get half a second to land.
		settle(500);
		// Drains earlier service starts so the next check sees only starts caused by the
		// broadcast.
		wifiServiceStarted();
		// a sign-out the punch tab kept while the network was down
		Variable.getInstance().setFirstSignOutTime("2030-06-03 18:05:00");
		// The connectivity broadcast is what makes the kept sign-out go to the server.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the punch re-sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AttendanceServer.punches("E001").contains("2 2030-06-03 18:05:00");
			}
		});
		assertTrue(wifiServiceStarted());
		// other system events only restart the service
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(wifiServiceStarted());
	}

	/** Whether WifiService was started since the last call. */
	private boolean wifiServiceStarted() {
		boolean started = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			started |= WifiService.class.getName().equals(intent.getComponent().getClassName());
		}
		return started;
	}

	@Test
	public void pushClientIdGoesToTheServerAndAMessageOpensItsPage() throws Exception {
		loginAndWaitForPunchTab("zhangwei");
		// the test plays the push service, with the action the manifest gives PushReceiver
		Intent push = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").setPackage(app.getPackageName());
		app.sendBroadcast(new Intent(push).putExtra("action", 10002).putExtra("clientid", "cid-b5"));
		waitFor("client id on the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "cid-b5".equals(AttendanceServer.clientId("U001"));
			}
		});
		// The payload's url is relative; the notification's page must hold it joined to the app's
		// base address.
		String payload = "{\"data\":{\"title\":\"公告\",\"content\":\"明天放假\",\"url\":\"/notice/N001\"}}";
		app.sendBroadcast(new Intent(push).putExtra("action", 10001).putExtra("appid", "YOUR_GETUI_APP_ID")
				.putExtra("payload", payload.getBytes("UTF-8")));
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] shown = new Notification[1];
		waitFor("the notification", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Other notifications may be showing, so the one titled 公告 is picked by its title.
				for (Notification n : shadowOf(notifications).getAllNotifications()) {
					if ("公告".equals(String.valueOf(shadowOf(n).getContentTitle()))) {
						shown[0] = n;
					}
				}
				return shown[0] != null;
			}
		});
		Notification n = shown[0];
		assertEquals("明天放假", shadowOf(n).getContentText());
		Intent page = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SubActivityWeb.class.getName(), page.getComponent().getClassName());
		assertEquals("https://attendance.example/notice/N001", page.getStringExtra("key_url"));
	}

	@Test
	public void newerVersionIsOfferedWhenLoginAndMainOpen() {
		// The server offers a newer version than the app's; finally restores 1.0.0.
		AttendanceServer.setVersion("1.0.1", "http://attendance.example/download/new.apk", false);
		try {
			launch(LoginActivity.class, null);
			assertEquals("发现新版本：1.0.1", message(waitForDialog()));
			// Clears the login screen's dialog so waitForDialog below can only return the main
			// screen's.
			ShadowAlertDialog.reset();
			launch(MainActivity.class, new Intent(app, MainActivity.class));
			assertEquals("发现新版本：1.0.1", message(waitForDialog()));
		} finally {
			AttendanceServer.setVersion("1.0.0", "http://attendance.example/download/attendance.apk", false);
		}
	}

	@Test
	public void startWithAStoredSessionOpensMain() {
		loginAndWaitForPunchTab("lina");
		// the guide was seen before
		Variable.getInstance().setUserGuide();
		launch(StartActivity.class, null);
		MainActivity main = next(MainActivity.class);
		// The name comes from lina's stored session, not from a new login.
		waitForText(main.findViewById(R.id.tv_user_name), "李娜");
	}
}
