package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import attendance.server.AttendanceServer;

import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.TestAttendanceApp;

/**
 * Base of the app's tests: the server replacement runs, the device has what an install gives (the
 * manifest's permissions, Wi-Fi with no scan results until a test feeds some), and the helpers
 * drive the real screens, waiting on the main looper for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestAttendanceApp.class)
public abstract class AppTestCase {
	/** The password of every seed account. */
	protected static final String PASSWORD = "123456";

	protected Application app;

	@Before
	public void startServerAndDevice() throws Exception {
		AttendanceServer.start();
		app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		setScanResults();
	}

	/** Feeds the Wi-Fi scan results of the device; none means no access point in sight. */
	protected void setScanResults(ScanResult... results) {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ArrayList<ScanResult> list = new ArrayList<ScanResult>();
		for (ScanResult result : results) {
			list.add(result);
		}
		shadowOf(wifi).setScanResults(list);
	}

	/** Runs the main looper until the condition holds, at most 15 s (answers come from other threads). */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits for a reply the app caches in its files ("employee", "clocktime", ...): the punch tab
	 * writes those the other screens read.
	 */
	protected void waitForCache(final String name) {
		waitFor("the " + name + " cache", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new java.io.File(app.getFilesDir(), name).exists();
			}
		});
	}

	/** Runs the main looper for a while, for work that shows nothing to wait on. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until an activity of the type is started and starts it with the intent it was given. */
	protected <T extends Activity> T next(final Class<T> type) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + type.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent intent;
				while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
					if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
						found[0] = intent;
						return true;
					}
				}
				return false;
			}
		});
		return launch(type, found[0]);
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	protected MainActivity login(String account) {
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.ed_account, account);
		type(login, R.id.ed_pw, PASSWORD);
		click(login, R.id.tv_login);
		return next(MainActivity.class);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("view " + id, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected String string(int id) {
		return app.getString(id);
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Every text shown under the view, in order. */
	protected static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	protected static void assertShows(View view, String text) {
		String shown = screenText(view);
		if (!shown.contains(text)) {
			assertEquals("screen shows " + text, text, shown);
		}
	}
}
