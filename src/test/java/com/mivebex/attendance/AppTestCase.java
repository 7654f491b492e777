package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import attendance.server.AttendanceServer;

import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.app.TestAttendanceApp;
import com.mivebex.attendance.fragment.LinkmanFragment;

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

	/** Waits for the start of an activity of the type and returns its intent, without starting it. */
	protected Intent started(final Class<?> type) {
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
		return found[0];
	}

	/** Waits until an activity of the type is started and starts it with the intent it was given. */
	protected <T extends Activity> T next(Class<T> type) {
		return launch(type, started(type));
	}

	/** Types the account and password into a new login screen and taps 登录; returns the screen. */
	protected static LoginActivity submitLogin(String account, String password) {
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.ed_account, account);
		type(login, R.id.ed_pw, password);
		click(login, R.id.tv_login);
		return login;
	}

	protected static LoginActivity submitLogin(String account) {
		return submitLogin(account, PASSWORD);
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	protected MainActivity login(String account) {
		submitLogin(account);
		return next(MainActivity.class);
	}

	/** Logs in and waits for the caches the punch tab writes, which the other screens read. */
	protected MainActivity loginAndWaitForPunchTab(String account) {
		MainActivity main = login(account);
		waitForCache("employee");
		waitForCache("clocktime");
		waitForCache("machinekey");
		return main;
	}

	/** Hosts LinkmanFragment (messages, address book) in SubActivity with the app's own extra. */
	protected SubActivity openLinkman() {
		Intent intent = new Intent(app, SubActivity.class);
		intent.putExtra("key_fragment_type", LinkmanFragment.class.getName());
		SubActivity linkman = launch(SubActivity.class, intent);
		settle(100);
		return linkman;
	}

	/** Taps the title bar's right icon, then a row of its popup; returns the screen the row opens. */
	protected SubTitleActivity popup(Activity screen, int row) {
		click(screen, R.id.iv_title_right);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(row).performClick();
		assertFalse(popup.isShowing());
		return next(SubTitleActivity.class);
	}

	/** Turns the first-run guide to its last page and taps it. */
	protected static void tapGuidesLastPage(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		settle(100);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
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

	/** Clicks the view with the id under root, or root itself for id 0. */
	protected static void click(View root, int id) {
		(id == 0 ? root : root.findViewById(id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view showing the text: a list row through its list, else the view itself. */
	protected static void clickText(View root, String text) {
		View view = viewWith(root, text);
		if (view.getParent() instanceof ListView) {
			ListView list = (ListView) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list row showing the text, else the first clickable view holding it. */
	protected static View viewWith(View root, String text) {
		View view = find(root, text);
		assertNotNull("shows " + text, view);
		while (view.getParent() instanceof View && !(view.getParent() instanceof ListView) && !view.isClickable()) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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

	/** Waits until the latest alert dialog shows. */
	protected static AlertDialog waitForDialog() {
		waitFor("a dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Waits until the view (a list: its rows laid out) shows the text. */
	protected static void waitForText(final View view, final String text) {
		waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (view instanceof ListView) {
					shadowOf((ListView) view).populateItems();
				}
				return screenText(view).contains(text);
			}
		});
	}

	protected static void waitForText(Activity activity, String text) {
		waitForText(activity.getWindow().getDecorView(), text);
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
